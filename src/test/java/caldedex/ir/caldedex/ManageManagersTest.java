/*
 * Covers the business's manager list and ManagerFormActivity against StubServer. managerList opens
 * the list from the admin tile and waits for its two rows; tests then delete, add and edit through
 * clicks and dialogs, and check both the rows and the list's list field. clearRole calls the API
 * directly, outside any activity, to store a manager with an empty role before a list is built.
 * Injected failures must show as message_error2 plus the code, after which the same action is
 * retried.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import caldedex.stub.StubServer;
import ir.caldedex.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J22/J23: the current business's managers, from AdminActivity's managers tile (business 1: managers 2, 1). */
public class ManageManagersTest extends OwnerTestBase {

    private static AdminManagerListActivity managerList() throws Exception {
        AdminManagerListActivity list = Robolectric.buildActivity(AdminManagerListActivity.class,
                fromAdminTile(OWNER_MOBILE, R.id.admin_manageperson)).setup().get();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 2);
        return list;
    }

    /**
     * Reads one text view of row i; view is the id inside that row.
     */
    private static String row(RecyclerView rows, int i, int view) {
        return ((TextView) rows.getChildAt(i).findViewById(view)).getText().toString();
    }

    /** Saves the manager with no role, as the server may hold one (the form asks for a role). */
    private static void clearRole(int id) throws Exception {
        // The token comes from the Account JSON in preferences, and the signature is the MD5 of
        // the challenge body joined to the stored RandomNumber; both requests run synchronously
        // through execute().
        String token = new Gson().fromJson(prefs().getString("Account", ""), AccountList.class).getToken();
        APIService api = ServiceGenerator.createService(APIService.class);
        String signature = Novin.MD5(api.Challenge(token).execute().body() + prefs().getString("RandomNumber", ""));
        HashMap<String, RequestBody> map = new HashMap<>();
        // Only TypeOfPerson is sent, as an empty form field, and the image part is null.
        map.put("TypeOfPerson", RequestBody.create(MultipartBody.FORM, ""));
        // The response is not checked; the later row's empty subtitle is what shows the change.
        api.UpdateManager(token, signature, map, null, id).execute();
    }

    @Test
    public void listsTheBusinessManagers_deleteAsksSignsAndRemovesTheRow() throws Exception {
        AdminManagerListActivity list = managerList();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        // Row 0 is manager 2; the subtitle puts a label in front of the role.
        assertEquals("مریم احمدی", row(rows, 0, R.id.vh1_title));
        assertEquals("سمت : مدیر فروش", row(rows, 0, R.id.vh1_subtitle));

        rows.getChildAt(0).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("رضا کوهساری", row(rows, 0, R.id.vh1_title));
        assertEquals(list.getString(R.string.deleteMessage), message(ShadowDialog.getLatestDialog()));
    }

    /** A refused challenge closes the progress; the manager without a role then shows none in the row it moves up to. */
    @Test
    public void aRefusedChallengeClosesTheProgress_aRowWithoutRoleShowsNone() throws Exception {
        Intent tile = fromAdminTile(OWNER_MOBILE, R.id.admin_manageperson);
        // Runs before the list is built, so the list loads manager 1 already without a role.
        clearRole(1);
        AdminManagerListActivity list = Robolectric.buildActivity(AdminManagerListActivity.class, tile).setup().get();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 2);
        // Fails the next challenge request, which the delete needs for its signature; the list's
        // progressDialog field must be null after the error, not left open.
        StubServer.failNext("user/Challenge", 500);
        rows.getChildAt(0).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        assertNull(list.progressDialog);

        rows.getChildAt(0).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The retry removes row 0, so manager 1 moves up and its empty role gives an empty
        // subtitle rather than the label alone.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("رضا کوهساری", row(rows, 0, R.id.vh1_title));
        assertEquals("", row(rows, 0, R.id.vh1_subtitle));
    }

    /** A second new manager within 31 s is refused; back then returns the list with the first one. */
    @Test
    public void newManagerGoesFirstInTheList_aSecondRightAfterIsRefused() throws Exception {
        AdminManagerListActivity list = managerList();
        list.findViewById(R.id.AddButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class, passed(formIntent)).setup().get();
        type(form, R.id.managerform_name, "نادر صالحی");
        type(form, R.id.managerform_director, "مدیر تولید");
        type(form, R.id.managerform_tel, "09127778899");
        // The first submit carries name, role and phone and is expected to be accepted with
        // insertMessage.
        form.findViewById(R.id.managerfrom_submit).performClick();

        awaitMessage(form.getString(R.string.insertMessage));
        // The insert request carried an empty fingerPrint field.
        assertEquals("", StubServer.lastField("fingerPrint"));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.managerform_name, "سیما صالحی");
        type(form, R.id.managerform_director, "مدیر مالی");
        // A second manager sent right after the first is refused with message_1 in the latest
        // dialog.
        form.findViewById(R.id.managerfrom_submit).performClick();
        assertEquals(form.getString(R.string.message_1), message(ShadowDialog.getLatestDialog()));
        // Leaving by back still yields a result, which resultToList hands to the list; only the
        // first manager arrives, giving three rows.
        form.onBackPressed();

        resultToList(list, formIntent, form);
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("نادر صالحی", row(rows, 0, R.id.vh1_title));
        assertEquals("سمت : مدیر تولید", row(rows, 0, R.id.vh1_subtitle));
        // The phone is checked in the list data, since the row shows only name and role.
        assertEquals("09127778899", list.list.get(0).getTel());
    }

    /** The list failed to load: after a manager is added from it, the whole list is loaded. */
    @Test
    public void aManagerAddedAfterTheListFailedToLoad_loadsTheList() throws Exception {
        Intent tile = fromAdminTile(OWNER_MOBILE, R.id.admin_manageperson);
        // The list's first load fails; adding a manager afterwards must load it in full, so the
        // count is both server rows plus the new one.
        StubServer.failNext("fa/Manager", 500);
        AdminManagerListActivity list = Robolectric.buildActivity(AdminManagerListActivity.class, tile).setup().get();
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        list.findViewById(R.id.AddButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class, passed(formIntent)).setup().get();
        type(form, R.id.managerform_name, "نادر صالحی");
        type(form, R.id.managerform_director, "مدیر تولید");
        form.findViewById(R.id.managerfrom_submit).performClick();

        backToList(list, formIntent, form, form.getString(R.string.insertMessage));
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("نادر صالحی", row(rows, 0, R.id.vh1_title));
    }

    @Test
    public void editedManagerReplacesItsRow() throws Exception {
        AdminManagerListActivity list = managerList();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        rows.getChildAt(1).findViewById(R.id.vh1EditButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class, passed(formIntent)).setup().get();
        // The edit form is filled from the chosen row's manager.
        assertEquals("رضا کوهساری", ((EditText) form.findViewById(R.id.managerform_name)).getText().toString());
        type(form, R.id.managerform_director, "رئیس هیئت مدیره");
        form.findViewById(R.id.managerfrom_submit).performClick();

        backToList(list, formIntent, form, form.getString(R.string.updateMessage));
        // The edited manager keeps row 1, and only its subtitle changes.
        waitFor(() -> row(rows, 1, R.id.vh1_subtitle).equals("سمت : رئیس هیئت مدیره"));
        assertEquals("رضا کوهساری", row(rows, 1, R.id.vh1_title));
        // The updated item must still carry an image URL, though no image was picked in the form.
        assertFalse(list.list.get(1).getImageUrl().isEmpty());
        // An edit replaces the item, so the adapter still holds two.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void formRefusesAManagerWithoutRole_andListAndFormNeedASignedInAccount() throws Exception {
        AdminManagerListActivity list = managerList();
        list.findViewById(R.id.AddButton).performClick();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class,
                passed(shadowOf(list).getNextStartedActivity())).setup().get();
        type(form, R.id.managerform_name, "نادر صالحی");
        form.findViewById(R.id.managerfrom_submit).performClick();
        // Submitting without a role marks the role field and also shows the general fields message
        // in a dialog.
        assertEquals("لطفا سمت مدیر را وارد نمایید.",
                ((EditText) form.findViewById(R.id.managerform_director)).getError().toString());
        assertEquals("تمامی فیلد ها را با دقت وارد نمایید.", message(ShadowDialog.getLatestDialog()));

        // An empty RandomNumber alone makes a fresh list start LoginActivity.
        prefs().edit().putString("RandomNumber", "").commit();
        AdminManagerListActivity signedOut = Robolectric.buildActivity(AdminManagerListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        // With Account also empty, the form is built first; whatever it started on opening is
        // drained so that the final check reads the intent started by the submit.
        prefs().edit().putString("Account", "").commit();
        ManagerFormActivity signedOutForm = Robolectric.buildActivity(ManagerFormActivity.class).setup().get();
        shadowOf(signedOutForm).getNextStartedActivity();
        type(signedOutForm, R.id.managerform_name, "نادر صالحی");
        type(signedOutForm, R.id.managerform_director, "مدیر تولید");
        signedOutForm.findViewById(R.id.managerfrom_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOutForm).getNextStartedActivity().getComponent().getClassName());
    }
}
