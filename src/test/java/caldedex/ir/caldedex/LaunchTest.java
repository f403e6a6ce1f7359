/*
 * Drives the launcher flow under Robolectric. afterSplash builds SplashActivity, moves the main
 * looper 2.5 s forward and returns the intent the splash started. firstRow reads the first list
 * row once the RecyclerView has children. The single test calls afterSplash twice against the same
 * preferences, so the second pass sees the flag the first pass cleared and must go straight to
 * ListActivity.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the splash, the welcome screen on the first launch only, then the home list from the server. */
public class LaunchTest extends AppTestBase {

    /**
     * Returns only the started intent, so callers build the target activity themselves;
     * Robolectric's getNextStartedActivity gives null if nothing was started, and callers would
     * then fail on getComponent.
     */
    static Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper's clock by 2500 ms, so work the splash posted with a
        // delay up to that long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The first row's title once ListActivity has its first page from the server. */
    static String firstRow(ListActivity list) {
        RecyclerView rows = list.findViewById(R.id.companyListRecycle);
        // The adapter and rows appear only after the server answers; reading child 0 earlier would
        // give a null child.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return ((TextView) rows.getChildAt(0).findViewById(R.id.companyList_name)).getText().toString();
    }

    @Test
    public void firstLaunchShowsWelcomeThenTheList_laterLaunchesGoStraightToTheList() {
        Intent welcome = afterSplash();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The first splash pass has already written false over the default true, and that is what
        // sends the later pass past the welcome screen.
        assertFalse(prefs().getBoolean("IS_FIRST_TIME_LAUNCH", true));

        WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        welcomeActivity.findViewById(R.id.welcome_start).performClick();
        Intent home = shadowOf(welcomeActivity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class, home).setup();
        assertEquals("برق صنعت نوین", firstRow(list.get()));

        Intent later = afterSplash();
        assertEquals(ListActivity.class.getName(), later.getComponent().getClassName());
    }
}
