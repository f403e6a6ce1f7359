/*
 * Adapts an Activity to the tap-target prompt library's ResourceFinder interface, so the library
 * can look up views, strings, drawables, styled attributes and the prompt's parent view through
 * one object. Every method forwards to the single wrapped activity, which the finder keeps for its
 * whole lifetime.
 */
package caldedex.ir.caldedex.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import uk.co.samuelwall.materialtaptargetprompt.ResourceFinder;

/**
 * A {@link ResourceFinder} that locates resources from a {@link Activity}.
 */
public class ActivityResourceFinder implements ResourceFinder {
    private final Activity mActivity;

    /**
     * Constructs a new {@link ActivityResourceFinder} instance wrapping the given activity object.
     *
     * @param activity The activity instance to wrap.
     */
    public ActivityResourceFinder(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public View findViewById(int viewId) {
        return mActivity.findViewById(viewId);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Drawable getDrawable(int drawableRes) {
        // Activity.getDrawable(int) exists only from API 21; older versions use the Resources
        // overload, which takes no theme, so theme attributes inside the drawable are not resolved
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getDrawable(drawableRes);
        } else {
            return mActivity.getResources().getDrawable(drawableRes);
        }
    }

    @Override
    public ViewGroup getPromptParentView() {
        // The decor view is the root of the whole window, so a prompt added to it is drawn above
        // the activity's content and its toolbar.
        return (ViewGroup) mActivity.getWindow().getDecorView();
    }

    @Override
    public String getString(int stringRes) {
        return mActivity.getString(stringRes);
    }

    @Override
    public Resources getResources() {
        return mActivity.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return mActivity.getTheme();
    }

    @Override
    public TypedArray obtainStyledAttributes(int resid, int[] attrs) {
        // Values missing from the style resid are resolved from the activity's theme; the caller
        // must recycle the returned TypedArray.
        return mActivity.obtainStyledAttributes(resid, attrs);
    }
}
