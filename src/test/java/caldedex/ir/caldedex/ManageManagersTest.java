package caldedex.ir.caldedex;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static String row(RecyclerView rows, int i, int view) {
        return ((TextView) rows.getChildAt(i).findViewById(view)).getText().toString();
    }

    @Test
    public void listsTheBusinessManagers_deleteAsksSignsAndRemovesTheRow() throws Exception {
        AdminManagerListActivity list = managerList();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        assertEquals("مریم احمدی", row(rows, 0, R.id.vh1_title));
        assertEquals("سمت : مدیر فروش", row(rows, 0, R.id.vh1_subtitle));

        rows.getChildAt(0).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("رضا کوهساری", row(rows, 0, R.id.vh1_title));
        assertEquals(list.getString(R.string.deleteMessage), message(ShadowDialog.getLatestDialog()));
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
        form.findViewById(R.id.managerfrom_submit).performClick();

        awaitMessage(form.getString(R.string.insertMessage));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.managerform_name, "سیما صالحی");
        type(form, R.id.managerform_director, "مدیر مالی");
        form.findViewById(R.id.managerfrom_submit).performClick();
        assertEquals(form.getString(R.string.message_1), message(ShadowDialog.getLatestDialog()));
        form.onBackPressed();

        resultToList(list, formIntent, form);
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("نادر صالحی", row(rows, 0, R.id.vh1_title));
        assertEquals("سمت : مدیر تولید", row(rows, 0, R.id.vh1_subtitle));
        assertEquals("09127778899", list.list.get(0).getTel());
    }

    @Test
    public void editedManagerReplacesItsRow() throws Exception {
        AdminManagerListActivity list = managerList();
        RecyclerView rows = list.findViewById(R.id.managerListRecycle);
        rows.getChildAt(1).findViewById(R.id.vh1EditButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class, passed(formIntent)).setup().get();
        assertEquals("رضا کوهساری", ((EditText) form.findViewById(R.id.managerform_name)).getText().toString());
        type(form, R.id.managerform_director, "رئیس هیئت مدیره");
        form.findViewById(R.id.managerfrom_submit).performClick();

        backToList(list, formIntent, form, form.getString(R.string.updateMessage));
        waitFor(() -> row(rows, 1, R.id.vh1_subtitle).equals("سمت : رئیس هیئت مدیره"));
        assertEquals("رضا کوهساری", row(rows, 1, R.id.vh1_title));
        assertFalse(list.list.get(1).getImageUrl().isEmpty());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void formRefusesAManagerWithoutRole_andTheListNeedsASignedInAccount() throws Exception {
        AdminManagerListActivity list = managerList();
        list.findViewById(R.id.AddButton).performClick();
        ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class,
                passed(shadowOf(list).getNextStartedActivity())).setup().get();
        type(form, R.id.managerform_name, "نادر صالحی");
        form.findViewById(R.id.managerfrom_submit).performClick();
        assertEquals("لطفا سمت مدیر را وارد نمایید.",
                ((EditText) form.findViewById(R.id.managerform_director)).getError().toString());
        assertEquals("تمامی فیلد ها را با دقت وارد نمایید.", message(ShadowDialog.getLatestDialog()));

        prefs().edit().putString("RandomNumber", "").commit();
        AdminManagerListActivity signedOut = Robolectric.buildActivity(AdminManagerListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
