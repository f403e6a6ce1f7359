/*
 * Signs the owner in, builds the home list and triggers its navigation drawer items by id. It
 * checks that signing out empties LoginToken, AccountList and Account in preferences, and removes
 * items 321 and 322 from the same menu. Afterwards, both drawer item 123 and the round button must
 * open LoginActivity.
 */
package caldedex.ir.caldedex;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J16: signing out from the home list's drawer. */
public class SignOutTest extends AppTestBase {

    @Test
    public void exitClearsTheTokenAndAccounts_andTheDrawerOffersSignInAgain() throws Exception {
        signIn(OWNER_MOBILE);
        // Account entries are seeded so the test can see sign-out empty them as well. commit
        // writes them before ListActivity reads preferences.
        prefs().edit().putString("AccountList", "[{\"id\":1,\"token\":\"t\",\"title\":\"x\"}]")
                .putString("Account", "{\"id\":1,\"token\":\"t\",\"title\":\"x\"}").commit();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        Menu menu = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu();
        // Item 322 must be present while signed in, and item 123 absent.
        assertNotNull(menu.findItem(322));
        assertNull(menu.findItem(123));

        // performIdentifierAction runs the item's handler as a tap would. The same Menu object is
        // checked afterwards, so the handler must change that menu in place.
        menu.performIdentifierAction(322, 0);
        // Signed-out values are stored as empty strings; a removed key would return the null
        // default and fail these checks.
        assertEquals("", prefs().getString("LoginToken", null));
        assertEquals("", prefs().getString("AccountList", null));
        assertEquals("", prefs().getString("Account", null));
        assertNull(menu.findItem(321));
        assertNull(menu.findItem(322));

        menu.performIdentifierAction(123, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterExitTheFabOpensSignIn() throws Exception {
        signIn(OWNER_MOBILE);
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(322, 0);
        // After sign-out in the same activity, the round button must start LoginActivity.
        list.findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
