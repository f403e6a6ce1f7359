/*
 * Tests the business's product list and ProductFormActivity against StubServer. productList opens
 * the list from the admin tile and waits for three rows, openForm builds the form from the intent
 * the list started, and choose ticks one item in an attribute's choice dialog and confirms. The
 * form loads its subcategories, then the attributes of the chosen subcategory as fields found by
 * ids 501 and 502, so tests wait for each load before touching them. Failures come from
 * StubServer.failNext or a wrong RandomNumber, and each test checks the message and that rows or
 * fields stay as before.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import caldedex.stub.StubServer;
import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20/J21: the current business's products, from AdminActivity's products tile (business 1: products 3, 2, 1). */
public class ManageProductsTest extends OwnerTestBase {

    private static AdminProductListActivity productList() throws Exception {
        AdminProductListActivity list = Robolectric.buildActivity(AdminProductListActivity.class,
                fromAdminTile(OWNER_MOBILE, R.id.admin_manageproduct)).setup().get();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        return list;
    }

    /**
     * passed turns the list's started intent into the one the form is built with.
     */
    private static ProductFormActivity openForm(Intent formIntent) {
        return Robolectric.buildActivity(ProductFormActivity.class, passed(formIntent)).setup().get();
    }

    private static String rowTitle(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.vh1_title)).getText().toString();
    }

    /** Ticks the value in the attribute's choice dialog and confirms. */
    private static void choose(EditText attribute, int value) {
        // The click opens the attribute's choice dialog; the latest dialog is taken to be that
        // one.
        attribute.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // value is the position in the dialog's list, counted from 0.
        shadowOf(d.getListView()).performItemClick(value);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsTheBusinessProducts_deleteAsksSignsAndRemovesTheRow() throws Exception {
        AdminProductListActivity list = productList();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        // Rows follow the server order, product 3, then 2, then 1.
        assertEquals("پنیر لاکتیکی", rowTitle(rows, 0));
        assertEquals("ماست پرچرب", rowTitle(rows, 1));

        // Deleting row 1 moves the product below it up to index 1, leaving two rows.
        rows.getChildAt(1).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("شیر کم چرب پاستوریزه", rowTitle(rows, 1));
        assertEquals(list.getString(R.string.deleteMessage), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aFailedChallengeLetsGoOfTheProgressDialog() throws Exception {
        AdminProductListActivity list = productList();
        // failNext matches the challenge request; after the error the list's progressDialog field
        // must be null.
        StubServer.failNext("Challenge", 500);
        ((RecyclerView) list.findViewById(R.id.productListRecycle)).getChildAt(1).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        assertTrue(list.progressDialog == null);
    }

    @Test
    public void aFailedListLeavesAddOff() throws Exception {
        Intent open = fromAdminTile(OWNER_MOBILE, R.id.admin_manageproduct);
        // With the first load failing, AddButton must stay disabled.
        StubServer.failNext("Products", 500);
        AdminProductListActivity list = Robolectric.buildActivity(AdminProductListActivity.class, open).setup().get();
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :500");
        assertFalse(list.findViewById(R.id.AddButton).isEnabled());
    }

    @Test
    public void deleteWithAWrongSignatureIsRefused_andTheRowStays() throws Exception {
        Intent open = fromAdminTile(OWNER_MOBILE, R.id.admin_manageproduct);
        // A wrong RandomNumber makes the delete signature wrong; the stub answers 403, the item
        // count stays 3 and row 1 keeps its product.
        prefs().edit().putString("RandomNumber", "NOT-THE-ONE").commit();
        AdminProductListActivity list = Robolectric.buildActivity(AdminProductListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).findViewById(R.id.vh1DeleteButton).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage(list.getString(R.string.message_error2) + "\nکد خطا :403");
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("ماست پرچرب", rowTitle(rows, 1));
    }

    @Test
    public void newProductTakesASubcategoryOfTheBusiness_itsAttributes_priceChoice_andImage() throws Exception {
        AdminProductListActivity list = productList();
        list.findViewById(R.id.AddButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ProductFormActivity form = openForm(formIntent);
        RtlMaterialSpinner subcategory = form.findViewById(R.id.spinnerCategory);
        // The spinner holds three entries; position 1 is the subcategory used, saved later as 111.
        waitFor(() -> subcategory.getCount() == 3);
        assertEquals("پنیر و کره", subcategory.getItemAtPosition(1).toString());
        subcategory.setSelection(1);
        LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        // Choosing a subcategory loads its two attribute fields into AttributeLayout.
        waitFor(() -> attributes.getChildCount() == 2);

        type(form, R.id.productform_name, "دوغ محلی");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerPrice)).setSelection(2);
        // Price choice 2 is set just above; attribute 502 gets item 1 and 501 gets item 0, and the
        // saved attribute string must hold both texts.
        choose(form.findViewById(502), 1);
        choose(form.findViewById(501), 0);
        assertEquals("پرچرب", ((EditText) form.findViewById(502)).getText().toString());

        form.findViewById(R.id.product_form_btnUpload).performClick();
        // The upload button starts a picker for a result; the test answers it with a content Uri
        // backed by a 40x30 PNG registered on the content resolver.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The form writes the picked image to image.jpeg in its cache dir; a nonzero length shows
        // the file is ready before submit.
        waitFor(() -> new File(form.getCacheDir(), "image.jpeg").length() > 0);

        form.findViewById(R.id.product_from_submit).performClick();
        backToList(list, formIntent, form, form.getString(R.string.insertMessage));
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("دوغ محلی", rowTitle(rows, 0));
        ProductsList saved = list.list.get(0);
        // Price choice 2 is saved as the price text checked here, not as a number.
        assertEquals("مجانی", saved.getPriceText());
        assertEquals("111", saved.getSubCategoryID());
        assertTrue(saved.getAttribute(), saved.getAttribute().contains("یک لیتری") && saved.getAttribute().contains("پرچرب"));
        assertFalse(saved.getProudctImageUrl().isEmpty());
        // The insert request carried an empty fingerPrint field.
        assertEquals("", StubServer.lastField("fingerPrint"));
    }

    @Test
    public void editedProductKeepsItsAttributeChoices_andReplacesItsRow() throws Exception {
        AdminProductListActivity list = productList();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        // Row 2 is product 1, whose stored attribute choice and price the form must show.
        rows.getChildAt(2).findViewById(R.id.vh1EditButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ProductFormActivity form = openForm(formIntent);
        LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        // Attributes load asynchronously; after at least two appear, settle lets pending work
        // finish so an exact count of 2 shows that no later load added more fields.
        waitFor(() -> attributes.getChildCount() >= 2);
        settle();
        assertEquals(2, attributes.getChildCount());
        assertEquals("کم چرب", ((EditText) form.findViewById(502)).getText().toString());
        assertEquals("45000", ((EditText) form.findViewById(R.id.productform_price)).getText().toString());

        type(form, R.id.productform_name, "شیر کم چرب یک لیتری");
        type(form, R.id.productform_price, "47000");
        form.findViewById(R.id.product_from_submit).performClick();
        backToList(list, formIntent, form, form.getString(R.string.updateMessage));
        // The edited product keeps row 2, with the new name, price and its old attribute choices.
        waitFor(() -> "شیر کم چرب یک لیتری".equals(rowTitle(rows, 2)));
        ProductsList saved = list.list.get(2);
        assertEquals("47000", saved.getPrice());
        assertTrue(saved.getAttribute(), saved.getAttribute().contains("یک لیتری") && saved.getAttribute().contains("کم چرب"));
        // An edit replaces the item, so the adapter still holds three.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void aPriceOfZeroLeavesTheCardWithoutThePriceItHadBefore() throws Exception {
        AdminProductListActivity list = productList();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        rows.getChildAt(2).findViewById(R.id.vh1EditButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ProductFormActivity form = openForm(formIntent);
        LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        waitFor(() -> attributes.getChildCount() >= 2);
        settle();
        // A price of 0 is saved as "0", but the row's subtitle must then be empty instead of
        // keeping the old price.
        type(form, R.id.productform_price, "0");
        form.findViewById(R.id.product_from_submit).performClick();
        backToList(list, formIntent, form, form.getString(R.string.updateMessage));
        settle();
        assertEquals("0", list.list.get(2).getPrice());
        assertEquals("", ((TextView) rows.getChildAt(2).findViewById(R.id.vh1_subtitle)).getText().toString());
    }

    @Test
    public void formRefusesEmptyOrUnloadedAttributesWithATypedPrice() throws Exception {
        AdminProductListActivity list = productList();
        list.findViewById(R.id.AddButton).performClick();
        ProductFormActivity form = openForm(shadowOf(list).getNextStartedActivity());
        RtlMaterialSpinner subcategory = form.findViewById(R.id.spinnerCategory);
        waitFor(() -> subcategory.getCount() == 3);
        // The attribute load for the chosen subcategory fails, so the form has no attributes; a
        // typed price with price choice 1 must still be refused with the fields message.
        StubServer.failNext("GetCategoryAtt", 500);
        subcategory.setSelection(1);
        awaitMessage(form.getString(R.string.message_error2) + "\nکد خطا :500");
        type(form, R.id.productform_name, "دوغ محلی");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerPrice)).setSelection(1);
        type(form, R.id.productform_price, "12000");
        form.findViewById(R.id.product_from_submit).performClick();
        awaitMessage("تمامی فیلد ها را با دقت وارد نمایید.");

        list.findViewById(R.id.AddButton).performClick();
        ProductFormActivity form2 = openForm(shadowOf(list).getNextStartedActivity());
        RtlMaterialSpinner subcategory2 = form2.findViewById(R.id.spinnerCategory);
        waitFor(() -> subcategory2.getCount() == 3);
        subcategory2.setSelection(1);
        LinearLayout attributes = form2.findViewById(R.id.AttributeLayout);
        waitFor(() -> attributes.getChildCount() == 2);
        // Only attribute 502 is chosen; 501 is left empty and must get the required error.
        choose(form2.findViewById(502), 1);
        type(form2, R.id.productform_name, "دوغ محلی");
        ((RtlMaterialSpinner) form2.findViewById(R.id.spinnerPrice)).setSelection(1);
        type(form2, R.id.productform_price, "12000");
        form2.findViewById(R.id.product_from_submit).performClick();
        awaitMessage("تمامی فیلد ها را با دقت وارد نمایید.");
        assertEquals("این فیلد نباید خالی باشد.", ((EditText) form2.findViewById(501)).getError().toString());
    }

    @Test
    public void formRefusesAMissingSubcategoryOrName_andTheListAndFormNeedASignedInAccount() throws Exception {
        AdminProductListActivity list = productList();
        list.findViewById(R.id.AddButton).performClick();
        ProductFormActivity form = openForm(shadowOf(list).getNextStartedActivity());
        RtlMaterialSpinner subcategory = form.findViewById(R.id.spinnerCategory);
        waitFor(() -> subcategory.getCount() == 3);
        type(form, R.id.productform_name, "دوغ محلی");
        // A name without a subcategory is refused with the fields dialog; then a subcategory
        // without a name puts error_field_required on the name field.
        form.findViewById(R.id.product_from_submit).performClick();
        assertEquals("تمامی فیلد ها را با دقت وارد نمایید.", message(ShadowDialog.getLatestDialog()));

        subcategory.setSelection(2);
        type(form, R.id.productform_name, "");
        form.findViewById(R.id.product_from_submit).performClick();
        assertEquals(form.getString(R.string.error_field_required),
                ((EditText) form.findViewById(R.id.productform_name)).getError().toString());

        // An empty Account makes both a fresh list and a fresh form start LoginActivity and finish
        // themselves.
        prefs().edit().putString("Account", "").commit();
        AdminProductListActivity signedOut = Robolectric.buildActivity(AdminProductListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
        ProductFormActivity signedOutForm = Robolectric.buildActivity(ProductFormActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOutForm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOutForm.isFinishing());
    }
}
