/*
 * Edits a business profile and sends it to the server, either inserting a new one or updating the
 * one tied to the stored account. onCreate wires the form, reads the login values from the "Prefs"
 * preferences and, when an account is stored, loads the existing profile through
 * Get_CompanyDetails to fill the fields. Category, location and map picks come back through
 * onActivityResult and are kept in fields. Submitting first runs ValidateForm, then GetChallenge,
 * whose hashed answer SubmitForm sends with all fields as multipart parts. The isInserted flag
 * chooses between the insert and update calls, and the shared progress dialog is shown before each
 * request and dismissed in its callbacks.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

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

public class AdminCompanyActivity extends AppCompatActivity {

    /**
     * Business type labels shown in spinnerType. SubmitForm sends the chosen label text itself,
     * looked up by spinner position minus one, and Get_CompanyDetails selects the spinner by the
     * server's type value.
     */
    public static final String[] ITEMS = {"وارد کننده", "تولید کننده", "خدمات بازرگانی", "نمایندگی", "فروشنده", "خدمات مهندسی"};

    EditText companyName;

    EditText spinnerCategory;

    RtlMaterialSpinner spinnerType;

    EditText spinnerPosition;

    EditText companyAbstract;

    EditText companyDescription;

    EditText compnayTel;

    EditText companyFax;

    TextView sendButton;

    EditText companyAddress;

    ImageView imageView;

    Button btnImageUpload;

    EditText companyMobile;

    EditText companyZipcode;

    EditText companyEmail;

    EditText companyWebsite;

    Button btnMap;

    /**
     * Request code checked in onActivityResult to route a result to ImagePicker.
     */
    private static final int REQUEST_CODE = 234;
    //============================================================================================
    String LoginToken = "";
    //============================================================================================
    boolean isInserted = false;
    //============================================================================================
    CompanyDetails companyDetails;
    //============================================================================================
    Context context;
    //============================================================================================
    double _lat = -1;
    /**
     * Location picked on the map. -1 in both means no point was chosen, and SubmitForm then sends
     * "-1.0" for each.
     */
    double _long = -1;
    //============================================================================================
    CategoryList mainCat = null;
    /**
     * Second category level picked or derived; ValidateForm requires this and mainCat to be
     * non-null before submit.
     */
    CategoryList _cat = null;
    /**
     * Position levels: province, county and industry area. They are filled either from resource
     * defaults, from the position picker or from the loaded profile, and all three must be
     * non-null to submit.
     */
    CategoryList province = null;
    CategoryList city = null;
    CategoryList industry = null;
    //============================================================================================
    AccountList account = null;
    //============================================================================================
    String imagePath;
    /**
     * Address text auto-filled from the chosen position. ValidateForm rejects an address equal to
     * it, so the user must change or extend it.
     */
    String address = "";
    //============================================================================================
    ProgressDialog progressDialog = null;
    //============================================================================================
    int cityID, provinceID, industryID;
    //============================================================================================
    private ArrayAdapter<String> adapter;
    //============================================================================================
    ArrayList<CategoryList> categoryArray = null;
    //============================================================================================
    private static final String[] PERMISSIONS_READ_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Used by showImagePopup to decide between asking for storage permission and opening the
     * gallery.
     */
    PermissionsChecker checker; // Helper class to check permissions
    //============================================================================================
    String RandomNumber = "";
    //============================================================================================
    private File compressedImage = null;
    //============================================================================================
    int nameFocusCount = 0;
    /**
     * Per-field focus counts. The help prompt is shown only when a count first reaches 1. They
     * live in the activity instance, so a recreated activity shows each prompt again.
     */
    int abstractFocusCount = 0;
    int descriptionFocusCount = 0;
    //============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, and the toolbar must be
        // set before getSupportActionBar can return it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_company);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImagePicker.setMinQuality(800, 800);

        context = this;
        // The size of this list decides below whether the category picker is offered, hidden or
        // skipped with values derived from its only entry.
        categoryArray = Novin.GetWebsiteCategory(context);

        Intent intent = getIntent();
        // An "action" extra of "new" forces insert mode. Without any extra, the stored account is
        // loaded, and its presence later triggers Get_CompanyDetails for edit mode. An extra with
        // another value leaves both the flag and the account unset.
        if (intent.hasExtra("action")) {
            if (intent.getStringExtra("action").equals("new")) {
                isInserted = true;
            }
        } else {
            SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString("Account", "");
            // An empty string means no account was saved, so account stays null and no profile is
            // fetched.
            if (!json.equals("")) {
                account = gson.fromJson(json, AccountList.class);
            }
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);

        spinnerCategory = (EditText) findViewById(R.id.spinnerCategory);
        // With more than one category, the picker opens CategoryListActivity at depth 2 for
        // request 1000. With exactly one, both levels are derived from that entry's parent and own
        // ID and the field is hidden. With none, the field is hidden and mainCat/_cat stay null,
        // so validation blocks a new submit.
        if (categoryArray.size() > 1) {

            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminCompanyActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "category");
                    intent.putExtra("deep", 2);
                    startActivityForResult(intent, 1000);

                }
            });
        } else {
            spinnerCategory.setVisibility(View.GONE);
            if(categoryArray.size()==1){
                // The parent level gets the entry's parent ID as its ID, and the child level gets
                // the same value as its parent, which keeps the two levels linked as the picker
                // would.
                mainCat = new CategoryList("", "", "", String.valueOf(categoryArray.get(0).getParentID()));
                _cat = new CategoryList("", "", String.valueOf(categoryArray.get(0).getParentID()), String.valueOf(categoryArray.get(0).getID()));
            }
        }

        // Each resource value is -1 when that level is left to the user. Otherwise a fixed
        // CategoryList is built, chained by parent ID: for example provinceID 8 and cityID 20 give
        // a city whose parent is "8".
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        if (provinceID != -1) {
            province = new CategoryList("", "", "", String.valueOf(provinceID));
        }
        if (cityID != -1) {
            city = new CategoryList("", "", String.valueOf(provinceID), String.valueOf(cityID));
        }
        if (industryID != -1) {
            industry = new CategoryList("", "", String.valueOf(cityID), String.valueOf(industryID));
        }


        spinnerType = (RtlMaterialSpinner) findViewById(R.id.spinnerType);
        spinnerType.setAdapter(adapter);
        spinnerType.setPaddingSafe(0, 0, 0, 0);
        spinnerType.setHint("نوع کسب و کار");

        spinnerPosition = (EditText) findViewById(R.id.spinnerPosition);
        // The position picker is needed only when the industry level is not fixed by resources. A
        // fixed industry hides the field, and the three prebuilt levels stand in for the user's
        // choice.
        if (industryID == -1) {
            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminCompanyActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "position");
                    intent.putExtra("deep", 3);
                    startActivityForResult(intent, 2000);

                }
            });
        } else {
            spinnerPosition.setVisibility(View.GONE);
        }

        btnMap = (Button) findViewById(R.id.company_form_btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map is offered only when Play Services is usable and a county is known,
                // either fixed by resources or picked. Otherwise an error message explains which
                // step is missing.
                if (Novin.checkPlayServices(context)) {
                    if (city != null) {
                        Intent intent = new Intent(AdminCompanyActivity.this, MapsActivity.class);
                        // Default centre and zoom come from string resources and are parsed here,
                        // so each must hold a valid number.
                        double defaultLong = Double.parseDouble(getResources().getString(R.string.default_lang));
                        double defaultLat = Double.parseDouble(getResources().getString(R.string.default_lat));
                        int defaultZoom = Integer.parseInt(getResources().getString(R.string.default_map_zoom));

                        intent.putExtra("defaultLong", defaultLong);
                        intent.putExtra("defaultLat", defaultLat);
                        intent.putExtra("defaultZoom", defaultZoom);
                        // A previous point is passed only when the loaded profile had a latitude
                        // and _lat was set from it or from a later pick. A new profile opens at
                        // the defaults.
                        if (companyDetails != null && !TextUtils.isEmpty(companyDetails.getLatitude())) {
                            if (_lat != -1) {
                                intent.putExtra("lat", _lat);
                                intent.putExtra("long", _long);
                            }
                        }
                        startActivityForResult(intent, 1021);
                    } else {
                        Novin.DisplyMessage(AdminCompanyActivity.this, "خطا", "لطفا ابتدا استان و شهرستان کسب و کار خود را انتخاب نمایید.", false);
                    }
                } else {
                    Novin.DisplyMessage(AdminCompanyActivity.this, "خطا", "برای درج نقشه محل کسب و کار باید google play service گوشی خود را نصب و یا به روزرسانی نمایید.", false);
                }

            }
        });
        companyName = (EditText) findViewById(R.id.companyform_companyName);
        companyAbstract = (EditText) findViewById(R.id.companyform_abstract);
        companyDescription = (EditText) findViewById(R.id.companyform_description);
        compnayTel = (EditText) findViewById(R.id.companyform_tel);
        companyFax = (EditText) findViewById(R.id.companyform_fax);
        companyAddress = (EditText) findViewById(R.id.companyform_address);
        companyMobile = (EditText) findViewById(R.id.companyform_mobile);
        companyZipcode = (EditText) findViewById(R.id.companyform_zipcode);
        companyEmail = (EditText) findViewById(R.id.companyform_email);
        companyWebsite = (EditText) findViewById(R.id.companyform_website);

        companyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameFocusCount++;
                    // Only the first focus gain shows the guidance prompt for this field; later
                    // focus changes only increment the counter.
                    if (nameFocusCount == 1) {

                        new MaterialTapTargetPrompt.Builder(AdminCompanyActivity.this)
                                .setTarget(findViewById(R.id.til_companyName))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setPrimaryText("نام كسب و كار / برند")
                                .setSecondaryText("در این قسمت باید نام کسب و کار و یا برند خود را وارد نمایید از نوشتن کلمات عمومی و یا نوشتن نام محصول تولیدی در این قسمت خودداری کنید.از نوشتن عباراتی مثل فروشنده , فروش و ... در این قسمت خودداری کنید و در قسمت خلاصه فعالیت کسب و کار این موارد را بنویسید.لیست کامل محصولات خود را می توانید در بخش محصولات ثبت نمایید.")
                                .setPromptBackground(new RectanglePromptBackground())
                                .setPromptFocal(new RectanglePromptFocal())
                                .show();

                    }
                }
            }
        });
        companyAbstract.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    abstractFocusCount++;

                    if (abstractFocusCount == 1) {

                        new MaterialTapTargetPrompt.Builder(AdminCompanyActivity.this)
                                .setTarget(findViewById(R.id.til_abstract))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setPrimaryText("خلاصه فعالیت کسب و کار")
                                .setSecondaryText("در این قسمت خلاصه فعالیت کسب و کار خود را وارد نمایید . دقت نمایید در این قسمت از عباراتی مثل فروش و یا فروشنده محصول تولیدی خود استفاده نمایید.")
                                .setPromptBackground(new RectanglePromptBackground())
                                .setPromptFocal(new RectanglePromptFocal())
                                .show();

                    }
                }
            }
        });
        companyDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    descriptionFocusCount++;

                    if (descriptionFocusCount == 1) {

                        new MaterialTapTargetPrompt.Builder(AdminCompanyActivity.this)
                                .setTarget(findViewById(R.id.til_description))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setPrimaryText("توضیحات کسب و کار")
                                .setSecondaryText("در این قسمت توضیحات کاملی در مورد کسب و کار و محصول تولیدی خود وارد نمایید.مواردی مثل سال تاسیس , مشتریان , دستگاه ها و تجهیزات , گواهی نامه ها و ... را در این قسمت وارد نمایید.")
                                .setPromptBackground(new RectanglePromptBackground())
                                .setPromptFocal(new RectanglePromptFocal())
                                .show();

                    }
                }
            }
        });
        sendButton = (TextView) findViewById(R.id.companyfrom_submit);


        btnImageUpload = (Button) findViewById(R.id.company_form_btnUpload);
        imageView = (ImageView) findViewById(R.id.company_form_image);
        //to ask for permission
        checker = new PermissionsChecker(this);
        //Default Image
        imageView.setImageResource(R.drawable.ic_post_no_image);

        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(AdminCompanyActivity.this, "یک تصویر انتخاب نمایید");
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(AdminCompanyActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        // RandomNumber is the per-login secret mixed into the challenge hash. If it is missing,
        // the login screen is opened on top of this one without finishing it.
        SharedPreferences sharedpreferences = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        LoginToken = sharedpreferences.getString("LoginToken", "");
        RandomNumber = sharedpreferences.getString("RandomNumber", "");
        if (TextUtils.isEmpty(RandomNumber)) {
            startActivity(new Intent(AdminCompanyActivity.this, LoginActivity.class));
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ValidateForm returns true when there is an error, so submission continues only
                // on false.
                boolean error = ValidateForm();

                if (!error) {
                    // Read again on each submit: the login that onCreate started may have
                    // stored them since.
                    LoginToken = sharedpreferences.getString("LoginToken", "");
                    RandomNumber = sharedpreferences.getString("RandomNumber", "");
                    // The request is only enqueued here. Its callback runs on the main thread
                    // after this handler returns, so the progress dialog shown next is already up
                    // when cancelDialog is called.
                    GetChallenge(LoginToken);

                    showDialog();
                }
            }
        });

        // A stored account means edit mode: its profile is fetched and the dialog blocks input
        // until the response fills the form.
        if (account != null) {
            showDialog();
            Get_CompanyDetails();
        }

        // The preference flag is written before the prompt is shown, so the submit-button help
        // appears only on the first ever visit.
        boolean companyFormActivity = sharedpreferences.getBoolean("companyFormActivity_mttp", false);
        if (!companyFormActivity) {
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("companyFormActivity_mttp", true);
            editor.apply();

            showHelpPrompt();

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button, and returning true marks the event
        // handled.
        onBackPressed();

        return true;
    }

    public void showHelpPrompt() {
        // Show a prompt for the first time
        new MaterialTapTargetPrompt.Builder(AdminCompanyActivity.this)
                .setTarget(R.id.companyfrom_submit)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("مشخصات کلی کسب و کار")
                .setSecondaryText("برای درج مشخصات کلی کسب و کار ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن فیلد ستاره دار الزامی می باشد و مابقی فیلد ها رو می توانید خالی قرار دهید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();

    }

    /**
     * First step of every submit. A successful body is the server's challenge, which is hashed
     * together with RandomNumber and passed to SubmitForm. For example, a challenge "abc" and a
     * RandomNumber "123" give MD5 of "abc123". Every failure path dismisses the dialog.
     */
    public void GetChallenge(String Token) {

        APIService service = ServiceGenerator.createService(APIService.class);

        service.Challenge(Token)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        cancelDialog();

                        // An IOException means the request did not reach the server, so a retry
                        // dialog for "submit" is offered. Other throwables are shown with their
                        // message.
                        if (t instanceof IOException) {
                            NoConnectionAlertDialog("submit");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                        }

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.isSuccessful()) {
                            // A successful response with no body cannot be hashed, so the dialog
                            // is closed and an error with the HTTP code is shown.
                            if (response.body() != null) {
                                String challenge = response.body();
                                String challengeHash = Novin.MD5(challenge + RandomNumber);
                                SubmitForm(challengeHash);
                            } else {
                                cancelDialog();
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                            }
                        } else {
                            cancelDialog();
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                        }
                    }


                });

    }

    /**
     * Requires a non-null account, whose token identifies the profile. On success it fills every
     * form field and rebuilds the category and position objects from the returned IDs, so
     * validation passes without picking again.
     */
    private void Get_CompanyDetails() {

        APIService service = ServiceGenerator.createService(APIService.class);
        service.GetCompanyDetails(account.getToken())
                .enqueue(new Callback<CompanyDetails>() {
                    @Override
                    public void onFailure(Call<CompanyDetails> call, Throwable t) {
                        cancelDialog();
                        if (t instanceof IOException) {
                            NoConnectionAlertDialog("get");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                        }

                    }

                    @Override
                    public void onResponse(Call<CompanyDetails> call, Response<CompanyDetails> response) {
                        cancelDialog();
                        if (response.isSuccessful()) {
                            companyDetails = response.body();
                            if (companyDetails != null) {
                                // A returned profile switches to update mode. A successful
                                // response with an empty body switches to insert mode. A failed
                                // HTTP status leaves the mode as it was.
                                isInserted = false;

                                Novin.SelectValueSpinner(spinnerType, companyDetails.getType());
                                companyWebsite.setText(companyDetails.getWebsite());

                                companyAbstract.setText(companyDetails.getTitle());
                                // Longitude is parsed whenever latitude is non-null, so both must
                                // be numeric strings together.
                                if (companyDetails.getLatitude() != null) {
                                    _lat = Double.parseDouble(companyDetails.getLatitude());
                                    _long = Double.parseDouble(companyDetails.getLongitude());
                                }
                                companyAddress.setText(companyDetails.getAddress());
                                companyDescription.setText(companyDetails.getDescription());
                                companyEmail.setText(companyDetails.getEmail());
                                companyFax.setText(companyDetails.getFax());
                                companyMobile.setText(companyDetails.getMobile());
                                companyName.setText(companyDetails.getCompanyName());
                                companyZipcode.setText(companyDetails.getZipCode());
                                compnayTel.setText(companyDetails.getTel());
                                // These objects carry only the server IDs with a "-1" parent;
                                // titles are blank until the database lookups below.
                                mainCat = new CategoryList("", "maincategory", "-1", companyDetails.getMainCategoryID());
                                _cat = new CategoryList("", "category", "-1", companyDetails.getCategoryID());
                                province = new CategoryList("", "tbstate", "-1", companyDetails.getStateID());
                                city = new CategoryList("", "tbcounty", "-1", companyDetails.getCountyID());
                                industry = new CategoryList("", "industry", "-1", companyDetails.getIndustryID());

                                if (!TextUtils.isEmpty(companyDetails.getImageUrl())) {
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.ic_post_no_image)
                                            .error(R.drawable.ic_post_no_image)
                                            .priority(Priority.HIGH);
                                    btnImageUpload.setText(getResources().getString(R.string.change_image));
                                    // The stored image name is appended to the thumbnail base path
                                    // from resources. Placeholder and error drawables keep the
                                    // default image if loading fails.
                                    Glide.with(context)
                                            .load(context.getString(R.string.image_path_thumbnails) + companyDetails.getImageUrl())
                                            .apply(options)
                                            .into(imageView);
                                }


                                companyWebsite.setText(companyDetails.getWebsite());

                                MyDatabase myDatabase = new MyDatabase(context);
                                // This local shadows the field, so the field keeps the ID-only
                                // object built above while the lookup supplies the title shown in
                                // the category box.
                                CategoryList _cat = myDatabase.getItemByID(companyDetails.getCategoryID(), "category");
                                String positionAddress = "";
                                // Builds the position text level by level. A state ID of "-1"
                                // gives a fixed country label. Otherwise the province title is
                                // used, and a county of "-1" replaces it with a prefixed province
                                // label. With a county, " --> " and its title are appended, and an
                                // industry of "-1" replaces the whole text with a prefixed county
                                // label. Otherwise the industry title is appended. For example,
                                // state 5, county 12 and industry 30 give "P --> C --> I" using
                                // the three titles.
                                if (companyDetails.getStateID().equals("-1")) {
                                    positionAddress = " ایران";
                                } else {
                                    province = myDatabase.getItemByID(companyDetails.getStateID(), "tbstate");
                                    positionAddress += province.getTitle();
                                    if (companyDetails.getCountyID().equals("-1")) {
                                        positionAddress = " استان " + province.getTitle();
                                    } else {
                                        city = myDatabase.getItemByID(companyDetails.getCountyID(), "tbcounty");
                                        positionAddress += " --> " + city.getTitle();
                                        if (companyDetails.getIndustryID().equals("-1")) {
                                            positionAddress = " شهرستان " + city.getTitle();
                                        } else {
                                            industry = myDatabase.getItemByID(companyDetails.getIndustryID(), "industry");
                                            positionAddress += " --> " + industry.getTitle();
                                        }
                                    }
                                }
                                spinnerCategory.setText(_cat.getTitle());
                                spinnerPosition.setText(positionAddress);

                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                                isInserted = true;
                            }
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                        }
                        // Runs after every response, successful or not.
                        imagePath = "";


                    }

                });

    }

    /**
     * Builds one multipart request from the current form and picks. It needs mainCat, _cat,
     * province, city and industry to be non-null, which ValidateForm checks first, and it needs a
     * spinner choice above position 0.
     */
    private void SubmitForm(String Challenge) {

        String _name = companyName.getText().toString();
        String _abstract = companyAbstract.getText().toString();
        String _description = companyDescription.getText().toString();
        String _tel = compnayTel.getText().toString();
        String _fax = companyFax.getText().toString();
        String _address = companyAddress.getText().toString();
        String _mobile = companyMobile.getText().toString();
        String _zipcode = companyZipcode.getText().toString();
        String _email = companyEmail.getText().toString();
        String _website = companyWebsite.getText().toString();
        //============================================================================================
        APIService service = ServiceGenerator.createService(APIService.class);
        //============================================================================================
        MultipartBody.Part image = null;
        // compressedImage is set only by setImage, so the image part is present only when a new
        // picture was chosen since the last successful send.
        if (compressedImage != null) {
            RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
            image = MultipartBody.Part.createFormData("ImageUrl", compressedImage.getName(), filePart);
        }
        //============================================================================================
        RequestBody name = createPartFromString(_name);
        RequestBody abstrac = createPartFromString(_abstract);
        RequestBody description = createPartFromString(_description);
        // Spinner position minus one indexes ITEMS, so position 1 sends ITEMS[0].
        RequestBody type = createPartFromString(ITEMS[spinnerType.getSelectedItemPosition() - 1]);
        RequestBody tel = createPartFromString(_tel);
        RequestBody fax = createPartFromString(_fax);
        RequestBody address = createPartFromString(_address);
        RequestBody mobile = createPartFromString(_mobile);
        RequestBody zipcode = createPartFromString(_zipcode);
        RequestBody email = createPartFromString(_email);
        RequestBody website = createPartFromString(_website);
        // The messaging token is read only if its task has already completed successfully at this
        // moment; otherwise an empty string is sent as fingerPrint.
        Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
        String newToken = tokenTask.isSuccessful() ? tokenTask.getResult() : "";
        RequestBody fingerPrint = createPartFromString(newToken);
        RequestBody maincategoryID = createPartFromString(mainCat.getID());
        RequestBody categoryID = createPartFromString(_cat.getID());
        RequestBody stateID = createPartFromString(province.getID());
        RequestBody countyID = createPartFromString(city.getID());
        RequestBody industryID = createPartFromString(industry.getID());
        // String.valueOf on the -1 sentinel gives "-1.0", so an unpicked location reaches the
        // server as that text.
        RequestBody latitude = createPartFromString(String.valueOf(_lat));
        RequestBody longitude = createPartFromString(String.valueOf(_long));
        //============================================================================================
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("fingerPrint", fingerPrint);
        map.put("type", type);
        map.put("MainCategoryID", maincategoryID);
        map.put("Tel", tel);
        map.put("Description", description);
        map.put("Website", website);
        map.put("Fax", fax);
        map.put("CompanyName", name);
        map.put("ZipCode", zipcode);
        map.put("Email", email);
        map.put("StateID", stateID);
        map.put("CategoryID", categoryID);
        map.put("Address", address);
        map.put("IndustryID", industryID);
        map.put("Longitude", longitude);
        map.put("CountyID", countyID);
        map.put("Latitude", latitude);
        map.put("Mobile", mobile);
        map.put("Title", abstrac);

        // Insert mode authenticates with LoginToken, while update mode below uses the account's
        // own token. Both send the same hashed challenge, map and optional image.
        if (isInserted) {
            service.InsertCompany(LoginToken, Challenge, map, image)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            cancelDialog();

                            if (t instanceof IOException) {
                                NoConnectionAlertDialog("submit");
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                            }

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            cancelDialog();

                            if (response.isSuccessful()) {
                                String _response = response.body();
                                // A body longer than 5 characters is read as "id|token", for
                                // example "42|abcdef", giving ID 42 and token "abcdef". Shorter
                                // bodies are treated as status codes and turned into a message by
                                // Novin.GetResponseMessage.
                                if (_response.length() > 5) {
                                    account = new AccountList();
                                    // split takes a regular expression, so the pipe must be
                                    // escaped to split on the literal character.
                                    account.setToken(_response.split("\\|")[1]);
                                    account.setId(Integer.parseInt(_response.split("\\|")[0]));
                                    account.setTitle(_name);
                                    // The new account is appended to the stored account list and
                                    // also saved as the current "Account", so later opens of this
                                    // screen load it in edit mode.
                                    ArrayList<AccountList> arrayList = Novin.getDataFromSharedPreferences(context);
                                    arrayList.add(account);
                                    Novin.setDataFromSharedPreferences(context, arrayList);
                                    Gson gson = new Gson();
                                    String json = gson.toJson(account);
                                    SharedPreferences.Editor prefsEditor = context.getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                                    prefsEditor.putString("Account", json);
                                    prefsEditor.apply();
                                    // Switching to update mode here means a second submit in the
                                    // same session updates the new profile instead of inserting
                                    // another.
                                    isInserted = false;
                                    imagePath = "";
                                    compressedImage = null;
                                    Novin.DisplyMessage(context, "پیام سامانه", "کسب و کار شما با موفقیت ثبت شد و پس از تایید توسط مدیر اپلیکیشن نمایش داده خواهد شد.", true);
                                } else {
                                    Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                                }
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                            }

                        }

                    });

        } else {
            service.UpdateCompany(account.getToken(), Challenge, map, image)
                    .enqueue(new Callback<Integer>() {
                        @Override
                        public void onFailure(Call<Integer> call, Throwable t) {
                            cancelDialog();
                            if (t instanceof IOException) {
                                NoConnectionAlertDialog("submit");
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                            }

                        }

                        @Override
                        public void onResponse(Call<Integer> call, Response<Integer> response) {
                            cancelDialog();

                            if (response.isSuccessful()) {
                                // A body of 3 is treated as success. Any other value goes through
                                // Novin.GetResponseMessage for display.
                                if (response.body().equals(3)) {
                                    // Only when the name changed is the stored list rewritten.
                                    // Entries are matched by token, and every match gets the new
                                    // title.
                                    if (!account.getTitle().equals(_name)) {
                                        ArrayList<AccountList> arrayList = Novin.getDataFromSharedPreferences(context);
                                        for (int i = 0; i < arrayList.size(); i++) {
                                            if (arrayList.get(i).getToken().equals(account.getToken())) {
                                                AccountList storedAccount = arrayList.get(i);
                                                storedAccount.setTitle(_name);
                                                arrayList.set(i, storedAccount);

                                            }
                                        }

                                        Novin.setDataFromSharedPreferences(context, arrayList);
                                    }

                                    Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.updateMessage), true);
                                } else {

                                    Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                                }
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                            }
                            // Cleared after any update response, success or not, so a resend
                            // carries no image unless a new one is picked.
                            compressedImage = null;
                        }

                    });
        }

    }

    /**
     * Returns true to block submission. Checks run in form order and stop at the first failure, so
     * only that field gets an error mark and focus. The description is required last.
     */
    private boolean ValidateForm() {

        boolean error = false;
        View focusView = null;

        ValidationHelper validationHelper = new ValidationHelper();

        String _name = companyName.getText().toString();
        String _abstract = companyAbstract.getText().toString();
        String _description = companyDescription.getText().toString();
        String _tel = compnayTel.getText().toString();
        String _address = companyAddress.getText().toString();

        if (validationHelper.isNullOrEmpty(_name)) {
            focusView = companyName;
            companyName.setError("  لطفا نام کسب و کار یا برند خود را وارد نمایید.");
            error = true;
        } else if (!validationHelper.isValidSpinner(spinnerType)) {
            spinnerType.setError("لطفا نوع کسب و کار را انتخاب نمایید.");
            focusView = spinnerType;
            error = true;
        } else if (validationHelper.isNullOrEmpty(_abstract)) {
            focusView = companyAbstract;
            companyAbstract.setError("لطفا خلاصه فعالیت کسب وکار را وارد نمایید.");
            error = true;
        } else if (mainCat == null || _cat == null) {
            focusView = spinnerCategory;
            spinnerCategory.setError("لطفا دسته بندی کسب وکار خود را انتخاب نمایید.");
            error = true;
        } else if (province == null || city == null || industry == null) {
            focusView = spinnerPosition;
            spinnerPosition.setError("لطفا مکان کسب وکار خود را انتخاب نمایید.");
            error = true;
        } else if (validationHelper.isNullOrEmpty(_tel)) {
            focusView = compnayTel;
            compnayTel.setError("لطفا شماره تماس کسب وکار را وارد نمایید.");
            error = true;
        } else if (validationHelper.isNullOrEmpty(_address) || _address.equals(address)) {
            // the address that was only auto-filled from the selected position is not accepted
            focusView = companyAddress;
            companyAddress.setError("لطفا آدرس کسب وکار را وارد نمایید.");
            error = true;
        } else if (!validationHelper.isNullOrEmpty(_description)) {

            // All required fields passed; error is already false here, and the branch exists only
            // to separate this case from the final description failure.
            error = false;
        } else {
            focusView = companyDescription;
            companyDescription.setError("لطفا کسب و کار خود را در چند جمله توصیف نمایید.");
            error = true;
        }

        if (error) {

            // Every error branch above sets focusView, so it is non-null whenever error is true.
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
            return true;
        } else {
            // Inserts pass only when Novin.GetRequestTime returns true; otherwise a message is
            // shown and the submit is blocked. Updates skip this check.
            if (isInserted) {
                boolean _requestTime = Novin.GetRequestTime(context);
                if (_requestTime) {
                    return false;
                } else {
                    Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
                    return true;
                }
            } else {
                return false;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image results are decoded by ImagePicker and copied to a compressed cache file through
        // setImage. The input stream is obtained only to be closed.
        if (requestCode == REQUEST_CODE) {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (bitmap != null) {
                setImage(bitmap, "image.jpeg");
            }

            InputStream is = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 1 && requestCode == 1021) {

            if (data == null) {
                return;
            }

            // The -1 defaults keep the "no point chosen" sentinel if an extra is absent.
            _lat = data.getDoubleExtra("lat", -1);
            _long = data.getDoubleExtra("long", -1);


        } else if (resultCode == 1 && requestCode == 1000) {

            if (data == null) {
                return;
            }

            // level1 and level2 are the two picked category levels from the depth-2 picker started
            // for request 1000.
            mainCat = data.getParcelableExtra("level1");
            _cat = data.getParcelableExtra("level2");
            spinnerCategory.setText(mainCat.getTitle() + " --> " + _cat.getTitle());


        } else if (resultCode == 1 && requestCode == 2000) {

            if (data == null) {
                return;
            }

            province = data.getParcelableExtra("level1");
            city = data.getParcelableExtra("level2");
            industry = data.getParcelableExtra("level3");
            spinnerPosition.setText(province.getTitle() + " --> " + city.getTitle() + " --> " + industry.getTitle());
            // The address is pre-filled from the position only when the box is empty, and the text
            // is remembered in address so ValidateForm can reject it unchanged.
            if (companyAddress.getText().toString().equals("")) {
                address = province.getTitle() + " - " + city.getTitle() + " - " + industry.getTitle();
                companyAddress.setText(address);
            }
        }


    }

    /**
     * Wraps a plain string as a form-encoded body part. SubmitForm uses it for every text field.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Loads the picked bitmap through Glide, shows the result in the preview and re-encodes it as
     * JPEG at quality 90 into the cache directory under the given name. A new pick overwrites the
     * previous file, and compressedImage then points SubmitForm at it. Any failure is shown as a
     * message.
     */
    private void setImage(Bitmap orgBitmap, String imageFileName) {


        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        Glide.with(context)
                .asBitmap()
                .load(orgBitmap)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            imageView.setImageBitmap(resource);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                            byte[] byteArray = bytes.toByteArray();
                            compressedImage = new File(context.getCacheDir(), imageFileName);
                            FileOutputStream fos = new FileOutputStream(compressedImage);
                            fos.write(byteArray);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            Novin.DisplyMessage(context, "", e.getMessage(), true);
                        }
                    }
                });
    }

    private void showDialog() {

        // The null check keeps a single dialog while several requests overlap, and the finishing
        // check avoids showing a dialog on a closing screen.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void cancelDialog() {

        // Dismissing also resets the field to null, which lets the next showDialog create a fresh
        // dialog.
        if (progressDialog != null && (progressDialog.isShowing()) && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Offers a retry after a connection failure. "submit" repeats validation and the challenge
     * step, and "get" reloads the profile. Declining closes this screen.
     */
    public void NoConnectionAlertDialog(final String Action) {
        if (!isFinishing()) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.title);
            dialog.setMessage(R.string.message);
            dialog.setIcon(R.mipmap.applogo);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    if (Action.equals("submit")) {
                        boolean error = ValidateForm();
                        if (!error) {
                            GetChallenge(LoginToken);

                            showDialog();
                        }
                    }
                    if (Action.equals("get")) {
                        Get_CompanyDetails();
                    }

                }
            });

            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            dialog.show();

        }
    }

    /**
     * Request code 0 is passed to the permission screen.
     */
    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    /**
     * Without read-storage permission, only the permission screen is started, so the user must tap
     * again after granting it. Otherwise a gallery chooser is opened with request code 1010.
     */
    public void showImagePopup(View view) {

        if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_READ_STORAGE);
        } else {
            Intent intent = new Intent();
            //Image type
            intent.setType("image/*");
            //Action and set choose image not camera
            intent.setAction(Intent.ACTION_PICK);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.string_choose_image)), 1010);
        }
    }
}
