/*
 * Exposes one resource id constant, view_tree_lifecycle_owner, as a compile-time static int.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131362453;
}
