/*
 * Runs a form for creating or editing a product: the user picks a subcategory, enters a name,
 * description, price type and price, picks an image, and chooses values for the attributes the
 * server returns for that subcategory. When opened with a "product" extra, it pre-fills that
 * product and later sends an update; otherwise it asks the server for the account's category ID
 * and sends an insert. The send button runs ValidateForm, then GetChallenge, which passes a hashed
 * challenge to SubmitForm; SubmitForm posts a multipart request and adds or replaces the returned
 * product in list. Fields carry the shared state: productID decides insert versus update,
 * attSelectd and AttributeEditText hold the attribute choices, and every request reuses one
 * progressDialog.
 */
package caldedex.ir.caldedex;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Every server call reads the token from account, which onCreate loads from SharedPreferences
 * before any request is started.
 */
public class ProductFormActivity extends AppCompatActivity {


    /**
     * Holds one read-only field per attribute group, and each attribute response rebuilds it; it
     * stays null until the first response arrives, and ValidateForm treats null as an unfinished
     * form.
     */
    List<EditText> AttributeEditText;
    /**
     * Holds the category ID returned by the server in GetCategoryID; it is used to load that
     * category's subcategories from MyDatabase.
     */
    int categoryID;
    Button btnImageUpload;

    ImageView imageView;


    TextInputLayout priceLayout;
    /**
     * spinnerCategory lists subcategories loaded from MyDatabase; spinnerPrice lists the ITEMS
     * labels, and its selected position decides whether the price field is shown and what Price
     * part SubmitForm sends.
     */
    RtlMaterialSpinner spinnerCategory, spinnerPrice;

    TextView sendButton;

    /**
     * Holds every attribute value currently chosen, across all attribute groups. It starts with
     * the values the server flags as selected, the multi-choice dialogs change it, and SubmitForm
     * sends each entry as its own part.
     */
    List<AttributeValue> attSelectd;

    /**
     * Holds the three labels shown in spinnerPrice, in adapter order.
     */
    public static final String[] ITEMS = new String[]{"وارد کردن قیمت", "مجانی", "تماس بگیرید"};
    private static final String[] PERMISSIONS = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
    Context context;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<CategoryList> adapterPosition;
    EditText productName, productDescription, productPrice;
    List<CategoryList> subCategoryList;
    CategoryList subCategory = null;
    AccountList account = null;
    public ArrayList<ProductsList> list;
    /**
     * A productID of -1 marks a new product. The "product" extra sets it to that product's ID, and
     * ClearEditText resets it to -1 after each successful submit, so the next submission is an
     * insert.
     */
    int productID = -1, subCategoryID;
    /**
     * One progress dialog shared by showDialog, DisplayLoading, cancelDialog and RemoveLoading;
     * null means none is showing, so a second request started while one runs reuses the open
     * dialog instead of stacking another.
     */
    ProgressDialog progressDialog = null;
    LinearLayout attributeLayout = null;
    /**
     * Points to the JPEG that setImage wrote in the cache directory; SubmitForm uploads it when it
     * is non-null, and ClearEditText sets it back to null.
     */
    private File compressedImage = null;
    /**
     * Read from the "RandomNumber" preference in onCreate and appended to the server challenge
     * before hashing in GetChallenge.
     */
    String RandomNumber = "";

    /**
     * Stays false until onUserInteraction first fires; the edit-mode category listener ignores
     * selection events while it is false.
     */
    boolean isFirst = false;


    /**
     * Fetches the attribute values for a subcategory and builds one tappable field per attribute
     * in attributeLayout. Passing a real productID, rather than -1, lets the response flag that
     * product's chosen values, and those flagged values pre-fill attSelectd and the field texts.
     * The progress dialog is shown here and dismissed by either callback.
     */
    private void Get_CategoryAtt(final Context context, int categoryID, int itemID, int productID) {
        APIService productService = ServiceGenerator.createService(APIService.class);
        DisplayLoading();
        Call<List<AttributeValue>> call = productService.GetCategoryAtt(account.getToken(), categoryID, itemID, productID);
        call.enqueue(new Callback<List<AttributeValue>>() {
            @Override
            public void onResponse(final Call<List<AttributeValue>> call, final Response<List<AttributeValue>> response) {
                RemoveLoading();
                if (response.isSuccessful()) {
                    // Each response fully replaces AttributeEditText and attSelectd, so choices
                    // made for an earlier subcategory do not carry over.
                    List<AttributeValue> list = response.body();
                    AttributeEditText = new ArrayList<>();
                    attSelectd = new ArrayList<>();
                    List<AttributeValue> selectedValues = new ArrayList<>();
                    // Groups values by attribute. Fields are added in HashMap iteration order,
                    // which need not match the order of the response.
                    Map<String, List<AttributeValue>> map = new HashMap<String, List<AttributeValue>>();
                    String text = "";
                    for (AttributeValue value : list) {
                        // For example, a value with attribute ID 5 and attribute name Color is
                        // filed under key "5_Color", together with every other value of that
                        // attribute.
                        String key = value.getAttributeID() + "_" + value.getAttributeName();
                        // Values the server flags as selected are collected first, so the pre-fill
                        // pass below can find them for every group.
                        if (value.getSelected()) {
                            attSelectd.add(value);
                        }
                        if (map.containsKey(key)) {
                            map.get(key).add(value);
                        } else {
                            List<AttributeValue> valueList = new ArrayList<>();
                            valueList.add(value);
                            map.put(key, valueList);
                        }
                    }

                    // Each entry produces one TextInputLayout wrapping a read-only EditText; a tap
                    // on the EditText opens a multi-choice dialog of that attribute's values.
                    for (Map.Entry<String, List<AttributeValue>> entry : map.entrySet()) {
                        TextInputLayout textInputLayout = new TextInputLayout(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 18, 0, 18);
                        textInputLayout.setLayoutParams(params);

                        EditText spinnerAttribute = new EditText(context);
                        spinnerAttribute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
                        // Making the field non-focusable means a tap runs the click listener and
                        // opens the dialog instead of the keyboard.
                        spinnerAttribute.setFocusable(false);
                        // The key is split on "_": part 0 becomes the view ID, which is parsed as
                        // an integer, and part 1 becomes the hint. For "5_Color", the ID is 5 and
                        // the hint is Color.
                        spinnerAttribute.setId(Integer.parseInt(entry.getKey().split("_")[0]));
                        spinnerAttribute.setHint(entry.getKey().split("_")[1]);
                        // Pre-fills the field with this group's selected values, joined by " , ".
                        // For example, Red and Blue give "Red , Blue".
                        if (attSelectd.size() > 0) {
                            for (int i = 0; i < attSelectd.size(); i++) {
                                if (attSelectd.get(i).getAttributeID().equals(entry.getKey().split("_")[0])) {
                                    selectedValues.add(attSelectd.get(i));
                                }
                            }
                            for (int i = 0; i < selectedValues.size(); i++) {
                                if (i != selectedValues.size() - 1) {
                                    text = text + selectedValues.get(i).getValueName() + " , ";
                                } else {
                                    text = text + selectedValues.get(i).getValueName();
                                }
                            }
                            spinnerAttribute.setText(text);
                            selectedValues.clear();
                        }
                        // These arrays belong to this group and are refilled each time its dialog
                        // opens.
                        List<AttributeValue> av = entry.getValue();
                        String[] attribute = new String[av.size()];
                        boolean[] checkedattribute = new boolean[av.size()];
                        spinnerAttribute.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Skips the dialog if the activity is finishing,
                                                                    // because showing a dialog for a closing activity
                                                                    // would fail.
                                                                    if (!isFinishing()) {
                                                                        Novin.hideSoftKeyboard(context);
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductFormActivity.this);

                                                                        // The checked state is rebuilt from attSelectd each
                                                                        // time the dialog opens, by matching value IDs, so
                                                                        // the boxes reflect what is currently stored.
                                                                        for (int i = 0; i < av.size(); i++) {
                                                                            attribute[i] = av.get(i).getValueName();
                                                                            checkedattribute[i] = false;
                                                                            for (int j = 0; j < attSelectd.size(); j++) {
                                                                                if (attSelectd.get(j).getValueID().equals(av.get(i).getValueID())) {
                                                                                    checkedattribute[i] = true;
                                                                                }
                                                                            }
                                                                        }
                                                                        builder.setMultiChoiceItems(attribute, checkedattribute, new DialogInterface.OnMultiChoiceClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                                                                                // Each toggle updates attSelectd right away. The
                                                                                // positive button only refreshes the field's text;
                                                                                // cancelling the dialog leaves the toggled changes
                                                                                // in place.
                                                                                if (isChecked) {
                                                                                    attSelectd.add(av.get(which));
                                                                                } else {
                                                                                    attSelectd.remove(av.get(which));
                                                                                }

                                                                            }
                                                                        });
                                                                        builder.setCancelable(true);
                                                                        builder.setTitle(entry.getKey().split("_")[1]);
                                                                        builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Rebuilds the field text from attSelectd, keeping
                                                                                // only values whose attribute ID matches this
                                                                                // group's key. selectedValues is shared with the
                                                                                // builder loop, so it is cleared first.
                                                                                selectedValues.clear();
                                                                                for (int i = 0; i < attSelectd.size(); i++) {
                                                                                    if (attSelectd.get(i).getAttributeID().equals(entry.getKey().split("_")[0])) {
                                                                                        selectedValues.add(attSelectd.get(i));
                                                                                    }
                                                                                }
                                                                                String selectedText = "";

                                                                                for (int i = 0; i < selectedValues.size(); i++) {
                                                                                    if (i != selectedValues.size() - 1) {
                                                                                        selectedText = selectedText + selectedValues.get(i).getValueName() + " , ";
                                                                                    } else {
                                                                                        selectedText = selectedText + selectedValues.get(i).getValueName();
                                                                                    }
                                                                                }
                                                                                if (selectedText != "") {
                                                                                    // A non-empty choice removes the "must not be empty"
                                                                                    // error that ValidateForm may have set on this
                                                                                    // field.
                                                                                    spinnerAttribute.setError(null);
                                                                                    spinnerAttribute.clearFocus();
                                                                                }
                                                                                spinnerAttribute.setText(selectedText);
                                                                            }
                                                                        });
                                                                        AlertDialog dialog = builder.create();
                                                                        dialog.show();

                                                                    }
                                                                }
                                                            }
                        );
                        // The field goes both into the layout, to be shown, and into
                        // AttributeEditText, so that ValidateForm checks it.
                        textInputLayout.addView(spinnerAttribute);
                        attributeLayout.addView(textInputLayout);
                        AttributeEditText.add(spinnerAttribute);


                        // text and selectedValues are shared across loop iterations, so both are reset
                        // before the next attribute's field is built.
                        text = "";
                    }
                } else {
                    // A non-success HTTP response builds no fields and shows the status code in an
                    // error message.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);

                }
            }

            @Override
            public void onFailure(Call<List<AttributeValue>> call, Throwable t) {
                // An IOException, which means a network failure, offers a retry through
                // NoConnectionAlertDialog with "attribute"; any other failure shows its message.
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("attribute");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });

    }


    /**
     * Resets the name, description, price, image and productID after a successful submit. The
     * selected subcategory, the attribute fields and attSelectd are left as they are.
     */
    private void ClearEditText() {
        productName.setText("");
        productDescription.setText("");
        productPrice.setText("");
        productID = -1;
        compressedImage = null;
        imageView.setImageResource(R.drawable.ic_post_no_image);


    }

    /**
     * Builds and sends the multipart insert or update request; challenge is the hash produced in
     * GetChallenge. It needs subCategory to be set, and it reads attSelectd for the attribute
     * parts. The progress dialog is usually already open from GetChallenge, so showDialog here
     * does nothing.
     */
    private void SubmitForm(final String challenge) {
        showDialog();
        productName.setError(null);
        String name = productName.getText().toString();
        // uploadFile stays null when no image was picked, and the request is sent without a file
        // part.
        MultipartBody.Part uploadFile = null;


        String dump = "";
        // With an empty token, nothing is sent and the login screen is opened instead.
        if (!TextUtils.isEmpty(account.getToken())) {

            APIService serviceAPI = ServiceGenerator.createService(APIService.class);
            if (compressedImage != null) {
                // Uploads the cached JPEG under the form field "uploaded_file", keeping the file's
                // own name.
                RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
                uploadFile = MultipartBody.Part.createFormData("uploaded_file", compressedImage.getName(), filePart);
            }
            RequestBody ProductName = createPartFromString(productName.getText().toString());
            RequestBody Description = createPartFromString(productDescription.getText().toString());
            // Priority is sent as the fixed text "44" on every request.
            RequestBody Priority = createPartFromString("44");
            RequestBody Price = null;
            // The Price part depends on spinnerPrice's position: position 1 sends the typed price,
            // positions 2 and 3 send fixed text, and any other position sends an empty string.
            int position = spinnerPrice.getSelectedItemPosition();
            switch (position) {
                default:
                    Price = createPartFromString("");
                    break;
                case 1:
                    Price = createPartFromString(productPrice.getText().toString());
                    break;
                case 2:
                    Price = createPartFromString("مجانی");
                    break;
                case 3:
                    Price = createPartFromString("تماس بگیرید");
                    break;
            }
            RequestBody SubCategoryID = createPartFromString(subCategory.getID());
            RequestBody IsSpecial = createPartFromString("false");
            RequestBody IsEnable = createPartFromString("true");
            // getToken only starts an asynchronous task, so a token is sent only if that task has
            // already completed at this point; otherwise fingerPrint is an empty string.
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            RequestBody fingerPrint = createPartFromString(tokenTask.isSuccessful() ? tokenTask.getResult() : "");
            Map<String, RequestBody> map = new HashMap<>();
            map.put("fingerPrint", fingerPrint);
            map.put("ProductName", ProductName);
            map.put("Description", Description);
            map.put("Priority", Priority);
            map.put("Price", Price);
            map.put("SubCategoryID", SubCategoryID);
            map.put("IsSpecial", IsSpecial);
            map.put("IsEnable", IsEnable);
            // Each selected value becomes its own part, named "dropdown-0", "dropdown-1" and so
            // on, in the form attributeID,attributeName,valueID,valueName. For example, the first
            // entry could be sent as "5,Color,12,Red".
            for (int i = 0; i < attSelectd.size(); i++) {
                dump = dump + attSelectd.get(i).getAttributeID() + "," + attSelectd.get(i).getAttributeName() + "," + attSelectd.get(i).getValueID() + "," + attSelectd.get(i).getValueName() + "|";
                RequestBody att = createPartFromString(attSelectd.get(i).getAttributeID() + "," + attSelectd.get(i).getAttributeName() + "," + attSelectd.get(i).getValueID() + "," + attSelectd.get(i).getValueName());
                map.put("dropdown-" + String.valueOf(i), att);
            }

            // A productID other than -1 means the form was opened for an existing product, so that
            // product ID is sent to UpdateProduct; otherwise InsertProduct is called.
            Call<ProductsList> call = productID != -1 ? serviceAPI.UpdateProduct(account.getToken(),challenge, map, uploadFile, productID) : serviceAPI.InsertProduct(account.getToken(),challenge, map, uploadFile);

            call.enqueue(new Callback<ProductsList>() {
                @Override
                public void onResponse(final Call<ProductsList> call, final Response<ProductsList> response) {

                    cancelDialog();
                    ProductsList newProduct = response.body();
                    // Success is judged by a non-null body, not by the status code; without a
                    // body, an error message with the code is shown.
                    if (newProduct != null) {


                        // On update, every list entry whose ID equals productID is replaced by the
                        // returned product, so the caller receives the edited version.
                        if (productID != -1) {
                            for (int i = 0; i < list.size(); i++) {
                                if (Integer.parseInt(list.get(i).getProductID()) == productID) {
                                    list.set(i, newProduct);

                                }
                            }
                            ShowAlertDialog("update");


                        } else {
                            // On insert, the new product goes to the front of list; list is
                            // created here if the activity was opened without one.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(0, newProduct);
                            ShowAlertDialog("insert");

                        }


                        // Clearing after success resets productID to -1, so a second submit from
                        // this screen creates a new product.
                        ClearEditText();
                    } else {
                        Novin.DisplyMessage(context, "خطا1", getResources().getString(R.string.message_error) + "\nکد خطا :" + response.code(), true);
                    }

                }


                @Override
                public void onFailure(Call<ProductsList> call, Throwable t) {
                    cancelDialog();
                    // An IOException offers a retry through NoConnectionAlertDialog with "submit",
                    // which starts again from GetChallenge and so obtains a new challenge.
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {

                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                    }

                }
            });
        } else {
            // This branch is reached when the stored account has an empty token.
            startActivity(new Intent(ProductFormActivity.this, LoginActivity.class));
        }
    }


    /**
     * Returns true when the form must not be sent. Checks run in order: subcategory, name, price
     * type, typed price when position 1 is chosen, then the attribute fields. The first failing
     * check among the first four stops the chain.
     */
    private boolean ValidateForm() {
        boolean cancel = false;
        View focusView = null;
        ValidationHelper vh = new ValidationHelper();
        String name;

        name = productName.getText().toString();
        if (!vh.isValidSpinner(spinnerCategory)) {
            spinnerCategory.setError("لطفا نوع محصول / خدمت را انتخاب نمایید.");
            focusView = spinnerCategory;
            cancel = true;
        } else if (TextUtils.isEmpty(name)) {
            productName.setError(getString(R.string.error_field_required));
            focusView = productName;
            cancel = true;
        } else if (!vh.isValidSpinner(spinnerPrice)) {
            spinnerPrice.setError("لطفا نوع قیمت را انتخاب نمایید.");
            focusView = spinnerPrice;
            cancel = true;
        } else if (spinnerPrice.getSelectedItemPosition() == 1 && TextUtils.isEmpty(productPrice.getText().toString())) {
            productPrice.setError(getString(R.string.error_field_required));
            focusView = productPrice;
            cancel = true;
        } else if (AttributeEditText == null) {
            focusView = spinnerCategory;
            cancel = true;
        } else {
            // Every empty attribute field is marked, not only the first one; focus ends on the
            // last empty field found.
            for (int i = 0; i < AttributeEditText.size(); i++) {
                if (TextUtils.isEmpty(AttributeEditText.get(i).getText())) {
                    AttributeEditText.get(i).setError("این فیلد نباید خالی باشد.");
                    focusView = AttributeEditText.get(i);
                    cancel = true;
                }
            }

        }


        // Any failure moves focus to the offending view and shows one general message asking that
        // all fields be filled.
        if (cancel) {
            focusView.requestFocus();

            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else if (productID == -1) {
            if (!Novin.GetRequestTime(context)) {
                cancel = true;
                Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
            }
        }
        return cancel;
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isFirst = true;
    }

    /**
     * Dismisses and clears the shared progress dialog, so the next showDialog or DisplayLoading
     * creates a new one. It does nothing if no dialog is showing or the activity is finishing.
     */
    private void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Wraps a string as a form-data body, so each text field is sent as its own multipart part.
     */
    private RequestBody createPartFromString(String value) {
        return RequestBody.create(
                MultipartBody.FORM, value
        );
    }

    /**
     * Shows the picked bitmap and writes it as a JPEG to the cache directory under the given name,
     * which gives SubmitForm the file to upload. Glide delivers the bitmap asynchronously, so
     * compressedImage is set only when onResourceReady runs.
     */
    private void setImage(Bitmap bitmap, final String name) {
        final RequestOptions requestOptions = new RequestOptions().
                placeholder(R.drawable.ic_post_no_image).
                error(R.drawable.ic_post_no_image).priority(Priority.HIGH);

        Glide.with(context)
                .asBitmap()
                .load(bitmap)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        try
                        {
                            imageView.setImageBitmap(resource);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // Re-encodes as JPEG at quality 90, whatever format the picked image
                            // had.
                            resource.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                            byte[] bitmapdata = bytes.toByteArray();

                            //write the bytes in file
                            compressedImage = new File(context.getCacheDir(), name);
                            // The file is created from context.getCacheDir() and name;
                            // onActivityResult passes "image.jpeg" each time, so a new pick
                            // overwrites the previous file.
                            FileOutputStream fos = new FileOutputStream(compressedImage);
                            fos.write(bitmapdata);
                            fos.flush();
                            fos.close();
                        }catch (Exception e){
                            // A write or encode failure shows the exception message and sends no
                            // image.
                            Novin.DisplyMessage(context, "", e.getMessage(), true);

                        }



                    }
                });


    }

    /**
     * Opens the shared non-cancelable progress dialog only when none exists and the activity is
     * not finishing; if one is already open, it is left as it is.
     */
    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(ProductFormActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Works like showDialog but does not check isFinishing; it is used by the category and
     * attribute requests.
     */
    public void DisplayLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ProductFormActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Asks the server for the account's category ID, then fills spinnerCategory with that
     * category's subcategories from MyDatabase. Used only for new products; edit mode fills the
     * spinner from the product instead.
     */
    public void GetCategoryID(String token) {

        DisplayLoading();
        APIService productService = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = productService.getCategoryID(token);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(final Call<Integer> call, final Response<Integer> response) {
                RemoveLoading();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        categoryID = response.body();
                        MyDatabase db = new MyDatabase(context);
                        // Subcategories come from the local MyDatabase, looked up by the category
                        // ID as a string, not from the network.
                        subCategoryList = db.getlist(String.valueOf(categoryID), "subcategory", "");
                        adapterPosition = new ArrayAdapter<CategoryList>(ProductFormActivity.this, android.R.layout.simple_spinner_item, subCategoryList);
                        adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCategory.setAdapter(adapterPosition);
                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Each selection clears the old attribute fields and fetches
                                // attributes for the new subcategory, passing -1 because a new
                                // product has no saved values.
                                if (position != -1) {
                                    if (attributeLayout.getChildCount() > 0) {
                                        attributeLayout.removeAllViews();
                                    }
                                    subCategory = (CategoryList) parent.getItemAtPosition(position);
                                    int parent_CategoryID = Integer.parseInt(subCategory.getParentID());
                                    int categoryID = Integer.parseInt(subCategory.getID());
                                    Get_CategoryAtt(ProductFormActivity.this, parent_CategoryID, categoryID, -1);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);

                    }

                } else {
                    // A non-success response and a null body show different messages
                    // (message_error2 versus message_error3), both with the status code.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);

                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                RemoveLoading();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("category");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }
    /**
     * Fetches a challenge string before every submit. On success, the challenge with RandomNumber
     * appended is passed through Novin.MD5 to SubmitForm. The progress dialog opened here stays up
     * on success, because SubmitForm's showDialog finds it already open and its callbacks dismiss
     * it.
     */
    public void GetChallenge(String token) {

        showDialog();
        APIService productService = ServiceGenerator.createService(APIService.class);
        Call<String> call = productService.Challenge(token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String challenge =response.body();
                        // For example, a challenge "abc" with RandomNumber "77" becomes "abc77"
                        // before hashing.
                        challenge += RandomNumber;
                        SubmitForm(Novin.MD5(challenge));

                    } else {
                        cancelDialog();
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);

                    }

                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("submit");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog after a network failure. Yes repeats the request named by
     * action; No closes the activity. action must be "attribute", "submit" or "category"; any
     * other value makes Yes only close the dialog.
     */
    public void NoConnectionAlertDialog(final String action) {
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);


            builder.setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (action.equals("attribute")) {
                                // Retries the attribute fetch with the current subCategory and
                                // productID, so in edit mode the product's saved values are
                                // flagged again.
                                Get_CategoryAtt(ProductFormActivity.this, Integer.parseInt(subCategory.getParentID()), Integer.parseInt(subCategory.getID()), productID);
                            } else if (action.equals("submit")) {
                                // A submit retry starts from GetChallenge, not SubmitForm, so a
                                // fresh challenge is hashed.
                                GetChallenge(account.getToken());
                            } else if (action.equals("category")) {
                                GetCategoryID(account.getToken());
                            }

                        }
                    });
            builder.setNegativeButton(
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining the retry ends the screen without setting a result.
                            finish();
                        }
                    });

            builder.show();
        }

    }

    /**
     * Has the same body as cancelDialog; the category and attribute requests call it to close the
     * shared dialog.
     */
    public void RemoveLoading() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reports a successful insert or update. The positive button keeps the already cleared form
     * open for another entry; the negative button returns list to the caller and closes the
     * screen.
     */
    public void ShowAlertDialog(String action) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            if (action.equals("insert")) {
                builder.setMessage(R.string.insertMessage);
            } else {
                builder.setMessage(R.string.updateMessage);
            }

            builder.setCancelable(false);

            builder.setPositiveButton(
                    "درج محصول / خدمت جدید",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
            builder.setNegativeButton(
                    "مشاهده لیست محصولات / خدمات",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Returns list, including the new or updated product, with result code
                            // 1.
                            Intent intent = new Intent();
                            intent.putExtra("list", list);
                            // When this activity is embedded in a parent activity, the result is
                            // set on the parent instead.
                            if (getParent() == null) {
                                setResult(1, intent);
                            } else {
                                getParent().setResult(1, intent);
                            }
                            finish();
                        }
                    });

            builder.show();
        }

    }

    /**
     * Request code 234 carries a picked image from ImagePicker; request code 1000 with result code
     * 1 carries a chosen subcategory under "level3".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            // A null bitmap, for example when the pick was cancelled, leaves the current image and
            // compressedImage unchanged.
            if(bitmap != null) {
                setImage(bitmap,"image.jpeg");
            }



            // The input stream for the same result is opened and then closed only; the image data
            // comes from the bitmap above.
            InputStream imageStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 1 && requestCode == 1000) {
            // A null Intent leaves the subcategory unchanged.
            if (data == null) {
                return;
            }

            subCategory = data.getParcelableExtra("level3");
            spinnerCategory.setHint(subCategory.getTitle());
            adapterPosition.notifyDataSetChanged();
            // Selects spinner position 1, with the returned subcategory's title set as the hint.
            spinnerCategory.setSelection(1);

        }
    }

    @Override
    public void onBackPressed() {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The account is read from JSON stored under "Account". If none is stored, login is
        // started and this activity closes.
        context = this;
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        String data = prefs.getString("Account", "");
        if (!data.equals("")) {
            account = gson.fromJson(data, AccountList.class);
        }
        attributeLayout = (LinearLayout) findViewById(R.id.AttributeLayout);
        // Forces right-to-left layout on API 17 and later, where setLayoutDirection is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        spinnerCategory = (RtlMaterialSpinner) findViewById(R.id.spinnerCategory);


        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Sets ImagePicker's minimum quality to 800 by 800 before any image can be picked.
        ImagePicker.setMinQuality(800, 800);

        spinnerPrice = (RtlMaterialSpinner) findViewById(R.id.spinnerPrice);
        spinnerPrice.setPaddingSafe(0, 0, 0, 0);
        spinnerPrice.setAdapter(adapter);
        // Position 0 shows the typed-price field; every other position hides it.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        productDescription = (EditText) findViewById(R.id.productform_description);
        productName = (EditText) findViewById(R.id.productform_name);
        priceLayout = (TextInputLayout) findViewById(R.id.productform_price_layout);
        productPrice = (EditText) findViewById(R.id.productform_price);
        sendButton = (TextView) findViewById(R.id.product_from_submit);
        btnImageUpload = (Button) findViewById(R.id.product_form_btnUpload);
        imageView = (ImageView) findViewById(R.id.product_form_image);

        new PermissionsChecker(this);
        imageView.setImageResource(R.drawable.ic_post_no_image);
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.pickImage(ProductFormActivity.this, "یک تصویر انتخاب نمایید");

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.pickImage(ProductFormActivity.this, "یک تصویر انتخاب نمایید");

            }
        });
        // RandomNumber is read before the account check; GetChallenge appends it to each
        // challenge.
        RandomNumber = prefs.getString("RandomNumber","");
        if (account == null) {
            startActivity(new Intent(ProductFormActivity.this, LoginActivity.class));
            finish();
            return;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ValidateForm returns true on failure, so the challenge, and then the submit,
                // start only for a valid form.
                if (!ValidateForm()) {
                    GetChallenge(account.getToken());
                }
            }
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The caller's product list is kept so that inserts and updates can be added to it and
        // returned on close.
        if (intent.hasExtra("list")) {
            list = intent.getParcelableArrayListExtra("list");
        }

        if (intent.hasExtra("product")) {
            final ProductsList product = (ProductsList) extras.getParcelable("product");
            if (product != null) {
                productDescription.setText(product.getDescription());
                // A price of "0" means the product uses one of the text price options, found by
                // matching getPriceText in spinnerPrice; any other price selects position 1 and
                // fills the typed price.
                if (product.getPrice().equals("0")) {
                    Novin.SelectValueSpinner(spinnerPrice, product.getPriceText());
                } else {
                    spinnerPrice.setSelection(1);
                    productPrice.setText(product.getPrice());
                }

                productName.setText(product.getProductName());

                // An existing image is only shown as a thumbnail; compressedImage stays null, so
                // an update sends no file unless a new image is picked.
                if (!TextUtils.isEmpty(product.getProudctImageUrl()) && !isFinishing()) {
                    RequestOptions requestOptions = new RequestOptions().
                            placeholder(R.drawable.ic_post_no_image).
                            error(R.drawable.ic_post_no_image).priority(Priority.HIGH);
                    btnImageUpload.setText(getResources().getString(R.string.change_image));

                    Glide.with(context)
                            .load(getString(R.string.image_path_thumbnails) + product.getProudctImageUrl())
                            .apply(requestOptions)

                            .into(imageView);
                }

                // subCategory is looked up locally from the product's subcategory ID, so
                // SubmitForm has it even before any spinner event.
                MyDatabase db = new MyDatabase(context);
                subCategory = db.getItemByID(product.getSubCategoryID(), "subcategory");
                productID = Integer.parseInt(product.getProductID());
                int categoryID = Integer.parseInt(product.getCategoryID());
                subCategoryID = Integer.parseInt(product.getSubCategoryID());
                subCategoryList = db.getlist(String.valueOf(categoryID), "subcategory", "");
                adapterPosition = new ArrayAdapter<CategoryList>(this, android.R.layout.simple_spinner_item, subCategoryList);
                adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCategory.setAdapter(adapterPosition);

                // The matching subcategory is selected at index i + 1, and its attributes are
                // fetched with productID, so the product's saved values come back flagged as
                // selected and pre-fill the fields.
                for (int i = 0; i < subCategoryList.size(); i++) {
                    if (subCategoryList.get(i).getID().equals(product.getSubCategoryID())) {
                        spinnerCategory.setSelection(i + 1);
                        Get_CategoryAtt(ProductFormActivity.this, categoryID, subCategoryID, productID);
                    }

                }
                // This listener does nothing until isFirst is set by user interaction, so a
                // selection event raised by the setSelection call above does not clear or reload
                // the attribute fields.
                spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != -1 && isFirst) {
                            if (attributeLayout.getChildCount() > 0) {
                                attributeLayout.removeAllViews();
                            }
                            subCategory = ((CategoryList) parent.getItemAtPosition(position));
                            // Going back to the product's own subcategory fetches with productID,
                            // which restores its saved values; any other subcategory fetches with
                            // -1, which starts with no values selected.
                            if (subCategory.getID().equals(product.getSubCategoryID())) {
                                Get_CategoryAtt(ProductFormActivity.this, categoryID, subCategoryID, productID);
                            } else {
                                Get_CategoryAtt(ProductFormActivity.this, Integer.parseInt(subCategory.getParentID()), Integer.parseInt(subCategory.getID()), -1);
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }


        } else {
            GetCategoryID(account.getToken());
        }

        // The help prompt runs once: the flag is stored before the prompt is shown, so later
        // visits skip it.
        boolean productFormActivity_mttp = prefs.getBoolean("productFormActivity_mttp", false);
        if (!productFormActivity_mttp) {
            SharedPreferences.Editor edit_prefs = prefs.edit();
            edit_prefs.putBoolean("productFormActivity_mttp", true);
            edit_prefs.apply();
            showHelpPrompt();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Highlights the send button with a rectangular tap-target prompt explaining how to fill and
     * send the form; a touch outside the prompt is captured.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(ProductFormActivity.this)
                .setTarget(R.id.product_from_submit)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("افزودن محصول / خدمت جدید")
                .setSecondaryText("برای ثبت محصول / خدمت جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن همه فیلد ها به غیر از توضیحات الزامی می باشد.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }
}
