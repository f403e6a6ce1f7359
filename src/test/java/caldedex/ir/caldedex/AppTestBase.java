package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URI;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import caldedex.stub.StubServer;
import ir.caldedex.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server (stubs/) runs in-process on the port that R.string.domain
 * names and goes back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A seeded owner who already has businesses. */
    static final String OWNER_MOBILE = "09121111111";

    @BeforeClass
    public static void startServer() {
        // Retrofit hands its callbacks to the main thread only on an Android VM; on the JVM it would
        // call them on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void resetServer() {
        StubServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.domain)).getPort());
        StubServer.reset();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as the other screen gets it on a device: parcelled, so its lists are copies. */
    static Intent passed(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Signs the owner in through the server's API as LoginActivity does and stores what it stores. */
    static String signIn(String mobile) throws Exception {
        APIService api = ServiceGenerator.createService(APIService.class);
        okhttp3.Request captcha = new okhttp3.Request.Builder()
                .url(ServiceGenerator.API_BASE_URL + "/api/fa/user/captcha/" + mobile).build();
        new okhttp3.OkHttpClient().newCall(captcha).execute().close();
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("mobile", part(mobile));
        map.put("captcha", part(StubServer.captchaFor(mobile)));
        map.put("invitationCode", part(""));
        map.put("fingerPrint", part(""));
        api.SendMobileNumber_captcha(map).execute();
        String key = api.GetPublicKey().execute().body();
        String rn = Novin.CreateRandom(10);
        map.clear();
        map.put("mobile", part(mobile));
        map.put("rn", part(StubServer.lastSmsCode(mobile)));
        map.put("value", part(RSACipher.encriptData(rn, keyPart(key, "Modulus"), keyPart(key, "Exponent"))));
        map.put("invitationCode", part(""));
        map.put("fingerPrint", part(""));
        String token = api.Login(map).execute().body();
        prefs().edit().putString("LoginToken", token).putString("RandomNumber", rn)
                .putString("AccountList", "").putString("Account", "").putBoolean("RefreshAccount", true).commit();
        return token;
    }

    private static RequestBody part(String s) {
        return RequestBody.create(MultipartBody.FORM, s);
    }

    private static BigInteger keyPart(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        m.find();
        return new BigInteger(1, java.util.Base64.getDecoder().decode(m.group(1)));
    }
}
