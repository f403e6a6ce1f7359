/*
 * Shows one level of a CategoryList tree and walks down it in place: a tap reports the item and
 * its table name to the CategoryItemClick callback, then, for tables with children, reassigns the
 * held list to those children from MyDatabase and redraws. deep and addDefaultText, given by the
 * activity, decide whether a category row has children and whether each child list gets a default
 * entry built from defaultText. Reassigning rather than changing the list leaves the caller's
 * first list intact.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.caldedex.R;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private ArrayList<CategoryList> list;
    private LayoutInflater layoutInflater;
    MyDatabase db;
    private Context context;
    private CategoryItemClick mCallback;
    private boolean addDefaultText = false;
    /**
     * deep 2 makes category rows leaves: they get no arrow and a tap on one does not descend.
     */
    private int deep = -1;
    /**
     * Carries the text for the next child list's default entry from one tap to the next; it stays
     * "" while addDefaultText is false.
     */
    private String defaultText = "";

    public CategoryListAdapter(Context context, ArrayList<CategoryList> data, CategoryItemClick onActionClick, int deep, boolean addDefultText) {
        this.list = data;
        this.addDefaultText = addDefultText;
        this.context = context;
        this.deep = deep;
        layoutInflater = LayoutInflater.from(context);
        mCallback = onActionClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryList categoryList = list.get(position);

        if (categoryList.getTableName().equals("subcategory") || categoryList.getTableName().equals("industry")) {
            holder.arrow.setVisibility(View.GONE);
        } else {
            if (deep == 2) {
                if (categoryList.getTableName().equals("category")) {
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    if (categoryList.getID().equals("-1")) {
                        holder.arrow.setVisibility(View.GONE);
                    } else {
                        holder.arrow.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (categoryList.getID().equals("-1")) {
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    holder.arrow.setVisibility(View.VISIBLE);
                }
            }
        }

        holder.title.setText(categoryList.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db = new MyDatabase(context);
                if (categoryList.getTableName().equals("maincategory")) {
                    // The callback runs before the list swap, so the activity has already raised
                    // its level, and may have finished, before the children load.
                    mCallback.onClick(categoryList, "maincategory");
                    if (addDefaultText) {
                        CategoryList mainCategoryItem = db.getItemByID(categoryList.getID(), "maincategory");
                        // Concatenating the looked-up item calls CategoryList.toString, so the
                        // fixed prefix is followed by that item's title.
                        defaultText = "\u0647\u0645\u0647 \u06af\u0631\u0648\u0647 \u0628\u0646\u062f\u06cc " + mainCategoryItem;
                    }
                    // Entries with ID "-1" open no children; the activity ends the pick for them.
                    // Example: tapping main category "12" makes the list the categories whose
                    // parent is "12".
                    if (!categoryList.getID().equals("-1")) {
                        list = db.getlist(categoryList.getID(), "category", defaultText);
                        notifyDataSetChanged();
                    }
                } else if (categoryList.getTableName().equals("category")) {
                    mCallback.onClick(categoryList, "category");
                    // Only with deep above 2 does a category open its subcategories; with 2 the
                    // callback has already finished the activity.
                    if (deep > 2) {
                        if (addDefaultText) {
                            CategoryList categoryItem = db.getItemByID(categoryList.getID(), "category");
                            defaultText = "\u0647\u0645\u0647 \u06af\u0631\u0648\u0647 \u0628\u0646\u062f\u06cc " + categoryItem;
                        }
                        if (!categoryList.getID().equals("-1")) {
                            list = db.getlist(categoryList.getID(), "subcategory", defaultText);
                            notifyDataSetChanged();
                        }
                    }
                } else if (categoryList.getTableName().equals("subcategory")) {
                    // Leaf rows only report the tap; the activity then finishes with the full
                    // path.
                    mCallback.onClick(categoryList, "subcategory");
                } else if (categoryList.getTableName().equals("tbstate")) {
                    mCallback.onClick(categoryList, "tbstate");
                    if (addDefaultText) {
                        // State and county rows build defaultText from the tapped row's own title,
                        // with no database lookup.
                        defaultText = "\u0647\u0645\u0647 \u0627\u0633\u062a\u0627\u0646 " + categoryList.getTitle();
                    }
                    if (!categoryList.getID().equals("-1")) {
                        list = db.getlist(categoryList.getID(), "tbcounty", defaultText);
                        notifyDataSetChanged();
                    }
                } else if (categoryList.getTableName().equals("tbcounty")) {
                    mCallback.onClick(categoryList, "tbcounty");
                    if (addDefaultText) {
                        defaultText = "\u0647\u0645\u0647 \u0634\u0647\u0631\u0633\u062a\u0627\u0646 " + categoryList.getTitle();
                    }
                    if (!categoryList.getID().equals("-1")) {
                        list = db.getlist(categoryList.getID(), "industry", defaultText);
                        notifyDataSetChanged();
                    }
                } else if (categoryList.getTableName().equals("industry")) {
                    mCallback.onClick(categoryList, "industry");
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.category_list_vh, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.vh3_title);
            arrow = (ImageView) itemView.findViewById(R.id.vh3_arrow_left);
        }

    }
}
