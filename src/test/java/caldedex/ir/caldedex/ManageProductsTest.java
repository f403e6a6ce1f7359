package caldedex.ir.caldedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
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
import java.time.Duration;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20/J21: the owner's products, from AdminActivity's products tile. */
public class ManageProductsTest extends AppTestBase {

    /** Signs the owner in, lets AdminActivity make the first business current, then taps the tile. */
    private static Intent fromAdminTile(int tile) throws Exception {
        signIn(OWNER_MOBILE);
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        waitFor(() -> !prefs().getString("Account", "").isEmpty());
        admin.findViewById(tile).performClick();
        return shadowOf(admin).getNextStartedActivity();
    }

    /** The intent as the other screen gets it on a device: parcelled, so its lists are copies. */
    private static Intent passed(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String rowTitle(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.vh1_title)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsTheBusinessProducts_deleteAsksSignsAndRemovesTheRow() throws Exception {
        Intent open = fromAdminTile(R.id.admin_manageproduct);
        AdminProductListActivity list = Robolectric.buildActivity(AdminProductListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("پنیر لاکتیکی", rowTitle(rows, 0));
        assertEquals("ماست پرچرب", rowTitle(rows, 1));

        rows.getChildAt(1).findViewById(R.id.vh1DeleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("شیر کم چرب پاستوریزه", rowTitle(rows, 1));
        assertEquals(list.getString(R.string.deleteMessage), message(ShadowDialog.getLatestDialog()));
    }

    /** Opens the list from the tile and waits for its rows. */
    private static AdminProductListActivity productList() throws Exception {
        AdminProductListActivity list = Robolectric.buildActivity(AdminProductListActivity.class,
                fromAdminTile(R.id.admin_manageproduct)).setup().get();
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        return list;
    }

    /** Lets the screen lay out and tell its listeners, as it has long done when the user's finger gets there. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Focuses the field as a tap does (Robolectric's getCurrentFocus needs telling), then types. */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** Ticks the value in the attribute's choice dialog and confirms. */
    private static void choose(EditText attribute, int value) {
        attribute.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "view list" button of the form's saved dialog and hands its result to the list. */
    private static void backToList(AdminProductListActivity list, Intent formIntent, ProductFormActivity form, String expected) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(expected));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), passed(shadowOf(form).getResultIntent()));
    }

    @Test
    public void newProductTakesASubcategoryOfTheBusiness_itsAttributes_priceChoice_andImage() throws Exception {
        AdminProductListActivity list = productList();
        list.findViewById(R.id.AddButton).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        ProductFormActivity form = Robolectric.buildActivity(ProductFormActivity.class, passed(formIntent)).setup().get();
        RtlMaterialSpinner subcategory = form.findViewById(R.id.spinnerCategory);
        waitFor(() -> subcategory.getCount() == 3);
        settle();
        assertEquals("پنیر و کره", subcategory.getItemAtPosition(1).toString());
        subcategory.setSelection(1);
        LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        waitFor(() -> attributes.getChildCount() >= 2);
        assertEquals(2, attributes.getChildCount());

        type(form, R.id.productform_name, "دوغ محلی");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerPrice)).setSelection(2);
        choose(form.findViewById(502), 1);
        choose(form.findViewById(501), 0);
        assertEquals("پرچرب", ((EditText) form.findViewById(502)).getText().toString());

        form.findViewById(R.id.product_form_btnUpload).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> new File(form.getCacheDir(), "image.jpeg").length() > 0);

        form.findViewById(R.id.product_from_submit).performClick();
        backToList(list, formIntent, form, form.getString(R.string.insertMessage));
        RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("دوغ محلی", rowTitle(rows, 0));
        ProductsList saved = list.list.get(0);
        assertEquals("مجانی", saved.getPriceText());
        assertEquals("111", saved.getSubCategoryID());
        assertTrue(saved.getAttribute(), saved.getAttribute().contains("یک لیتری") && saved.getAttribute().contains("پرچرب"));
        assertFalse(saved.getProudctImageUrl().isEmpty());
    }
}
