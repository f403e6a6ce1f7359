/*
 * Edits or creates one classified ad and submits it to the server as a multipart request. onCreate
 * wires the fields, reads the login token from preferences, and fills the form when an existing ad
 * arrives in the "ad" extra. Category and location come back from CategoryListActivity through
 * onActivityResult, and a picked image is re-encoded to a cache file by setImage. Pressing send
 * runs ValidateForm, then GetChallenge, then SubmitForm, with a progress dialog open until a
 * callback dismisses it. Each successful result updates the shared list, which goes back to the
 * caller through setResult when the user leaves.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ir.caldedex.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminAdsFormActivity extends AppCompatActivity {


    /**
     * Choices for spinnerType. SubmitForm sends the selected item's text as the Type field, and in
     * edit mode Novin.SelectValueSpinner matches the stored type against these entries.
     */
    private static final String[] ITEMS = new String[]{"تولید و فروش", "عمده فروشی", "خرده فروشی",
            "تعمیر و نگهداری", "نمایندگی", "واردات", "صادارت",
            "خدمات", "استخدام", "مزایده", "مناقصه", "خرید و فروش","تولید",};
    private ArrayAdapter<String> adapter;
    /**
     * Set to this in onCreate before any use; dialogs, Glide, the cache directory and MyDatabase
     * all go through it.
     */
    Context context;

    EditText spinnerCategory,spinnerPosition, adEmail;
    /**
     * Ads handed over in the "list" extra. Every successful insert or update changes it, and it
     * goes back to the caller from onBackPressed or the list button in ShowAlertDialog.
     */
    public ArrayList<AdDetails> list;
    RtlMaterialSpinner spinnerType;
    EditText adTitle, adDescription, adTel, adAddress;
    Button btnImageUpload;
    ImageView imageView;
    TextView sendButton;
    PermissionsChecker checker;
    /**
     * Filled from the "Prefs" shared preferences in onCreate along with RandomNumber; both are
     * sent with every challenge and submit call.
     */
    String Token = "";
    String imagePath;

    /**
     * Three category levels picked through request 1000, and three location levels picked through
     * request 2000 or fixed from resources. ValidateForm requires all six to be non-null before
     * SubmitForm dereferences them.
     */
    CategoryList mainCat = null;
    CategoryList _cat = null;
    CategoryList subCat = null;
    CategoryList province = null;
    CategoryList city = null;
    CategoryList industry = null;
    /**
     * Holds the form values: ValidateForm copies the text fields into it and SubmitForm reads them
     * back from it. It is set in onCreate, either from the "ad" extra or as a new AdDetails.
     */
    AdDetails _ad = null;
    /**
     * -1 selects InsertAd in SubmitForm; any other value is the id of the ad being updated.
     */
    private int adID = -1;

    ProgressDialog progressDialog = null;
    /**
     * JPEG written by setImage into the cache directory. While it is null, no image part is sent.
     */
    private File compressedImage = null;
    String RandomNumber = "";

    /**
     * Returns the form to insert mode: all selections become null, adID goes back to -1 and the
     * picked image is dropped. list and _ad are kept, and so is a position fixed by industrialID.
     */
    private void ClearEditText() {
        adTitle.setText("");
        adDescription.setText("");
        adTel.setText("");
        adAddress.setText("");
        adEmail.setText("");
        _cat = null;
        mainCat = null;
        subCat = null;
        if (getResources().getString(R.string.industrialID).equals("-1")) {
            province = null;
            city = null;
            industry = null;
        }
        spinnerType.setSelection(0);
        adID = -1;
        compressedImage = null;
        imageView.setImageResource(R.drawable.ic_post_no_image);
    }

    /**
     * Runs only after GetChallenge succeeds, with the hashed challenge. It turns the validated _ad
     * fields and the current selections into form parts, then enqueues either an insert or an
     * update.
     */
    private void SubmitForm(String challenge) {
        APIService methods = ServiceGenerator.createService(APIService.class);

        // With no picked image, filePart stays null and is passed to the call as is.
        MultipartBody.Part filePart = null;
        if (compressedImage != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
            filePart = MultipartBody.Part.createFormData("ImageUrl", compressedImage.getName(), requestFile);
        }
        adEmail = (EditText) findViewById(R.id.adsform_email);
        RequestBody _title = createPartFromString(_ad.getTitle());
        RequestBody _price = createPartFromString(_ad.getPrice());
        RequestBody _description = createPartFromString(_ad.getDescription());
        RequestBody _tel = createPartFromString(_ad.getTel());
        RequestBody _address = createPartFromString(_ad.getAddress());
        // The type comes straight from the spinner rather than from _ad, so the current selection
        // is always the one sent.
        RequestBody _type = createPartFromString(spinnerType.getSelectedItem().toString());
        RequestBody _email = createPartFromString(_ad.getEmail());
        RequestBody _link = createPartFromString("");
        Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
        // The fingerprint is used only if the token task has already completed successfully at
        // this moment; otherwise an empty string is sent.
        RequestBody _fingerPrint = createPartFromString(tokenTask.isSuccessful() ? tokenTask.getResult() : "");

        // Only IDs are sent for category and position. In edit mode these can be the stored IDs
        // rebuilt in onCreate, without the user reopening the pickers.
        RequestBody _CategoryID = createPartFromString(mainCat.getID());
        RequestBody _CategoryTail = createPartFromString(_cat.getID());
        RequestBody _CategoryTail2 = createPartFromString(subCat.getID());

        RequestBody _StateID = createPartFromString(province.getID());
        RequestBody _CountyID = createPartFromString(city.getID());
        RequestBody _IndustryID = createPartFromString(industry.getID());


        // Keys are the server's form field names. price is always empty because ValidateForm sets
        // it to "", and link is always empty here.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("fingerPrint", _fingerPrint);
        map.put("Type", _type);
        map.put("MainCategoryID", _CategoryID);
        map.put("tel", _tel);
        map.put("description", _description);
        map.put("SubCategoryID", _CategoryTail2);
        map.put("link", _link);
        map.put("price", _price);
        map.put("email", _email);
        map.put("StatesID", _StateID);
        map.put("CategoryID", _CategoryTail);
        map.put("Address", _address);
        map.put("IndustryID", _IndustryID);
        map.put("CountyID", _CountyID);
        map.put("Title", _title);

        if (adID == -1) {
            Call<AdDetails> insertCall = methods.InsertAd(Token, challenge, map, filePart);
            insertCall.enqueue(new Callback<AdDetails>() {
                @Override
                public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {
                    // The progress dialog is closed first on every path, so an error message never
                    // shows behind it.
                    cancelDialog();
                    if (response.isSuccessful()) {
                        AdDetails result = response.body();
                        if (result != null) {
                            imagePath = "";
                            // list is null when the activity was started without a "list" extra,
                            // so it is created on first use. The new ad goes in at index 0 so it
                            // appears first.
                            if (list == null) {
                                list = new ArrayList<AdDetails>();
                            }
                            list.add(0, result);
                            // ClearEditText also resets adID to -1, so the next submit from the
                            // same screen is an insert.
                            ClearEditText();
                            ShowAlertDialog("insert");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error)
                                    + "\n" + "کد خطا :" + response.code(), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3)
                                + "\n" + "کد خطا :" + response.code(), true);
                    }
                }

                @Override
                public void onFailure(Call<AdDetails> call, Throwable t) {
                    cancelDialog();
                    // An IOException is treated as a lost connection and offers a retry, which
                    // starts again from GetChallenge. Any other throwable is shown with its
                    // message.
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)
                                + "\n" + " خطا :" + t.getMessage(), true);
                    }
                }
            });
        } else {
            // Same form map and optional image as the insert call, plus adID as the id of the ad
            // to update.
            Call<AdDetails> updateCall = methods.UpdateAd(Token, challenge, map, filePart, adID);
            updateCall.enqueue(new Callback<AdDetails>() {
                @Override
                public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {

                    cancelDialog();
                    if (response.isSuccessful()) {
                        AdDetails result = response.body();
                        if (result != null) {
                            // Every entry whose parsed id equals adID is replaced by the server's
                            // copy. The loop needs list to be non-null, and Integer.parseInt
                            // throws on an id that is not numeric.
                            for (int i = 0; i < list.size(); i++) {
                                if (Integer.parseInt(list.get(i).getAdID()) == adID) {
                                    list.set(i, result);
                                }
                            }
                            ClearEditText();
                            ShowAlertDialog("update");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error)
                                    + "\n" + "کد خطا :" + response.code(), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)
                                + "\n" + "کد خطا :" + response.code(), true);
                    }
                }

                @Override
                public void onFailure(Call<AdDetails> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)
                                + "\n" + " خطا :" + t.getMessage(), true);
                    }
                }
            });
        }
    }

    /**
     * Returns true when submission must not go ahead. The checks run in a fixed order and only the
     * first failure is reported. Example: with an empty title and an empty phone, only the title
     * gets an error and the focus.
     */
    private boolean ValidateForm() {
        boolean HasError = false;
        View focusView = null;
        ValidationHelper helpers = new ValidationHelper();
        // The field values are copied into _ad before any check, so SubmitForm later reads exactly
        // what was validated.
        _ad.setTitle(adTitle.getText().toString());
        _ad.setPrice("");
        _ad.setDescription(adDescription.getText().toString());
        _ad.setTel(adTel.getText().toString());
        _ad.setAddress(adAddress.getText().toString());
        _ad.setEmail(adEmail.getText().toString());

        if (helpers.isNullOrEmpty(_ad.getTitle())) {
            HasError = true;
            adTitle.setError("لطفا عنوان آگهی را وارد نمایید.");
            focusView = adTitle;
        } else if (!helpers.isValidSpinner(spinnerType)) {
            HasError = true;
            spinnerType.setError("   لطفا نوع آگهی  را انتخاب نمایید. ");
            focusView = spinnerType;
        } else if (mainCat == null || _cat == null || subCat == null) {
            HasError = true;
            spinnerCategory.setError("لطفا دسته بندی آگهی را انتخاب نمایید.");
            focusView = spinnerCategory;
        } else if (province == null || city == null || industry == null) {
            HasError = true;
            spinnerPosition.setError("لطفا مکان نمایش آگهی را انتخاب نمایید.");
            focusView = spinnerPosition;
        }
        else if (helpers.isNullOrEmpty(_ad.getTel())) {
            HasError = true;
            adTel.setError("لطفا شماره تماس را وارد نمایید.");
            focusView = adTel;
        } else if (helpers.isNullOrEmpty(_ad.getAddress())) {
            HasError = true;
            adAddress.setError("لطفا آدرس  را وارد نمایید.");
            focusView = adAddress;
        } else if (helpers.isNullOrEmpty(_ad.getDescription())) {
            HasError = true;
            adDescription.setError("لطفا آگهی را در چند جمله توصیف نمایید.");
            focusView = adDescription;
        } else if (adID == -1 && !Novin.GetRequestTime(context)) {
            Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
            return true;
        }
        // Each branch that sets HasError also sets focusView, so requestFocus here is never called
        // on null.
        if (HasError) {
            focusView.requestFocus();
        }
        return HasError;
    }

    /**
     * Nulling the field after dismissing lets showDialog create a fresh dialog for the next
     * submission. The isFinishing check keeps it from touching a window that is going away.
     */
    private void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Wraps one text value as a form-data body so Retrofit sends it as its own multipart part.
     */
    private RequestBody createPartFromString(String value) {
        return RequestBody.create(
                MultipartBody.FORM, value);
    }

    /**
     * Loads the bitmap through Glide, shows it, and then re-encodes it as JPEG at quality 90 into
     * the cache directory. The written file becomes compressedImage for the next SubmitForm.
     */
    private void setImage(Bitmap bitmap, String fileName) {
        RequestOptions option = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        Glide.with(context)
                .asBitmap()
                .load(bitmap)
                .apply(option)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try {

                            imageView.setImageBitmap(bitmap);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                            byte[] buffer = byteArrayOutputStream.toByteArray();

                            // onActivityResult always passes the same file name, so each new pick
                            // overwrites the previous cache file.
                            compressedImage = new File(context.getCacheDir(), fileName);
                            try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                                fos.write(buffer);
                                fos.flush();
                            }

                        } catch (Exception exception) {
                            // Any failure while encoding or writing is only shown as a message.
                            // compressedImage may already point at a partly written file by then.
                            Novin.DisplyMessage(context, "", exception.getMessage(), true);
                        }
                    }
                });
    }


    /**
     * Creates a dialog only when none exists, so calling it again while a request is running has
     * no effect. setCancelable(false) keeps the user from dismissing it while the request runs.
     */
    private void showDialog() {
        if (progressDialog == null && !this.isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Passes request code 0 and the permissions still missing to PermissionsActivity.
     */
    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }


    /**
     * First step of a submission. The server's challenge string is joined with RandomNumber and
     * passed through Novin.MD5 before SubmitForm runs. Example: challenge "abc" and RandomNumber
     * "42" give Novin.MD5("abc42"). Every path except success closes the progress dialog here.
     */
    public void GetChallenge(String Token) {
        APIService methods = ServiceGenerator.createService(APIService.class);
        Call<String> challengeCall = methods.Challenge(Token);
        challengeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String challenge = response.body();
                    // A successful response with no body is reported as an error instead of being
                    // submitted.
                    if (challenge != null) {
                        String ch = challenge + RandomNumber;
                        ch = Novin.MD5(ch);
                        SubmitForm(ch);
                    } else {
                        cancelDialog();
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3)
                                + "\n" + "کد خطا :" + response.code(), true);
                    }
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)
                            + "\n" + "کد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("submit");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)
                            + "\n" + " خطا :" + t.getMessage(), true);
                }

            }
        });
    }


    /**
     * Offers to retry after a network failure. The positive button repeats the whole submission
     * from GetChallenge when Action is "submit", the only value passed in this class. The negative
     * button closes the activity.
     */
    public void NoConnectionAlertDialog(final String Action) {
        // Building a dialog on a finishing activity would attach it to a window that is going
        // away, so nothing is shown then.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (Action.equals("submit")) {
                        GetChallenge(Token);
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Shown after a successful insert or update. The positive button keeps the now cleared form
     * open for another ad. The negative button returns the updated list and the action name to the
     * caller with result code 1 and finishes.
     */
    public void ShowAlertDialog(final String action) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (action.equals("insert")) {
                builder.setMessage(R.string.insertMessage);
            } else {
                builder.setMessage(R.string.updateMessage);
            }
            builder.setCancelable(false);
            builder.setPositiveButton("درج آگهی جدید", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // The form was already cleared by ClearEditText before this dialog opened;
                    // these two fields are reset again here.
                    adID = -1;
                    imagePath = "";

                }
            });
            builder.setNegativeButton("مشاهده لیست آگهی ها", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                    Intent data = new Intent(context, AdminAdListActivity.class);
                    data.putExtra("list", list);
                    data.putExtra("action", action);
                    // When this activity is embedded in a parent activity, the result has to be
                    // set on the parent for the caller to receive it.
                    if (getParent() == null) {
                        setResult(1, data);
                    } else {
                        getParent().setResult(1, data);
                    }
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Handles three request codes: 234 for the image picker, 1000 for the category picker and 2000
     * for the location picker. The two picker results are applied only when the result code is 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            // Only a non-null bitmap replaces the current image, so cancelling the picker keeps
            // the previous image and file.
            if (bitmap != null) {
                setImage(bitmap, "image.jpeg");
            }

            // The stream is opened only to be closed here; a failure to close is ignored.
            InputStream inputStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        } else if (resultCode == 1 && requestCode == 1000) {
                if (data == null) {
                    return;
                }
                // All three levels are dereferenced just below, so this code relies on the
                // category picker returning each of "level1", "level2" and "level3".
                mainCat = data.getParcelableExtra("level1");
                _cat = data.getParcelableExtra("level2");
                subCat = data.getParcelableExtra("level3");
            spinnerCategory.setError(null);
            _ad.setMainCategoryID(mainCat.getID());
            _ad.setCategoryID(_cat.getID());
            _ad.setSubCategoryID(subCat.getID());
            // Builds the label from the last two levels. Example: a level2 title "A" and a level3
            // title "B" give "A --> B"; an empty level2 title gives just "B".
            String catTitle = "";
                if (!TextUtils.isEmpty(_cat.getTitle())) {
                    catTitle = _cat.getTitle() + " --> ";
                }
                catTitle = catTitle + subCat.getTitle();
                spinnerCategory.setText(catTitle);
        } else if (resultCode == 1 && requestCode == 2000) {
            if (data == null) {
                return;
            }
            // A missing level is replaced by a CategoryList whose ID is "-1", and the matching _ad
            // field is set to "-1" as well. This keeps later getID calls and the submitted form
            // free of nulls.
            province = data.getParcelableExtra("level1");
            if (province == null)
            {
                province = new CategoryList("","state","-1","-1");
                _ad.setStatesID("-1");
            }
            else
                _ad.setStatesID(province.getID());
            city = data.getParcelableExtra("level2");
            if (city == null)
            {
                city = new CategoryList("","county","-1","-1");
                _ad.setCountyID("-1");

            }
            else
                _ad.setCountyID(city.getID());

            industry = data.getParcelableExtra("level3");
            if (industry == null)
            {
                industry = new CategoryList("","industry","-1","-1");
                _ad.setIndustryID("-1");
            }
            else
                _ad.setIndustryID(industry.getID());
            // The label narrows as levels are set. With province -1 the default label stays. With
            // a province but city -1, a prefix is put before the province title. With a city but
            // industry -1, a prefix is put before the city title. With all three set, the result
            // is "P --> C --> I".
            String stateTitle =  "همه ایران";
            if (!province.getID().equals("-1"))
            {
                stateTitle = province.getTitle();

                if (city.getID().equals("-1"))
                {
                    stateTitle  = "همه استان "+ province.getTitle();
                }

                else {
                    stateTitle = stateTitle + " --> " + city.getTitle();

                    if (industry.getID().equals("-1"))
                    {
                        stateTitle  = "همه شهرستان "+ city.getTitle();
                    }
                    else
                        stateTitle = stateTitle + " --> " + industry.getTitle();
                }
            }
            spinnerPosition.setText(stateTitle);


        }
    }

    @Override
    public void onBackPressed() {
        // When at least one ad was added or changed, the list is returned with result code 1 so
        // the caller can refresh. An empty or null list falls back to the normal back behaviour
        // with no result.
        if (list != null) {
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("list", list);
                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }
                finish();
            } else {

                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the views and listeners, loads the credentials, and then either fills the form from
     * an "ad" extra or starts a blank AdDetails. The order matters: every view must be bound
     * before the edit-mode block writes into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_ads_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);


        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        context = this;
        Novin.GetWebsiteCategory(context);
        spinnerCategory = (EditText) findViewById(R.id.spinnerCategory);
        // The minimum quality is set before any pick, so it applies to every image returned to
        // onActivityResult.
        ImagePicker.setMinQuality(800, 800);
        spinnerType = (RtlMaterialSpinner) findViewById(R.id.spinnerType);
        spinnerType.setAdapter(adapter);
        spinnerType.setPaddingSafe(0, 0, 0, 0);

        spinnerPosition = findViewById(R.id.spinnerPosition);

        // An industrialID resource of "-1" lets the user choose a location. Any other value hides
        // the picker and fixes all three levels from resources, and ClearEditText keeps them in
        // that case.
        if (getResources().getString(R.string.industrialID).equals("-1")) {


            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminAdsFormActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "position");
                    intent.putExtra("default", "add");
                    intent.putExtra("deep", 3);

                    startActivityForResult(intent, 2000);
                }
            });
        } else {
            spinnerPosition.setVisibility(View.GONE);
            // Built from the provinceID, cityID and industrialID resources, so ValidateForm's
            // location check always passes and SubmitForm sends these IDs.
            province = new CategoryList("", "province", "-1",
                    getResources().getString(R.string.provinceID));
            city = new CategoryList("", "city", getResources().getString(R.string.provinceID),
                    getResources().getString(R.string.cityID));
            industry = new CategoryList("", "industry",
                    (getResources().getString(R.string.cityID)),
                    getResources().getString(R.string.industrialID));

        }

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminAdsFormActivity.this, CategoryListActivity.class);
                intent.putExtra("type", "category");
                intent.putExtra("deep", 3);
                startActivityForResult(intent, 1000);
            }
        });


        spinnerType.setHint("نوع آگهی");
        adTitle = (EditText) findViewById(R.id.adform_adTitle);
        adDescription = (EditText) findViewById(R.id.adsform_description);
        adTel = (EditText) findViewById(R.id.adform_tel);
        adAddress = (EditText) findViewById(R.id.adform_address);
        adEmail = (EditText) findViewById(R.id.adsform_email);
        sendButton = (TextView) findViewById(R.id.adfrom_submit);
        btnImageUpload = (Button) findViewById(R.id.adsform_btnUpload);
        imageView = (ImageView) findViewById(R.id.adsform_image);
        checker = new PermissionsChecker(this);

        imageView.setImageResource(R.drawable.ic_post_no_image);
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(AdminAdsFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        // Both values are read from the same "Prefs" file. If either one is empty, LoginActivity
        // is started, but this activity is not finished and goes on with its setup.
        SharedPreferences shared = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        Token = shared.getString("LoginToken", "");
        RandomNumber = shared.getString("RandomNumber", "");

        if (TextUtils.isEmpty(Token) || TextUtils.isEmpty(RandomNumber)) {
            Intent intent = new Intent(AdminAdsFormActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        // Submission starts only when validation passes. The challenge request is enqueued before
        // the dialog is shown, but Retrofit delivers its callback later on the main thread, so the
        // dialog exists by the time cancelDialog runs.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValidateForm() == false) {
                    GetChallenge(Token);
                    showDialog();
                }

            }
        });
        Novin.DisplyMessage(this, "", "کاربر گرامی در این قسمت می توانید آگهی خرید و فروش , استخدام , و ... را وارد نمایید . از وارد کردن کسب و کار خود در این قسمت خودداری کرده و در بخش ثبت کسب وکار , مشخصات کامل شرکت / کارخانه و محصولات را وارد نمایید.", true);

        // An "ad" extra switches the form to edit mode; without one, a fresh AdDetails is used and
        // adID stays -1.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (intent.hasExtra("list")) {
            list = intent.getParcelableArrayListExtra("list");
        }
        if (intent.hasExtra("ad")) {
            _ad = extras.getParcelable("ad");
            if (_ad != null) {
                // adID takes the ad's id, which switches SubmitForm to UpdateAd. Integer.parseInt
                // throws if the id is not numeric.
                adID = Integer.parseInt(_ad.getAdID());
                adTitle.setText(_ad.getTitle());
                adDescription.setText(_ad.getDescription());
                adTel.setText(_ad.getTel());
                adAddress.setText(_ad.getAddress());
                adEmail.setText(_ad.getEmail());
                Novin.SelectValueSpinner(spinnerType, _ad.getType());

                // The thumbnail is loaded from the image path resource joined with the stored file
                // name. compressedImage stays null, so an update without a new pick sends no image
                // part.
                if (!TextUtils.isEmpty(_ad.getImageurl())) {
                    RequestOptions option = new RequestOptions()
                            .placeholder(R.drawable.ic_post_no_image)
                            .error(R.drawable.ic_post_no_image)
                            .priority(Priority.HIGH);
                    btnImageUpload.setText(getResources().getString(R.string.change_image));
                    Glide.with(context)
                            .load(context
                                    .getString(R.string.image_path_thumbnails) + _ad.getImageurl())
                            .apply(option)
                            .into(imageView);
                }

                // The selections are rebuilt with only the stored IDs. This lets validation pass
                // and lets a resubmit send the same IDs without reopening the pickers.
                mainCat = new CategoryList("", "maincategory", "-1", _ad.getMainCategoryID());
                _cat = new CategoryList("", "category", "-1", _ad.getCategoryID());
                subCat = new CategoryList("", "subcategory", "-1", _ad.getSubCategoryID());



                province = new CategoryList("", "tbstate", "-1", _ad.getStatesID());
                city = new CategoryList("", "tbcounty", "-1", _ad.getCountyID());
                industry = new CategoryList("", "industry", "-1", _ad.getIndustryID());
                MyDatabase myDb = new MyDatabase(context);
                // The category label here is only the subcategory title from the local MyDatabase,
                // unlike the two-level label built after picking.
                String catTitle = myDb.getItemByID(_ad.getSubCategoryID(),"subcategory").getTitle();
                String stateTitle =  "همه ایران";
                // Applies the same label rules as the request 2000 branch, but to the stored IDs.
                // The province, city and industry objects are replaced by database rows as each
                // level is found.
                if (!_ad.getStatesID().equals("-1"))
                {
                    province = myDb.getItemByID(_ad.getStatesID(),"tbstate");
                    stateTitle = province.getTitle();

                    if (_ad.getCountyID().equals("-1"))
                    {
                        stateTitle  = "همه استان "+ province.getTitle();
                    }

                    else {
                        city = myDb.getItemByID(_ad.getCountyID(),"tbcounty");
                        stateTitle = stateTitle + " --> " + city.getTitle();

                        if (_ad.getIndustryID().equals("-1"))
                        {
                            stateTitle  = "همه شهرستان "+ city.getTitle();
                        }
                        else
                        {
                            industry = myDb.getItemByID(_ad.getIndustryID(),"industry");
                            stateTitle = stateTitle + " --> " + industry.getTitle();
                        }

                    }
                }
                spinnerCategory.setText(catTitle);
                spinnerPosition.setText(stateTitle);

            }
        } else {
            _ad = new AdDetails();
        }
        // The help prompt is shown every time the activity is created, in edit mode too.
        showHelpPrompt();
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so a changed list is still returned to
     * the caller.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Highlights the view with id AddButton. setCaptureTouchEventOutsidePrompt(true) captures
     * touches outside the prompt.
     */
    public void showHelpPrompt() {

        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.AddButton)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("افزودن آگهی جدید")
                .setSecondaryText("برای ثبت آگهی جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }

    /**
     * When read permission is missing, only the permission screen opens, and the user has to tap
     * again after granting it. Otherwise a chooser for image content is started with request code
     * 1010.
     */
    public void showImagePopup(View view) {
        String[] permission = {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (checker.lacksPermissions(permission)) {
            startPermissionsActivity(permission);
        } else {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.string_choose_image)), 1010);

        }
    }

}
