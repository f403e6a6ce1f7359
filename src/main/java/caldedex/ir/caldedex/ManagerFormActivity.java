/*
 * Screen for creating or editing one manager record and sending it to the server as a multipart
 * request. A tap on send validates the form, asks the server for a challenge code, hashes it with
 * the stored RandomNumber and only then submits. It calls update when managerID holds an existing
 * id and insert when it is -1. The manager list passed in by the caller is patched in place with
 * the server's reply and handed back as the activity result. A single ProgressDialog field is
 * shared by the request steps, and network failures open a retry dialog that resumes at the step
 * that failed.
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
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManagerFormActivity extends AppCompatActivity {
    Context context;
    EditText managerName, managerTel, managerDirector;
    TextView sendButton;
    ImageView imageView;
    /**
     * Read from preferences in onCreate and appended to each challenge code before hashing; when
     * it is empty, onCreate opens the login screen.
     */
    String RandomNumber = "";
    /**
     * JPEG written to the cache directory by setImage; while it is null the request carries no
     * file part, so an edit without a newly picked picture sends no image.
     */
    private File compressedImage = null;
    AccountList account = null;
    /**
     * -1 means a new manager. onCreate sets the id of the manager being edited, which makes
     * SubmitForm call UpdateManager and ValidateForm skip the request-time check.
     */
    int managerID = -1;
    /**
     * Last hashed challenge, kept so the retry dialog can resubmit with it without requesting a
     * new one.
     */
    String challenge = "";
    private static final String[] PERMISSIONS_READ_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    PermissionsChecker checker;
    Button btnImageUpload;
    /**
     * Managers list received from the caller and returned to it; SubmitForm puts new records at
     * index 0 and replaces edited ones by PersonID.
     */
    public ArrayList<ManagersList> list;
    String imagePath;

    /**
     * Clear edittext values
     */
    private void ClearEditText() {
        // Puts the form back into insert mode: the text, the picked image and managerID are all
        // reset, so the next send creates a new record.
        managerName.setText("");
        managerTel.setText("");
        managerDirector.setText("");
        compressedImage = null;
        managerID = -1;
        imageView.setImageResource(R.drawable.ic_post_no_image);
    }

    /**
     * Add or update manager
     */
    private void SubmitForm(String Challenge) {
        // When the send button has already opened the progress dialog this call does nothing,
        // because showDialog only builds one while the field is null.
        showDialog();
        managerName.setError(null);
        // Without a token no request is built and the login screen opens instead.
        if (!TextUtils.isEmpty(account.getToken())) {
            APIService client = ServiceGenerator.createService(APIService.class);
            MultipartBody.Part body = null;
            // The file part is added only after an image was picked. It is sent under the name
            // uploaded_file with the cache file's name, which onActivityResult always sets to
            // image.jpeg.
            if (compressedImage != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
                body = MultipartBody.Part.createFormData("uploaded_file", compressedImage.getName(), requestFile);
            }
            RequestBody personName = createPartFromString(managerName.getText().toString());
            // Description is always sent empty and Priority as the fixed string 44.
            RequestBody aboutPerson = createPartFromString("");
            RequestBody priority = createPartFromString("44");
            RequestBody Tel = createPartFromString(managerTel.getText().toString());
            RequestBody typeOfPerson = createPartFromString(managerDirector.getText().toString());
            // getToken starts an asynchronous task. Its result is used only if the task has
            // already completed successfully at this point; otherwise fingerPrint is sent as an
            // empty string.
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            RequestBody fingerPrint = createPartFromString(tokenTask.isSuccessful() ? tokenTask.getResult() : "");

            //create list of values to call retrofit service
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("fingerPrint", fingerPrint);
            map.put("Description", aboutPerson);
            map.put("PersonName", personName);
            map.put("TypeOfPerson", typeOfPerson);
            map.put("Priority", priority);
            map.put("Tel", Tel);
            Call<ManagersList> call = null;
            // Update versus insert rests only on managerID; both calls carry the account token and
            // the hashed challenge.
            if (managerID != -1)
                call = client.UpdateManager(account.getToken(), Challenge, map, body, managerID);
            else
                call = client.InsertManager(account.getToken(), Challenge, map, body);
            //Send request
            call.enqueue(new Callback<ManagersList>() {
                @Override
                public void onResponse(Call<ManagersList> call, Response<ManagersList> response) {
                    cancelDialog();

                    if (response.isSuccessful()) {
                        ManagersList responseBody = response.body();
                        if (responseBody != null) {
                            // For an update, every list entry whose PersonID parses to managerID
                            // is replaced with the server's copy. PersonID values must be numeric,
                            // or parseInt throws.
                            if (managerID != -1) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (Integer.parseInt(list.get(i).getPersonID()) == managerID)
                                        list.set(i, responseBody);

                                }
                                ShowAlertDialog("update");
                            } else {

                                // New managers go to the top of the list.
                                list.add(0, responseBody);
                                ShowAlertDialog("insert");
                            }

                            // Clearing runs after the dialog is shown and sets managerID back to
                            // -1, so the next send inserts.
                            ClearEditText();
                        } else {
                            // A successful status with an empty body shows an error with the HTTP
                            // code and leaves the form as it was.
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\n" + "کد خطا :" + response.code(), true);
                        }


                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                    }
                }

                @Override
                public void onFailure(Call<ManagersList> call, Throwable t) {
                    cancelDialog();

                    // IOException covers connection problems and timeouts. These get a retry
                    // dialog that repeats only the submit step with the stored challenge, while
                    // other failures show their message.
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }
            });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Check edittext validation
     *
     * @return true if the form must not be sent
     */
    private boolean ValidateForm() {
        ValidationHelper validator = new ValidationHelper();
        boolean cancel = false;
        View focusView = null;

        //Validate name
        // Only the name and position are required, and the position is checked only when the name
        // passes. At most one field gets an error and focus.
        if (validator.isNullOrEmpty(managerName.getText().toString())) {
            managerName.setError("لطفا نام مدیر را وارد نمایید.");
            focusView = managerName;
            cancel = true;
        }
        //Validate position
        else if (TextUtils.isEmpty(managerDirector.getText())) {
            managerDirector.setError("لطفا سمت مدیر را وارد نمایید.");
            focusView = managerDirector;
            cancel = true;
        }

        if (cancel) {
            // focusView cannot be null here, because cancel is only set together with it.
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else if (!(managerID != -1) && !Novin.GetRequestTime(context)) {
            Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
            cancel = true;
        }
        return cancel;
    }

    /**
     * Request a challenge code and submit the form with it
     *
     * @param Token
     */
    public void GetChallenge(String Token) {
        // First step of sending. The server returns a challenge string, and the value submitted is
        // the MD5 of that string followed by RandomNumber. The same challenge with a different
        // RandomNumber therefore yields a different hash.
        final APIService apiService = ServiceGenerator.createService(APIService.class);
        Call<String> call = apiService.Challenge(Token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Challenge code received
                        String challengeCode = response.body();
                        // The hash is stored in the field before SubmitForm runs, so a later retry
                        // of the submit step reuses it.
                        challenge = Novin.MD5(challengeCode + RandomNumber);
                        //Submit Form
                        SubmitForm(challenge);
                    } else {
                        // Each failing branch closes the progress dialog itself, since SubmitForm
                        // is never reached to close it.
                        cancelDialog();
                        Novin.DisplyMessage(
                                context,
                                "خطا",
                                getResources().getString(R.string.message_error3) + "\n" + "کد خطا :" + response.code(),
                                true);
                    }
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    // Retrying from this dialog calls GetChallenge again with the current account
                    // token.
                    NoConnectionAlertDialog("challenge");
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
            }
        });
    }

    /**
     * Shared by GetChallenge and SubmitForm; null means no dialog is open.
     */
    ProgressDialog progressDialog = null;

    /**
     * Dismiss progress dialog
     */
    private void cancelDialog() {
        // The field is reset only when a dialog was showing and the activity is not finishing, so
        // showDialog can build a fresh one for the next request.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Network connection error message with retry
     *
     * @param Action
     */
    public void NoConnectionAlertDialog(final String Action) {
        // Skipped while the activity is finishing, so no window is shown on a closing screen.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Action selects the step to repeat: submit reuses the stored
                            // challenge and challenge fetches a new one. Any other value only
                            // closes the dialog. A challenge retry shows no progress dialog until
                            // SubmitForm opens one.
                            if (Action.equals("submit"))
                                SubmitForm(challenge);
                            if (Action.equals("challenge"))
                                GetChallenge(account.getToken());


                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining the retry closes the screen without setting a result.
                            finish();
                        }
                    });

            builder.show();

        }
    }

    /**
     * Show progress dialog
     */
    private void showDialog() {

        // The null check keeps one dialog per request even though both the send button and
        // SubmitForm call this. The dialog cannot be dismissed by the user.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Create form properties
     *
     * @param descriptor
     * @return
     */
    private RequestBody createPartFromString(String descriptor) {
        // Each plain text field becomes a part typed multipart/form-data that holds the string
        // unchanged.
        return RequestBody.create(okhttp3.MultipartBody.FORM, descriptor);
    }

    /**
     * Set image to imageview and store it for sending based on Glide
     *
     * @param image
     * @param imageName
     */
    private void setImage(Bitmap image, final String imageName) {
        // Glide loads the picked bitmap. On success it is shown, compressed to JPEG at quality 90
        // and written to the cache directory under imageName, replacing any earlier file with that
        // name, and compressedImage then points at it for SubmitForm.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        Glide.with(context).asBitmap().load(image).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                try {
                    imageView.setImageBitmap(resource);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    resource.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    byte[] byteArray = stream.toByteArray();
                    compressedImage = new File(context.getCacheDir(), imageName);
                    // try-with-resources closes the stream even when write throws; the catch below
                    // then shows the exception message.
                    try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                        fos.write(byteArray);
                        fos.flush();
                    }
                } catch (Exception e) {
                    Novin.DisplyMessage(context, "", e.getMessage(), true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap thumbnailImage;
        // ImagePicker decides from requestCode and resultCode whether this result is a picked
        // image. A null result means nothing usable, and the form keeps its current picture.
        thumbnailImage = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);


        if (thumbnailImage != null)
            setImage(thumbnailImage, "image.jpeg");


        // The stream is only opened to be closed here; the picture used is the bitmap above.
        InputStream photoStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);

        if (photoStream != null)
            try {
                photoStream.close();
            } catch (IOException ignored) {
            }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The list goes back with result code 1 only when it exists and has entries. Otherwise the
        // default back behaviour runs and no result is set.
        if (list != null) {
            if (list.size() > 0) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("list", list);
                // When this activity is hosted in a parent, the result is set on the parent
                // instead.
                if (getParent() == null) {
                    setResult(1, returnIntent);
                } else {
                    getParent().setResult(1, returnIntent);
                }
                finish();
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        managerDirector = findViewById(R.id.managerform_director);
        managerName = findViewById(R.id.managerform_name);
        managerTel = findViewById(R.id.managerform_tel);
        // Set once here, before either pick listener can run.
        ImagePicker.setMinQuality(800, 800);
        context = this;
        sendButton = findViewById(R.id.managerfrom_submit);
        btnImageUpload = findViewById(R.id.managerform_btnUpload);
        imageView = findViewById(R.id.managerform_image);
        checker = new PermissionsChecker(ManagerFormActivity.this);
        imageView.setImageResource(R.drawable.ic_post_no_image);
        // The account is stored as JSON under Account; a missing or empty entry leaves account
        // null.
        SharedPreferences preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String accountJson = preferences.getString("Account", "");
        if (!accountJson.equals("")) {
            account = gson.fromJson(accountJson, AccountList.class);
        }
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ManagerFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ManagerFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });
        //sharedPreferences
        RandomNumber = preferences.getString("RandomNumber", "");
        // Missing login data opens the login screen, but this activity stays underneath, so the
        // send button checks account again.
        if (account == null || TextUtils.isEmpty(RandomNumber))
            startActivity(new Intent(this, LoginActivity.class));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account == null) {
                    startActivity(new Intent(ManagerFormActivity.this, LoginActivity.class));
                    return;
                }
                boolean cancel = ValidateForm();
                if (!cancel) {
                    // The challenge request starts before showDialog, but Retrofit delivers its
                    // callback on the main thread after this handler returns, so the dialog is
                    // already up by then.
                    GetChallenge(account.getToken());
                    showDialog();
                }
            }
        });
        //Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // list stays null when the caller sends none, and then onBackPressed returns nothing.
        if (intent.hasExtra("list")) {

            list = intent.getParcelableArrayListExtra("list");
        }
        // A manager extra switches the form to edit mode: the fields are filled, an existing image
        // is shown from the thumbnail path, and managerID takes the parsed PersonID. The old image
        // is only displayed, and compressedImage stays null unless a new one is picked.
        if (intent.hasExtra("manager")) {
            ManagersList managersList = bundle.getParcelable("manager");
            if (managersList != null) {
                managerName.setText(managersList.getPersonName());
                managerTel.setText(managersList.getTel());
                managerDirector.setText(managersList.getTypeOfPerson());
                if (!TextUtils.isEmpty(managersList.getImageUrl())) {
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_post_no_image).error(R.drawable.ic_post_no_image).priority(Priority.HIGH);
                    btnImageUpload.setText(getResources().getString(R.string.change_image));
                    Glide.with(context).load(context.getString(R.string.image_path_thumbnails) + managersList.getImageUrl()).apply(requestOptions).into(imageView);
                }
                managerID = Integer.parseInt(managersList.getPersonID());
            }
        }

        //Show the help prompt only the first time this screen is opened
        boolean mttp_managerFormActivity = preferences.getBoolean("managerFormActivity_mttp", false);
        if (!mttp_managerFormActivity) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("managerFormActivity_mttp", true);
            editor.apply();
            showHelpPrompt();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up navigation takes the same path as back, so the list is returned either way.
        onBackPressed();

        return true;
    }

    public void showHelpPrompt() {
        // Highlights the send button with a rectangular prompt and captures touches outside the
        // prompt while it shows.
        MaterialTapTargetPrompt.Builder tapTargetPromptBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.managerfrom_submit)
                .setPrimaryText("افزودن مدیر جدید")
                .setCaptureTouchEventOutsidePrompt(true)
                .setSecondaryText("برای ثبت مدیر جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن فیلد نام و سمت الزامی می باشد و مابقی فیلد ها رو می توانید خالی قرار دهید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal());
        tapTargetPromptBuilder.show();
    }

    public void showImagePopup(View view) {
        // Without read permission the permissions screen is opened with 0 and the picker is not
        // started; otherwise the system chooser opens with request code 1010.
        if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_READ_STORAGE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.string_choose_image)), 1010);
        }
    }

    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    /**
     * action comes from SubmitForm as insert or update. Only insert picks insertMessage; any other
     * value shows updateMessage.
     */
    public void ShowAlertDialog(final String action) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (action.equals("insert"))
                builder.setMessage(R.string.insertMessage);
            else
                builder.setMessage(R.string.updateMessage);
            builder.setCancelable(false);
            builder.setPositiveButton("درج مدیر جدید",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // ClearEditText has already emptied the form; this keeps insert mode
                            // for the next entry.
                            managerID = -1;
                            imagePath = "";


                        }
                    });
            builder.setNegativeButton("مشاهده لیست مدیران",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Returns the patched list and the action with result code 1, then
                            // closes the screen. The intent names AdminManagerListActivity but is
                            // only used here as result data.
                            Intent returnIntent = new Intent(context, AdminManagerListActivity.class);
                            returnIntent.putExtra("list", list);
                            returnIntent.putExtra("action", action);
                            if (getParent() == null) {
                                setResult(1, returnIntent);
                            } else {
                                getParent().setResult(1, returnIntent);
                            }
                            finish();

                        }
                    });

            builder.show();

        }
    }
}
