/*
 * Drives the business profile form through Robolectric against the stub server and checks what the
 * server and the stored account list hold afterwards. openForm signs nothing in itself, so each
 * test signs in first, then reaches the form through the admin hub. fill types every required
 * field and picks a category and a place through the real picker. submit returns the message the
 * form shows. Server state is read back through the app's own APIService and an OkHttp call for
 * the uploaded picture.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import caldedex.stub.StubServer;
import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the business profile form inserts a new business, loads and updates an existing one. */
public class BusinessProfileTest extends AppTestBase {

    /** The profile form as the admin hub's business tile opens it, once the hub has its list. */
    static AdminCompanyActivity openForm() {
        AdminActivity hub = AdminHubTest.openHub();
        // The hub either stores an account (the user already owns a business) or hides its spinner
        // (no business yet). Waiting for either keeps the tile click from running before the hub
        // knows which case it is in.
        waitFor(() -> !prefs().getString("Account", "").isEmpty() || hub.findViewById(R.id.spinner).getVisibility() == View.GONE);
        hub.findViewById(R.id.admin_company).performClick();
        // The form is built from the intent the hub started, so any extras the hub puts on it
        // reach the form as they would on a device.
        return Robolectric.buildActivity(AdminCompanyActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }


    /**
     * Sets the text directly, so no key events or IME are involved.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Spinner position 2 is the type the insert test later reads back as "تولید کننده". The
     * category needs one row and the place needs three rows (state, county, industrial park),
     * because choose taps each title in turn.
     */
    static void fill(AdminCompanyActivity form, String name) {
        type(form, R.id.companyform_companyName, name);
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerType)).setSelection(2);
        type(form, R.id.companyform_abstract, "ساخت قفسه فلزی");
        CategoryPickerTest.choose(form, R.id.spinnerCategory, "مصالح ساختمانی");
        CategoryPickerTest.choose(form, R.id.spinnerPosition, "اصفهان", "کاشان", "شهرک صنعتی امیرکبیر کاشان");
        type(form, R.id.companyform_tel, "03155001122");
        type(form, R.id.companyform_address, "کاشان، فاز ۱");
        type(form, R.id.companyform_description, "قفسه های انبار و فروشگاه");
    }

    /**
     * Returns the newest message SignInTest sees after the click, whether it reports success or an
     * error.
     */
    static String submit(AdminCompanyActivity form) {
        form.findViewById(R.id.companyfrom_submit).performClick();
        return SignInTest.latestMessage();
    }

    /** A small picture in the gallery, picked through the form's upload button (ImagePicker, request 234). */
    static void pickImage(AdminCompanyActivity form) {
        // A 40×30 solid PNG keeps the bytes small. Only the form's own conversion to JPEG matters
        // here.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver hands these PNG bytes to the form whenever it opens this uri.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        form.findViewById(R.id.company_form_btnUpload).performClick();
        // The upload button starts a chooser. Replying to that same intent with RESULT_OK and the
        // uri stands in for the user picking the picture.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The form writes the picked picture to image.jpeg in its cache directory. Waiting for
        // that file keeps the submit from racing the conversion.
        waitFor(() -> new File(form.getCacheDir(), "image.jpeg").exists());
    }

    @Test
    public void aNewBusinessIsInsertedWithItsImage_andASecondInsertWithin31SecondsIsHeldBack() throws Exception {
        // The token is kept so the server's company list for this user can be counted at the end.
        String token = signIn("09125555555");
        AdminCompanyActivity form = openForm();
        fill(form, "قفسه سازان کاشان");
        pickImage(form);
        assertEquals("کسب و کار شما با موفقیت ثبت شد و پس از تایید توسط مدیر اپلیکیشن نمایش داده خواهد شد.", submit(form));

        AccountList account = AdminHubTest.current();
        // After the insert, the first entry of the stored list carries the same token as the hub's
        // current account.
        assertEquals(account.getToken(), Novin.getDataFromSharedPreferences(form).get(0).getToken());
        CompanyDetails saved = ServiceGenerator.createService(APIService.class).GetCompanyDetails(account.getToken()).execute().body();
        assertEquals("قفسه سازان کاشان", saved.getCompanyName());
        assertEquals("تولید کننده", saved.getType());
        // "21" and "2002" are the ids the picker returns for the chosen category and industrial
        // park. They are read back from the server, not from the form.
        assertEquals("21", saved.getCategoryID());
        assertEquals("2002", saved.getIndustryID());
        okhttp3.Response image = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(form.getString(R.string.image_path) + saved.getImageUrl()).build()).execute();
        byte[] jpeg = image.body().bytes();
        // A JPEG file starts with the bytes FF D8, so this shows the server stores the picture as
        // JPEG even though the gallery held a PNG.
        assertTrue(image.isSuccessful() && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

        AdminActivity hub = AdminHubTest.openHub();
        android.widget.Spinner businesses = hub.findViewById(R.id.spinner);
        // Three spinner entries once the hub lists the new business. Selecting index 1 starts a
        // form without any tile tap.
        waitFor(() -> businesses.getCount() == 3);
        businesses.setSelection(1);
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        AdminCompanyActivity second = Robolectric.buildActivity(AdminCompanyActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        fill(second, "قفسه سازان دوم");
        // The second insert comes right after the first and gets message_1. The server still holds
        // only one company for the token.
        assertEquals(form.getString(R.string.message_1), submit(second));
        assertEquals(1, ServiceGenerator.createService(APIService.class).GetCompanyToken(token).execute().body().size());
    }

    @Test
    public void aSignInThatTheFormStartedLetsItInsert_andTheFingerprintIsNoTaskText() throws Exception {
        // Opened with action "new" and no signed-in user, the form starts LoginActivity at once.
        // Signing in afterwards lets the same form instance insert.
        AdminCompanyActivity form = Robolectric.buildActivity(AdminCompanyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdminCompanyActivity.class).putExtra("action", "new")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        signIn("09125555555");
        fill(form, "قفسه سازان کاشان");
        assertEquals("کسب و کار شما با موفقیت ثبت شد و پس از تایید توسط مدیر اپلیکیشن نمایش داده خواهد شد.", submit(form));
        // The stub records each submitted field. The fingerPrint field arrives as an empty string.
        assertEquals("", StubServer.lastField("fingerPrint"));
    }

    @Test
    public void anExistingBusinessLoadsAndUpdates_andItsNewNameReachesTheStoredList() throws Exception {
        signIn(OWNER_MOBILE);
        AdminCompanyActivity form = openForm();
        EditText name = form.findViewById(R.id.companyform_companyName);
        // The existing business loads asynchronously, so the test waits for the name field to
        // fill.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("لبنیات کوهسار", name.getText().toString());
        // The place field shows the three levels joined by " --> ", from state down to industrial
        // park.
        assertEquals("تهران --> تهران --> شهرک صنعتی شمس آباد", ((EditText) form.findViewById(R.id.spinnerPosition)).getText().toString());

        name.setText("لبنیات کوهسار البرز");
        assertEquals(form.getString(R.string.updateMessage), submit(form));
        // The update also rewrites the title in the stored account list, not only on the server.
        assertEquals("لبنیات کوهسار البرز", Novin.getDataFromSharedPreferences(form).get(0).getTitle());
        CompanyDetails saved = ServiceGenerator.createService(APIService.class).GetCompanyDetails(AdminHubTest.current().getToken()).execute().body();
        assertEquals("لبنیات کوهسار البرز", saved.getCompanyName());
        assertEquals("تولید کننده", saved.getType());
        assertEquals("11", saved.getCategoryID());
        assertEquals("1001", saved.getIndustryID());
        // No picture was picked, so the update keeps the existing image name.
        assertEquals("c1.png", saved.getImageUrl());
    }

    @Test
    public void aMissingFieldOrTheAutoFilledAddressIsRefusedWithItsError() throws Exception {
        String token = signIn("09125555555");
        AdminCompanyActivity form = openForm();
        // An empty form is refused with the general message, and the first missing field, the
        // name, carries its own error.
        assertEquals("تمامی فیلد ها را با دقت وارد نمایید.", submit(form));
        assertEquals("  لطفا نام کسب و کار یا برند خود را وارد نمایید.", String.valueOf(((EditText) form.findViewById(R.id.companyform_companyName)).getError()));

        fill(form, "قفسه سازان کاشان");
        // The address is cleared before the place is chosen again. The submit must still refuse it
        // with the address error, so choosing a place does not count as entering an address.
        type(form, R.id.companyform_address, "");
        CategoryPickerTest.choose(form, R.id.spinnerPosition, "اصفهان", "کاشان", "شهرک صنعتی امیرکبیر کاشان");
        assertEquals("تمامی فیلد ها را با دقت وارد نمایید.", submit(form));
        assertEquals("لطفا آدرس کسب وکار را وارد نمایید.", String.valueOf(((EditText) form.findViewById(R.id.companyform_address)).getError()));
        // Neither refused submit created a company for this token.
        assertEquals(0, ServiceGenerator.createService(APIService.class).GetCompanyToken(token).execute().body().size());
    }
}
