/*
 * Tests the admin hub against the stub server. Static helpers open the hub the way the home list's
 * round button does, wait for its account spinner to fill, and read the chosen business back from
 * the "Account" preference. The first test checks what loading stores, the switch to another
 * business, the screen each tile opens and the "new" action. The second checks that a reopened hub
 * restores the cached choice and that a refetch shows a rename done on the server. The third
 * checks the redirect to sign-in when there is no token.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import ir.caldedex.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the admin hub lists the owner's businesses, keeps the chosen one and opens its screens. */
public class AdminHubTest extends AppTestBase {

    /** AdminActivity as the home list's round button opens it for a signed-in owner. */
    static AdminActivity openHub() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(AdminActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static Spinner loadedSpinner(AdminActivity hub) {
        Spinner spinner = hub.findViewById(R.id.spinner);
        // Waits for both four spinner rows and a stored account, so the list and the current
        // choice are in place before a test reads either.
        waitFor(() -> spinner.getCount() == 4 && !prefs().getString("Account", "").isEmpty());
        return spinner;
    }

    static AccountList current() {
        // Parses the same JSON the hub writes, so tests see the current business without reaching
        // into the activity.
        return new Gson().fromJson(prefs().getString("Account", ""), AccountList.class);
    }

    static Intent opened(AdminActivity hub, int tile, Class<?> screen) {
        hub.findViewById(tile).performClick();
        // Takes the oldest started intent not yet read off the queue, so each tap is checked
        // before the next tap.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loadsTheOwnersBusinesses_keepsTheChosenOne_andEachTileOpensItsScreen() throws Exception {
        signIn(OWNER_MOBILE);
        AdminActivity hub = openHub();
        Spinner spinner = loadedSpinner(hub);
        assertEquals("لبنیات کوهسار", current().getTitle());
        // Two cached businesses are stored, and the RefreshAccount flag set true by signIn has
        // been cleared by the load.
        assertEquals(2, Novin.getDataFromSharedPreferences(hub).size());
        assertFalse(prefs().getBoolean("RefreshAccount", true));

        spinner.setSelection(1);
        waitFor(() -> current().getId() == 2);
        // The company tile opens the edit screen without an "action" extra, unlike the row checked
        // at the end of this test.
        assertFalse(opened(hub, R.id.admin_company, AdminCompanyActivity.class).hasExtra("action"));
        opened(hub, R.id.admin_manageproduct, AdminProductListActivity.class);
        opened(hub, R.id.admin_manageperson, AdminManagerListActivity.class);
        opened(hub, R.id.admin_managead, AdminAdListActivity.class);
        opened(hub, R.id.incress_score, InviteActivity.class);
        Intent view = opened(hub, R.id.admin_view, CompanyActivity.class);
        assertEquals(2, view.getIntExtra("id", 0));
        assertEquals(current().getToken(), view.getStringExtra("Token"));

        spinner.setSelection(2);
        // The screen for this row is started only after the looper runs, so the test waits until
        // an intent is queued.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals("new", shadowOf(hub).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void aReopenedHubRestoresTheChosenBusinessFromTheCache_andTheRefreshRowRefetches() throws Exception {
        signIn(OWNER_MOBILE);
        loadedSpinner(openHub()).setSelection(1);
        waitFor(() -> current().getId() == 2);

        AdminActivity again = openHub();
        Spinner spinner = again.findViewById(R.id.spinner);
        // Position 1 is the business chosen through the first hub; here it comes from the cached
        // "Account", not from a new selection.
        waitFor(() -> spinner.getSelectedItemPosition() == 1);
        String token = current().getToken();
        APIService api = ServiceGenerator.createService(APIService.class);
        // Renames the business directly on the server, signed with the MD5 of the server's
        // challenge followed by the stored random number, so only a refetch can show the new name.
        String challenge = api.Challenge(token).execute().body();
        RequestBody name = RequestBody.create(MultipartBody.FORM, "شکلات پارمیس نو");
        api.UpdateCompany(token, Novin.MD5(challenge + prefs().getString("RandomNumber", "")),
                Collections.singletonMap("CompanyName", name), null).execute();

        spinner.setSelection(3);
        // Passes only once the item at position 1 shows the name set on the server, which proves
        // that row 3 triggered a refetch.
        waitFor(() -> "شکلات پارمیس نو".equals(spinner.getItemAtPosition(1).toString()));
    }

    @Test
    public void withoutATokenTheHubSendsTheUserToSignIn() {
        AdminActivity hub = openHub();
        // Without signIn no LoginToken is stored, so during setup the hub finishes itself and
        // queues the sign-in screen.
        assertTrue(hub.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
