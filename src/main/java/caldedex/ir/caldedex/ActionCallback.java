package caldedex.ir.caldedex;

/**
 * Row button callback of the admin list adapters: action "delete" passes the entity id,
 * "edit" passes the list position.
 */
public interface ActionCallback {
    void onClick(String action, int value);
}
