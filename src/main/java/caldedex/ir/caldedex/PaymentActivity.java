/*
 * Shows a form where the user picks a score amount, sees its price and submits an invoice, paid
 * online or recorded for bank payment. onCreate reads the login token, saved account and random
 * number from the "Prefs" preferences, then fetches the service price through GetService_async.
 * The first submit click only reveals the payment-type radio group; later clicks call
 * GetChallenge, which hashes the server challenge and passes it to ValidateForm to post the
 * invoice. A single shared ProgressDialog covers each request and is shown and dismissed across
 * these callbacks. NoConnectionAlertDialog retries the failed step.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import ir.caldedex.R;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity  {

    ProgressDialog progressDialog = null;
    /**
     * Holds the score amounts from ITEMS; the selection is read into Score and checked before an
     * invoice is sent.
     */
    RtlMaterialSpinner spinnerScore;
    /**
     * The score chosen in the spinner, parsed from the selected ITEMS entry; it is used both for
     * the price and as the invoice's "Score" field.
     */
    int Score;
    TextView payment_submit,payment_price;
    /**
     * Every entry is a multiple of 100, so Score/100 in the price calculation divides exactly.
     */
    private static final String[] ITEMS = {
            "100",
            "200",
            "300",
            "400",
            "500",
            "600",
            "700",
            "800",
            "900",
            "1000",
            "2000",
            "3000",
            "4000",
            "5000"
    };
    private ArrayAdapter<String> adapter;
    /**
     * Login token from preferences; it is empty when none is saved, and ValidateForm then sends
     * the user to LoginActivity.
     */
    String Token ="";
    Context context=null;
    /**
     * Filled only by a successful GetService_async response and read for its price on each spinner
     * selection.
     */
    NtService ntService =null;
    TextView message;
    /**
     * Starts as online payment; the radio group listener switches it between "Bank" and
     * "EPaymentMelat".
     */
    String payment_type="EPaymentMelat";
    RadioGroup radioGroup;
    TextView radioGroupText;
    /**
     * Saved value appended to the server challenge before hashing in GetChallenge.
     */
    String RandomNumber="";
    /**
     * Default service type, replaced by the "type" intent extra; it is sent to GetService and the
     * invoice request, and it is also put in the payment URL.
     */
    String type="شرکت";
    /**
     * Parsed from the "Account" JSON preference and left null when that preference is empty.
     */
    AccountList account=null;
    String adId=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        Token = prefs.getString("LoginToken", "");
        Gson gson=new Gson();
        String data = prefs.getString("Account", "");
        if(!data.equals(""))
            account = gson.fromJson(data, AccountList.class);
        RandomNumber = prefs.getString("RandomNumber", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        radioGroup = findViewById(R.id.peyment_type);
        radioGroupText = findViewById(R.id.payment_type_text);
        adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item,ITEMS);
        spinnerScore =  findViewById(R.id.spinnerScore);
        spinnerScore.setAdapter(adapter);
        LinearLayout linearLayout = findViewById(R.id.LLForm);
        spinnerScore.setPaddingSafe(0, 0, 0, 0);
        message = findViewById(R.id.message);
        // The layout direction is forced right-to-left on API 17 and above, the first level that
        // has setLayoutDirection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        Intent intent = getIntent();
        if (intent.hasExtra("type")){
            Bundle bundle = intent.getExtras();
            type = bundle.getString("type");
        }
        // An ad row puts the ad's "id"; the invoice then goes out under it instead of the account id.
        if (intent.hasExtra("id"))
            adId = intent.getStringExtra("id");
        payment_price =findViewById(R.id.payment_price);
        spinnerScore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
                if(position!=-1) {
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    // For example, selecting "300" gives Score 300.
                    Score = Integer.parseInt(selectedItem);
                    // ntService stays null until GetService_async succeeds, so a selection made
                    // before that shows the error text instead of a price.
                    if (ntService != null) {
                        int price = Integer.parseInt(ntService.getServicePrice());
                        // Score 300 with a service price of "5000" gives (300/100)*5000 = 15000.
                        int Tprice=((Score/100)*price);
                        payment_price.setText("مبلغ قابل پرداخت  : "+Tprice+" ریال ");
                    }else{
                        payment_price.setText("خطایی رخ داده است.");
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        context = this;
        payment_submit=findViewById(R.id.payment_submit);
        payment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first click only reveals the payment choice and hides the score spinner and
                // description, so an invoice is sent only on a later click.
                if(radioGroup.getVisibility()==View.VISIBLE){
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton =findViewById(selectedId);
                    // payment_type starts as online payment, as the button's label says, and the
                    // radio group listener changes it.
                    if(payment_type.equals("Bank"))
                        GetChallenge(Token,"Bank");
                    else
                        GetChallenge(Token,"EPaymentMelat");
                }  else{
                    radioGroupText.setVisibility(View.VISIBLE);
                    payment_submit.setText("پرداخت (بانک ملت)");
                    radioGroup.setVisibility(View.VISIBLE);
                    spinnerScore.setVisibility(View.GONE);
                    findViewById(R.id.payment_desc).setVisibility(View.GONE);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the peyment2 button selects bank payment; any other checked id, including a
                // cleared group, falls back to online payment.
                if(checkedId==R.id.peyment2) {
                    payment_submit.setText("ثبت فاکتور");
                    payment_type="Bank";
                }
                else{
                    payment_submit.setText("پرداخت (بانک ملت)");
                    payment_type="EPaymentMelat";
                }
            }
        });
        // The progress dialog stays up until GetService_async's callback dismisses it, whether it
        // succeeds or fails.
        showDialog();
        GetService_async(this);
    }
    /**
     * Challenge is the hash built in GetChallenge, not the raw server value. Without a login token
     * or a saved account the user is sent to LoginActivity instead.
     */
    private void ValidateForm(String Challenge,String paymentType){
        if (!TextUtils.isEmpty(Token) && account != null) {
            // showDialog does nothing while a dialog is already held, so this call and the one in
            // the else branch do not stack dialogs, including the one GetChallenge left open.
            showDialog();
            APIService mAPIService = ServiceGenerator.createService(APIService.class);
            boolean cancel = false;
            View focusView = null;
            ValidationHelper validationHelper = new ValidationHelper();
            if (!validationHelper.isValidSpinner(spinnerScore)) {
                spinnerScore.setError("لطفا میزان افزایش امتیاز  را انتخاب نمایید.");
                focusView = spinnerScore;
                cancel = true;
            }
            // A rejected spinner shows its error and takes focus, and no request is sent.
            if (cancel) {
                cancelDialog();
                focusView.requestFocus();
            } else {
                showDialog();
                RequestBody descriptionScore = createPartFromString(String.valueOf(Score));
                RequestBody descriptiontype = createPartFromString(type);
                RequestBody descriptionPaymentType = createPartFromString(paymentType);
                // The messaging token goes in only if that task has already completed successfully
                // when this line runs; otherwise an empty string is sent as fingerPrint.
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                RequestBody fingerPrint=createPartFromString(tokenTask.isSuccessful() ? tokenTask.getResult() : "");

                HashMap<String, RequestBody> map = new HashMap<>();
                map.put("Score", descriptionScore);
                map.put("type", descriptiontype);
                map.put("PaymentType", descriptionPaymentType);
                map.put("fingerPrint", fingerPrint);

                // The account token and the invoice's id (the ad's id when given, else the account
                // id) go as call arguments, and the form fields go in the multipart map.
                mAPIService.InsertInvoices(account.getToken(),Challenge,adId != null ? Integer.parseInt(adId) : account.getId(),map).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        cancelDialog();
                        if (t instanceof IOException) {
                            NoConnectionAlertDialog("invoice");
                        } else {
                            Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+ "\n خطا :"+t.getMessage(), true);
                        }
                    }
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        cancelDialog();
                        if(response.isSuccessful()) {
                            // A body longer than two characters counts as a success text and is
                            // shown in message. Anything shorter is taken as a code and turned
                            // into a message by Novin.GetResponseMessage.
                            if(response.body().length()>2) {
                                // The new invoice's number comes from the "InvoiceID" response
                                // header and is parsed as an int.
                                int InvoiceID = Integer.parseInt(response.headers().get("InvoiceID"));
                                message.setText(response.body());
                                // After success the form controls are hidden, so the same invoice
                                // cannot be submitted again from this screen.
                                payment_submit.setVisibility(View.GONE);
                                findViewById(R.id.payment_desc).setVisibility(View.GONE);
                                spinnerScore.setVisibility(View.GONE);
                                radioGroup.setVisibility(View.GONE);
                                radioGroupText.setVisibility(View.GONE);
                                payment_price.setVisibility(View.GONE);
                                // Only online payment opens the browser; for bank payment the
                                // server's text in message is all that remains.
                                if (payment_type.equals("EPaymentMelat")) {
                                    // The URL identifies the invoice by service type, owner id
                                    // (the ad's id when given, else the account id) and InvoiceID.
                                    String url = getString(R.string.domain)+"/appscore.aspx?type="+type+"&id="+(adId != null ? adId : account.getId())+"&InvoiceID="+InvoiceID;
                                    Uri uri = Uri.parse(url);
                                    // appendQueryParameter encodes the account token as it is
                                    // added to the URL, which opens in an ACTION_VIEW intent.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri.buildUpon().appendQueryParameter("Token",account.getToken()).build());
                                    startActivity(intent);
                                }
                            }else{
                                Novin.DisplyMessage(context,"پیام سامانه",Novin.GetResponseMessage(response.body(), context), true);
                            }
                        }else {
                            message.setText("خطایی رخ داده است لطفا مجددا امتحان نمایید.");
                        }

                    }
                });
            }
        }else{
            cancelDialog();
            startActivity(new Intent(this, LoginActivity.class));
        }

    }
    /**
     * Wraps a plain string as a form-data body so that it can go in the multipart map.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * The reference is cleared only when the dialog was showing and the activity is not finishing;
     * otherwise it is kept, and showDialog will not create a new one.
     */
    private void cancelDialog(){
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    /**
     * At most one dialog is held at a time, and none is created once the activity is finishing.
     */
    private void showDialog() {
        if(progressDialog==null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Fetches the service details for the current type. On success it stores them in ntService so
     * the spinner can price selections, and on a network failure it offers a retry.
     */
    public void GetService_async(final Context context) {
        APIService mAPIService = ServiceGenerator.createService(APIService.class);
        Call<NtService> call = mAPIService.GetService(Token, type);
        call.enqueue(new Callback<NtService>() {
            @Override
            public void onFailure(Call<NtService> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("service");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
            @Override
            public void onResponse(Call<NtService> call, Response<NtService> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A null body leaves ntService as it was, so later spinner selections show
                        // the error text.
                        ntService = response.body();
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }
        });
    }

    /**
     * Gets a challenge string from the server, combines it with RandomNumber and passes its MD5 to
     * ValidateForm. The progress dialog stays open on success so that it covers the invoice
     * request too.
     */
    public void GetChallenge(final String Token, final String paymentType){
        showDialog();
        APIService mAPIService = ServiceGenerator.createService(APIService.class);
        Call<String> call = mAPIService.Challenge(Token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                cancelDialog();
                if (throwable instanceof IOException) {
                    NoConnectionAlertDialog("submit");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + throwable.getMessage(), true);
                }
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Novin.MD5 hashes the challenge with RandomNumber appended directly after
                        // it.
                        String md5hash = Novin.MD5(response.body()+RandomNumber);
                        ValidateForm(md5hash,paymentType);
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
     * The Action value decides what the positive button retries: "service" reloads the service
     * price, and any other value ("submit" or "invoice") restarts from GetChallenge with the
     * current payment_type. The negative button closes the activity.
     */
    public void NoConnectionAlertDialog(final String Action) {
        if(!isFinishing()) {
            // The Context saved in onCreate is used for the dialog, and nothing is shown once the
            // activity is finishing.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (Action.equals("service")) {
                                GetService_async(context);
                            } else {
                                GetChallenge(Token,payment_type);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            builder.show();
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
