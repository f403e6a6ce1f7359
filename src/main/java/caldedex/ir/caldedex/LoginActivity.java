/*
 * Runs a two-step phone login. The user enters a mobile number and an optional invitation code,
 * solves an image captcha fetched for that number, and after the server accepts it enters the code
 * sent by SMS. The Send button leads through DispalyCaptcha to SendMobileNumber, which on a "0"
 * reply swaps the form to the code field. The Login button runs GetRsa, which fetches an XML
 * public key, fills _modules and _exponent through ParsePublicKey, and then calls login. Every
 * network call shows the shared progress dialog while it runs, and a token reply is saved to
 * preferences before AdminActivity starts.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.HashMap;

import ir.caldedex.R;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    Button _sendButton, _loginButton;
    TextInputLayout mobileLayout, randomLayout, inviteLayout;

    EditText _mobileNumberText, _randomNumberText, _invitationCode;
    TextView login_invite, errorMessage;
    ProgressDialog progressDialog = null;
    /**
     * RSA modulus and exponent filled by ParsePublicKey and read by login; both stay null until a
     * key reply has been parsed.
     */
    BigInteger _modules;
    BigInteger _exponent;
    /**
     * Last captcha answer the user sent, kept so the no-connection retry can resend it unchanged.
     */
    String captchaText = "";
    View captchaLayout = null;
    LinearLayout llcaptcha;
    Context context;
    /**
     * Captcha dialog currently open, kept so a successful SendMobileNumber reply can dismiss it.
     */
    AlertDialog alert = null;
    /**
     * Device id sent as the fingerPrint field; it stays empty unless an invitation code was
     * entered and the phone-state permission was granted.
     */
    String IMEINumber = "";
    String encyptText;
    String _publicKey;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        _sendButton = (Button) findViewById(R.id.login_btn_send);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The Up arrow is handled by onSupportNavigateUp, which behaves like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        _mobileNumberText = (EditText) findViewById(R.id.login_input_mobile);
        login_invite = (TextView) findViewById(R.id.login_invite);
        _mobileNumberText.requestFocus();
        context = LoginActivity.this;
        // The listener reads _invitationCode, which is assigned further down; this works because
        // clicks arrive only after onCreate has returned.
        _sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!validateMobileNumber()) return;
                // An invitation code requires the device id to be sent along
                if (!_invitationCode.getText().toString().equals("")) {
                    // getIMEINumber returns empty when the permission is missing, after showing
                    // the permission prompt, so no captcha appears on this press.
                    IMEINumber = getIMEINumber();
                    if (!IMEINumber.equals(""))
                        DispalyCaptcha();
                } else {
                    DispalyCaptcha();
                }
            }
        });
        _randomNumberText = (EditText) findViewById(R.id.login_input_randomnumber);
        _invitationCode = (EditText) findViewById(R.id.login_input_invite);
        _loginButton = (Button) findViewById(R.id.login_btn_login);
        mobileLayout = (TextInputLayout) findViewById(R.id.login_input_mobile_layout);
        randomLayout = (TextInputLayout) findViewById(R.id.login_input_randomnumber_layout);
        inviteLayout = (TextInputLayout) findViewById(R.id.login_input_invite_layout);
        _loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The public key is fetched first, and login runs only from the key reply, so
                // _modules and _exponent are set before encryption.
                GetRsa(LoginActivity.this);
            }
        });
    }

    /**
     * At most one progress dialog exists at a time. A null field means none is showing, and
     * cancelDialog resets the field to null, also after the user has cancelled the dialog.
     */
    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void cancelDialog() {
        // While the activity is finishing, the field is left set and the dialog is not dismissed
        // here.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar arrow act exactly like the Back button.
        onBackPressed();
        return true;
    }

    public void DispalyCaptcha() {
        showDialog();
        // Disk and memory caches are off, and the time-based signature makes every request key
        // unique, so each call downloads a fresh captcha image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .priority(Priority.HIGH);
        // A new layout is inflated on every call, and errorMessage and llcaptcha are re-pointed to
        // it, so later error texts land in the newest captcha dialog.
        captchaLayout = LayoutInflater.from(context).inflate(R.layout.content_captcha, null);
        ImageView captchaImage = (ImageView) captchaLayout.findViewById(R.id.ImageCaptcha);
        errorMessage = (TextView) captchaLayout.findViewById(R.id.errorMessage);
        llcaptcha = (LinearLayout) captchaLayout.findViewById(R.id.llcaptcha);
        Button buttonSend = (Button) captchaLayout.findViewById(R.id.SendCaptcha);
        final EditText ctext = (EditText) captchaLayout.findViewById(R.id.CaptchaText);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer only shows a hint inside the dialog; no request is sent.
                if (TextUtils.isEmpty(ctext.getText().toString())) {
                    errorMessage.setText("لطفا عدد تصادفی نمایش داده شده را وارد نمایید.");
                } else {
                    captchaText = ctext.getText().toString();
                    SendMobileNumber(LoginActivity.this, captchaText);
                }
            }
        });

        // The image URL ends with the typed mobile number, so the captcha is tied to that number.
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Novin.DisplyMessage(context, "خطا", getString(R.string.error_message), false);
                        cancelDialog();
                        // Returning false lets Glide carry on with its own failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        // Not cancelable, so the dialog closes only through its button or the
                        // dismiss in SendMobileNumber.
                        dialog.setCancelable(false);
                        dialog.setView(captchaLayout);
                        // The empty handler still closes the dialog, because AlertDialog buttons
                        // dismiss by default.
                        dialog.setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        llcaptcha.setVisibility(View.VISIBLE);
                        // The dialog is skipped if the activity is closing, but the progress
                        // dialog is still cancelled below.
                        if (!isFinishing())
                            alert = dialog.show();
                        cancelDialog();
                        // Returning false lets Glide put the bitmap into captchaImage.
                        return false;
                    }
                })
                .load(getString(R.string.domain) + "/api/fa/user/captcha/" + _mobileNumberText.getText().toString()).into(captchaImage);
    }

    private void displayAelrt() {
        final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        AlertDialog.Builder AlertDisplaySettings = new AlertDialog.Builder(this);
        AlertDisplaySettings.setTitle("اجازه دسترسی");
        AlertDisplaySettings.setMessage("برای ارسال کد دعوت باید اجازه دسترسی خواندن مشخصات گوشی داده شود.");
        AlertDisplaySettings.setIcon(R.mipmap.applogo);
        AlertDisplaySettings.setCancelable(true);
        AlertDisplaySettings.setPositiveButton("اجازه دسترسی", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The permission result arrives asynchronously under request code 1245.
                ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1245);

            }
        });

        AlertDisplaySettings.show();
    }

    private String getIMEINumber() {
        String IMEINumber = "";
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            displayAelrt();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // On API 26 and newer getImei is used, and older releases use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                IMEINumber = telephonyManager.getImei();
            else
                IMEINumber = telephonyManager.getDeviceId();

        }
        return IMEINumber;
    }

    /**
     * Starts the login chain: fetch the key, parse it, encrypt, then post through login.
     */
    public void GetRsa(final Context context) {
        showDialog();
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> callingRsa = service.GetPublicKey();
        callingRsa.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\n" + t.getMessage(), true);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    // A successful reply with no body ends silently, after the progress dialog has
                    // been closed.
                    if (response.body() != null) {
                        _publicKey = response.body();
                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser xpp = factory.newPullParser();
                            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            xpp.setInput(new StringReader(response.body()));
                            // ParsePublicKey sets the modulus and exponent fields that login
                            // reads.
                            ParsePublicKey(xpp);
                            encyptText = RSACipher.encriptData("8uuuu ", _modules, _exponent);
                            login(context);
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }
            }
        });
    }

    /**
     * Offers a retry after a network failure: "login" reruns login, and any other action resends
     * the mobile number with the stored captchaText. The negative button closes the activity.
     */
    public void NoConnectionAlertDialog(final String Action) {
        if (!isFinishing()) {
            AlertDialog.Builder AlertDisplaySettings = new AlertDialog.Builder(context);
            AlertDisplaySettings.setTitle(R.string.title);
            AlertDisplaySettings.setMessage(R.string.message);
            AlertDisplaySettings.setIcon(R.mipmap.applogo);
            AlertDisplaySettings.setCancelable(false);
            AlertDisplaySettings.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    dialog.cancel();
                    if (Action.equals("login")) login(context);
                    else
                        SendMobileNumber(context, captchaText);


                }
            });

            AlertDisplaySettings.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });

            AlertDisplaySettings.show();
        }
    }

    // Reads the RSA modulus and exponent from the XML public key
    public void ParsePublicKey(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Any exception during the walk ends parsing without being reported, so a value not
        // reached yet keeps its previous content.
        try {
            // Walks every parser event until END_DOCUMENT; only start tags named Modulus or
            // Exponent, compared ignoring case, are used.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("Modulus")) {
                            // The signum of 1 reads the decoded bytes as an unsigned big-endian
                            // number, so a single byte 0x80 gives 128 rather than -128. nextText
                            // leaves the parser on the matching end tag.
                            _modules = new BigInteger(1, android.util.Base64.decode(parser.nextText(), android.util.Base64.DEFAULT));
                        } else if (tagName.equalsIgnoreCase("Exponent")) {
                            _exponent = new BigInteger(1, android.util.Base64.decode(parser.nextText(), android.util.Base64.DEFAULT));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        break;
                }

                // Advances past the current event; after nextText this moves beyond the element's
                // end tag.
                eventType = parser.next();
            }
        } catch (Exception e) {

        }
    }

    private RequestBody createPartFromString(String descriptionString) {
        // Each field is sent as a plain text part with the multipart/form-data media type.
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }


    /**
     * Posts the captcha answer together with the mobile number, invitation code and device id, and
     * asks the server to send the SMS code.
     */
    public void SendMobileNumber(final Context context, String captcha) {
        showDialog();
        RequestBody mobileNumber = createPartFromString(_mobileNumberText.getText().toString());
        RequestBody invitationCode = createPartFromString(_invitationCode.getText().toString());
        // Without an invitation code IMEINumber is still empty, so an empty fingerPrint part is
        // sent.
        RequestBody fingerprint = createPartFromString(IMEINumber);
        RequestBody _captcha = createPartFromString(captcha);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("mobile", mobileNumber);
        map.put("captcha", _captcha);
        map.put("invitationCode", invitationCode);
        map.put("fingerPrint", fingerprint);

        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> callingSend = service.SendMobileNumber_captcha(map);
        callingSend.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                // IOException marks a transport failure such as no connection, which gets the
                // retry dialog; other throwables show their message.
                if (t instanceof IOException)
                    NoConnectionAlertDialog("random");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String result = response.body();
                        // "0" means accepted: the mobile and invitation inputs are hidden and the
                        // SMS code field and Login button are shown in their place.
                        if (result.equals("0")) {
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            mobileLayout.setVisibility(View.GONE);
                            inviteLayout.setVisibility(View.GONE);
                            login_invite.setVisibility(View.GONE);
                            _sendButton.setVisibility(View.GONE);
                            _randomNumberText.requestFocus();
                            _loginButton.setVisibility(View.VISIBLE);
                            randomLayout.setVisibility(View.VISIBLE);
                            TextView description = (TextView) findViewById(R.id.login_description);
                            description.setText("عدد 4 رقمی پیامک شده به شماره " + _mobileNumberText.getText() + " را وارد نمایید.");
                        } else {
                            // errorMessage belongs to the open captcha dialog, so the user can
                            // correct the input and press send again there. Codes 6, 5, 4 and 1
                            // each get a specific text, and any other value a generic one.
                            errorMessage.setVisibility(View.VISIBLE);
                            if (result.equals("6"))
                                errorMessage.setText("کد دعوت وارد شده قبلا برای این گوشی استفاده شده است.لطفا کد دعوت را حذف نمایید.");
                            else if (result.equals("5"))
                                errorMessage.setText("کد دعوت وارد شده را صحیح وارد نمایید.");
                            else if (result.equals("4"))
                                errorMessage.setText("عدد تصادفی نمایش داده شده را به صورت صحیح وارد نمایید.");
                            else if (result.equals("1"))
                                errorMessage.setText("خطا در سرور ارسال اس ام اس.لطفا مجددا تست نمایید.");
                            else
                                errorMessage.setText("خطایی رخ داده است.");
                        }
                    } else {
                        // A successful status with an empty body is reported together with its
                        // HTTP code.
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\n" + "کد خطا :" + response.code(), true);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }
            }
        });

    }

    /**
     * Sends the SMS code and an RSA-encrypted random value, and on success stores the returned
     * token and opens AdminActivity.
     */
    public void login(final Context context) {
        if (validateMobileNumber() == false) {
            onLoginFailed();
            return;
        }

        showDialog();
        // The send button stays disabled after this call; onLoginFailed re-enables only the login
        // button.
        _sendButton.setEnabled(false);
        String  invitationCode =_invitationCode.getText().toString();

        APIService service = ServiceGenerator.createService(APIService.class);
        RequestBody mobileNumber = createPartFromString(_mobileNumberText.getText().toString());
        RequestBody randomNumberLogin = createPartFromString(_randomNumberText.getText().toString());
        RequestBody invitationCodeLogin = createPartFromString(invitationCode);
        RequestBody fingerprint = createPartFromString(IMEINumber);
        // The "rn" form field carries the code the user typed, while this local rn is a fresh
        // 10-character random value. It is sent only encrypted as "value" and is stored in plain
        // form on success.
        String rn = Novin.CreateRandom(10);
        // Encryption uses the modulus and exponent parsed by the latest GetRsa call.
        RequestBody LoginValue = createPartFromString(RSACipher.encriptData(rn, _modules, _exponent));
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("mobile", mobileNumber);
        map.put("rn", randomNumberLogin);
        map.put("value", LoginValue);
        map.put("invitationCode", invitationCodeLogin);
        map.put("fingerPrint", fingerprint);

        Call<String> callingLogin = service.Login(map);
        callingLogin.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException)
                    NoConnectionAlertDialog("login");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cancelDialog();

                if (response.isSuccessful()) {
                    String result = response.body();
                    // Any reply longer than one character is treated as the login token. For
                    // example "0" has length 1, so it falls through to the wrong-code branch.
                    if (result.length() > 1) {
                        // The token and the matching random value go into the private "Prefs"
                        // file; the account fields are cleared and RefreshAccount is set, so the
                        // next screen starts without cached account data.
                        SharedPreferences userDetails = context.getSharedPreferences("Prefs", MODE_PRIVATE);
                        SharedPreferences.Editor edit = userDetails.edit();
                        edit.putString("LoginToken", result);
                        edit.putString("RandomNumber", rn);
                        edit.putString("AccountList", "");
                        edit.putString("Account", "");
                        edit.putBoolean("RefreshAccount", true);
                        edit.apply();
                        Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                        startActivity(intent);
                        // The login screen is finished so Back from AdminActivity does not return
                        // here.
                        finish();
                    } else if (result.equals("0")) {
                        Novin.DisplyMessage(context, "خطا", "عدد چهار رقمی ارسال شده به موبایل شما اشتباه وارد شده است.", true);

                    } else {
                        Novin.DisplyMessage(context, "خطا", "خطایی رخ داده است لطفا مجددا اقدام نمایید.", true);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }

            }
        });
    }

    /**
     * Called only when the mobile number fails validation inside login.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    public boolean validateMobileNumber() {
        boolean valid = true;
        String mobileNumber = _mobileNumberText.getText().toString();
        // Patterns.PHONE accepts general phone formats rather than only mobile numbers; for
        // example "abc" fails and sets the field error. A passing value clears any earlier error.
        if (mobileNumber.isEmpty() || !Patterns.PHONE.matcher(mobileNumber).matches()) {
            _mobileNumberText.setError(getResources().getString(R.string.mobile_input_validation));
            valid = false;
        } else {
            _mobileNumberText.setError(null);
        }
        return valid;
    }
}
