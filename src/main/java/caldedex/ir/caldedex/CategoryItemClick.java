package caldedex.ir.caldedex;

/**
 * Row click callback of CategoryListAdapter: the clicked item and the table it comes from.
 */
public interface CategoryItemClick {
    void onClick(CategoryList item, String tableName);
}
