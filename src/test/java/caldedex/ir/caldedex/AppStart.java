package caldedex.ir.caldedex;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.caldedex.R;

/**
 * The README's start command (`mvn -o -q test -Dtest=AppStart`): runs the launcher under Robolectric against the
 * stub server and prints each screen it reaches, ending with the rows of the home list.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent next = LaunchTest.afterSplash();
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());
        if (next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            welcome.findViewById(R.id.welcome_start).performClick();
            next = org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity();
            System.out.println("WelcomeActivity -> " + next.getComponent().getShortClassName());
        }
        ListActivity list = Robolectric.buildActivity(ListActivity.class, next).setup().visible().get();
        LaunchTest.firstRow(list);
        RecyclerView rows = list.findViewById(R.id.companyListRecycle);
        System.out.println("ListActivity: " + rows.getAdapter().getItemCount() + " rows from " + ServiceGenerator.API_BASE_URL);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.companyList_name)).getText()
                    + " | " + ((TextView) rows.getChildAt(i).findViewById(R.id.companylist_Score)).getText());
        }
    }
}
