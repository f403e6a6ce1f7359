/*
 * A CoordinatorLayout behavior for the view it is attached to. It slides the view out past the
 * bottom edge while content scrolls down and slides it back when content scrolls up, animating
 * linearly in both directions. The scroll delta is only observed, never consumed, so the scrolling
 * content moves normally.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class QuickReturnFloaterBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * The (Context, AttributeSet) constructor is what CoordinatorLayout needs to build the
     * behavior when it is named in a layout's layout_behavior attribute.
     */
    public QuickReturnFloaterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Accepting only vertical nested scrolls means the pre-scroll callback below only sees
        // vertical motion; horizontal scrolls are ignored.
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Slide the view out below the screen when scrolling down, bring it back when scrolling up
        if (dy > 0) {
            int layoutParamsBottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
            // The offset adds the bottom margin so the view fully clears the edge, e.g. a 56 px
            // view with a 16 px margin moves 72 px down; a zero dy does nothing.
            child.animate().translationY(child.getHeight() + layoutParamsBottomMargin).setInterpolator(new LinearInterpolator()).start();
        } else if (dy < 0) {
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }

}
