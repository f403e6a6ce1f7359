/*
 * Exercises the owner's ad list and the ad form against StubServer. Each test opens
 * AdminAdListActivity through fromAdminTile, waits for the two server rows, then drives clicks,
 * dialogs and fields, and checks both the laid-out rows and the AdDetails held in the list's list
 * field. addAd is shared by two tests and hands the form's result back to the list, so later row
 * counts include the new ad. StubServer.failNext makes the next matching request fail with 500, so
 * a test can check the error text and the unchanged rows before it retries the same action.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import caldedex.stub.StubServer;
import ir.caldedex.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24/J25: the signed-in owner's ads, from AdminActivity's ads tile (owner 09122222222: ads 3, 2). */
public class ManageAdsTest extends OwnerTestBase {

    /**
     * Waits for exactly two laid-out rows so callers can index rows 0 and 1 at once; a different
     * number of seeded ads would keep this condition false.
     */
    private static AdminAdListActivity adList() throws Exception {
        AdminAdListActivity list = Robolectric.buildActivity(AdminAdListActivity.class,
                fromAdminTile("09122222222", R.id.admin_managead)).setup().get();
        RecyclerView rows = list.findViewById(R.id.adsListRecycle);
        waitFor(() -> rows.getChildCount() == 2);
        return list;
    }

    /**
     * Reads the laid-out child at index i, so i must be below the RecyclerView's current child
     * count.
     */
    private static String rowTitle(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.companyList_name)).getText().toString();
    }

    private static String text(AdminAdsFormActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** Adds a milk-packing-machine ad through the form and hands the form's result to the list. */
    private static void addAd(AdminAdListActivity list) {
        // Robolectric records the started activity without starting it, so the form's intent is
        // fetched and a form is built from it by hand.
        list.findViewById(R.id.AddButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        AdminAdsFormActivity form = Robolectric.buildActivity(AdminAdsFormActivity.class, passed(formIntent)).setup().get();
        // The form shows a dialog as it opens; it is confirmed with the positive button before any
        // field is typed.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.adform_adTitle, "فروش دستگاه بسته بندی شیر");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerType)).setSelection(2);
        // The category picker walks three levels, but the field then shows only the last two
        // joined by an arrow; the saved ad still keeps all three ids, checked as 1/11/111 in the
        // second test.
        CategoryPickerTest.choose(form, R.id.spinnerCategory, "صنایع غذایی", "لبنیات", "شیر و ماست");
        assertEquals("لبنیات --> شیر و ماست", text(form, R.id.spinnerCategory));
        // Unlike the category field, the place field keeps all three levels in its text.
        CategoryPickerTest.choose(form, R.id.spinnerPosition, "اصفهان", "کاشان", "شهرک صنعتی امیرکبیر کاشان");
        assertEquals("اصفهان --> کاشان --> شهرک صنعتی امیرکبیر کاشان", text(form, R.id.spinnerPosition));
        // Phone, email, address and description are filled so that only the pickers and spinner
        // decide whether the form is accepted.
        type(form, R.id.adform_tel, "03155443322");
        type(form, R.id.adsform_email, "sale@example.ir");
        type(form, R.id.adform_address, "کاشان، شهرک صنعتی امیرکبیر");
        type(form, R.id.adsform_description, "دستگاه بسته بندی شیر کار کرده و سالم.");
        form.findViewById(R.id.adfrom_submit).performClick();
        // The form's result and the insert message go back to the list; callers then expect one
        // more row.
        backToList(list, formIntent, form, form.getString(R.string.insertMessage));
    }

    @Test
    public void listsTheOwnersAds_aRowOpensTheAd_deleteAsksSignsAndRemovesTheRow() throws Exception {
        AdminAdListActivity list = adList();
        RecyclerView rows = list.findViewById(R.id.adsListRecycle);
        // Rows keep the server's order, ad 3 first and ad 2 second, which the details intent below
        // confirms with id 3 for row 0.
        assertEquals("خرید لوله فولادی دست دوم", rowTitle(rows, 0));
        assertEquals("استخدام راننده کامیون", rowTitle(rows, 1));

        rows.getChildAt(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the ad id and the rn value as string extras.
        assertEquals("3", details.getStringExtra("id"));
        assertEquals("90313", details.getStringExtra("rn"));

        // Fails only the next delete request for ad 2, so the first attempt meets the error and
        // the retry below goes through.
        StubServer.failNext("admin/fa/Ads/2", 500);
        rows.getChildAt(1).findViewById(R.id.vh5DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The error text is message_error2, a new line and the HTTP code; two rows afterwards show
        // that a failed delete leaves the list as it was.
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(1).findViewById(R.id.vh5DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting row 1 leaves the first ad as the only row, and the last dialog shows
        // deleteMessage.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("خرید لوله فولادی دست دوم", rowTitle(rows, 0));
        assertEquals(list.getString(R.string.deleteMessage), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void newAdTakesTypeCategoryAndPlaceFromThePickers_andGoesFirstInTheList() throws Exception {
        AdminAdListActivity list = adList();
        addAd(list);
        // The stub's last request carried an empty fingerPrint field.
        assertEquals("", StubServer.lastField("fingerPrint"));
        RecyclerView rows = list.findViewById(R.id.adsListRecycle);
        // The new ad is placed at row 0 and pushes both server ads down, so three rows are
        // expected.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("فروش دستگاه بسته بندی شیر", rowTitle(rows, 0));
        AdDetails saved = list.list.get(0);
        // Spinner position 2 gives the type string checked here; the pickers' choices come back as
        // ids, category 1/11/111 and place 2/202/2002.
        assertEquals("عمده فروشی", saved.getType());
        assertEquals("1/11/111", saved.getMainCategoryID() + "/" + saved.getCategoryID() + "/" + saved.getSubCategoryID());
        assertEquals("2/202/2002", saved.getStatesID() + "/" + saved.getCountyID() + "/" + saved.getIndustryID());
        assertEquals("sale@example.ir", saved.getEmail());
    }

    @Test
    public void adAddedAfterAFailedListLoadShowsTheWholeList() throws Exception {
        Intent tile = fromAdminTile("09122222222", R.id.admin_managead);
        // The first load of the list fails, so the list starts empty; after addAd it must hold the
        // new ad plus both server ads, with the last server ad at row 2.
        StubServer.failNext("admin/fa/Ads", 500);
        AdminAdListActivity list = Robolectric.buildActivity(AdminAdListActivity.class, tile).setup().get();
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        // The error dialog is dismissed before the add button is used.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        addAd(list);
        RecyclerView rows = list.findViewById(R.id.adsListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("فروش دستگاه بسته بندی شیر", rowTitle(rows, 0));
        assertEquals("استخدام راننده کامیون", rowTitle(rows, 2));
    }

    @Test
    public void helpPromptsTappedAway_leaveTheListsButtonsWorking() throws Exception {
        AdminAdListActivity list = adList();
        ViewGroup decor = (ViewGroup) list.getWindow().getDecorView();
        // Up to five passes; each finds the topmost prompt view on the decor by scanning from the
        // last child, sends it one ACTION_DOWN and ends that pass, and a pass that finds no prompt
        // does nothing.
        for (int tap = 0; tap < 5; tap++)
            for (int i = decor.getChildCount() - 1; i >= 0; i--)
                if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView) {
                    // The event has zero times and coordinates and goes straight to onTouchEvent
                    // rather than through the view tree's dispatch.
                    decor.getChildAt(i).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    settle();
                    break;
                }
        View row = ((RecyclerView) list.findViewById(R.id.adsListRecycle)).getChildAt(0);
        // Once the prompts are gone, add, edit and delete must all still be enabled.
        assertTrue(list.findViewById(R.id.AddButton).isEnabled());
        assertTrue(row.findViewById(R.id.vh5EditButton).isEnabled() && row.findViewById(R.id.vh5DeleteButton).isEnabled());
    }

    @Test
    public void editedAdShowsItsCategoryAndPlace_andKeepsThemWhenSaved() throws Exception {
        AdminAdListActivity list = adList();
        RecyclerView rows = list.findViewById(R.id.adsListRecycle);
        // Edits ad 2 in row 1; after the opening dialog is confirmed, the form must show its
        // stored category and place.
        rows.getChildAt(1).findViewById(R.id.vh5EditButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        AdminAdsFormActivity form = Robolectric.buildActivity(AdminAdsFormActivity.class, passed(formIntent)).setup().get();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("سیمان و گچ", text(form, R.id.spinnerCategory));
        assertEquals("همه شهرستان شهریار", text(form, R.id.spinnerPosition));
        type(form, R.id.adform_adTitle, "استخدام راننده پایه یک");
        // The first save fails with 500, and the typed title must survive the error so the second
        // submit sends it again.
        StubServer.failNext("admin/fa/Ads/2", 500);
        form.findViewById(R.id.adfrom_submit).performClick();
        awaitMessage(form.getString(R.string.message_error2) + "\nکد خطا :500");
        assertEquals("استخدام راننده پایه یک", text(form, R.id.adform_adTitle));
        form.findViewById(R.id.adfrom_submit).performClick();

        backToList(list, formIntent, form, form.getString(R.string.updateMessage));
        // The updated ad keeps row 1; its type, category ids and place ids stay as stored, with -1
        // as the industry id.
        waitFor(() -> "استخدام راننده پایه یک".equals(rowTitle(rows, 1)));
        AdDetails saved = list.list.get(1);
        assertEquals("استخدام", saved.getType());
        assertEquals("2/21/211", saved.getMainCategoryID() + "/" + saved.getCategoryID() + "/" + saved.getSubCategoryID());
        assertEquals("1/102/-1", saved.getStatesID() + "/" + saved.getCountyID() + "/" + saved.getIndustryID());
        // An update replaces the item rather than adding one, so the adapter still holds two.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void formRefusesAnAdWithoutCategory_andTheListNeedsASignIn() throws Exception {
        AdminAdListActivity list = adList();
        list.findViewById(R.id.AddButton).performClick();
        AdminAdsFormActivity form = Robolectric.buildActivity(AdminAdsFormActivity.class,
                passed(shadowOf(list).getNextStartedActivity())).setup().get();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.adform_adTitle, "فروش دستگاه بسته بندی شیر");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerType)).setSelection(2);
        // With a title and type but no category, submitting puts the required message on the
        // category field.
        form.findViewById(R.id.adfrom_submit).performClick();
        assertEquals("لطفا دسته بندی آگهی را انتخاب نمایید.",
                ((EditText) form.findViewById(R.id.spinnerCategory)).getError().toString());

        // An empty LoginToken alone makes a freshly built list start LoginActivity; the list is
        // built with no intent.
        prefs().edit().putString("LoginToken", "").commit();
        AdminAdListActivity signedOut = Robolectric.buildActivity(AdminAdListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageTapAsksForStorageFirst_thenOpensTheChooser() throws Exception {
        AdminAdListActivity list = adList();
        list.findViewById(R.id.AddButton).performClick();
        AdminAdsFormActivity form = Robolectric.buildActivity(AdminAdsFormActivity.class,
                passed(shadowOf(list).getNextStartedActivityForResult().intent)).setup().get();
        // Only READ_EXTERNAL_STORAGE is requested in both permission rounds.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

        form.findViewById(R.id.adsform_image).performClick();
        // Without the permission, the image tap starts PermissionsActivity for a result instead of
        // the picker.
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity denied = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // A denial sets RESULT_CANCELED; the second instance below gets a grant and must set
        // RESULT_OK.
        denied.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
        PermissionsActivity granted = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The permission is granted on the application shadow before the second result, so the
        // next image tap finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        granted.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        // With the permission held, the tap starts a chooser for a result with request code 1010.
        form.findViewById(R.id.adsform_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1010, chooser.requestCode);
    }
}
