/*
 * Drives LoginActivity through Robolectric against StubServer. It follows the flow from the home
 * list's round button through the mobile field, the captcha dialog and the texted code, and checks
 * where each step leaves the screens, the dialogs and the shared preferences. The static helpers
 * are meant to be called in order: openLogin, then captchaDialog, answerCaptcha and enterCode,
 * while latestMessage and loading read the dialog state that ShadowDialog records. The tests share
 * preferences and the server through AppTestBase. One test stops the server and restarts it in a
 * finally block on the port of the app's domain string, so later tests can still reach it.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Collections;

import caldedex.stub.StubServer;
import ir.caldedex.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: sign-in with the mobile number, the captcha, the texted code and the RSA-encrypted random value. */
public class SignInTest extends AppTestBase {

    /** LoginActivity as the home list's round button opens it when no one is signed in. */
    static LoginActivity openLogin() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        // getNextStartedActivity takes the intent the round button started, so the LoginActivity
        // built from it gets whatever extras ListActivity put there.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the mobile, taps send and waits for the captcha dialog with the server's image. */
    static Dialog captchaDialog(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.login_input_mobile)).setText(mobile);
        login.findViewById(R.id.login_btn_send).performClick();
        // While the send request runs, the latest dialog may still be a progress dialog, so the
        // wait holds until the latest dialog actually contains the CaptchaText field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.CaptchaText) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void answerCaptcha(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.CaptchaText)).setText(text);
        // Clicking SendCaptcha sends the typed answer and the reply comes back asynchronously, so
        // callers wait on its effect instead of asserting right away.
        dialog.findViewById(R.id.SendCaptcha).performClick();
    }

    static void enterCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.login_input_randomnumber)).setText(code);
        // The login request is also asynchronous; callers wait on isFinishing or on latestMessage
        // before checking anything.
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** The text of the message dialog shown last, once it is up (a progress dialog shown since is waited out). */
    static String latestMessage() {
        // ProgressDialog is not an androidx AlertDialog, so the condition fails while a progress
        // dialog is the latest one. Polling continues until a showing AlertDialog with non-empty
        // message text is on top.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return d instanceof AlertDialog && d.isShowing() && message != null && message.length() > 0;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void captchaAndTextedCodeSignTheOwnerIn_andTheStoredRandomSignsWrites() throws Exception {
        LoginActivity login = openLogin();
        Dialog dialog = captchaDialog(login, OWNER_MOBILE);
        // A non-null drawable shows that the captcha image sent by the server was decoded into the
        // ImageView.
        assertNotNull(((ImageView) dialog.findViewById(R.id.ImageCaptcha)).getDrawable());
        answerCaptcha(dialog, StubServer.captchaFor(OWNER_MOBILE));
        View codeField = login.findViewById(R.id.login_input_randomnumber_layout);
        // The code field becoming visible is the signal that the captcha was accepted. Only after
        // that is the dialog expected to be closed and the login button shown.
        waitFor(() -> codeField.getVisibility() == View.VISIBLE);
        assertTrue(!dialog.isShowing() && login.findViewById(R.id.login_btn_login).getVisibility() == View.VISIBLE);

        // lastSmsCode reads the code StubServer recorded as texted to this mobile.
        enterCode(login, StubServer.lastSmsCode(OWNER_MOBILE));
        waitFor(login::isFinishing);
        // A successful sign-in finishes LoginActivity and starts AdminActivity.
        assertEquals(AdminActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The rest of the test calls APIService directly with the stored LoginToken and
        // RandomNumber, to show they are usable for a signed write.
        String token = prefs().getString("LoginToken", ""), rn = prefs().getString("RandomNumber", "");
        APIService api = ServiceGenerator.createService(APIService.class);
        // The first entry of the owner's company-token list supplies the business token that
        // UpdateCompany is called with.
        String business = api.GetCompanyToken(token).execute().body().get(0).getToken();
        // The write is signed with the MD5 of a fresh challenge followed by the stored random
        // value, so this assertion depends on the RandomNumber that sign-in saved.
        String challenge = api.Challenge(token).execute().body();
        RequestBody title = RequestBody.create(MultipartBody.FORM, "عنوان");
        assertEquals(Integer.valueOf(3), api.UpdateCompany(business, Novin.MD5(challenge + rn),
                Collections.singletonMap("Title", title), null).execute().body());
    }

    @Test
    public void wrongCaptchaShowsTheServersMessageInTheDialog_wrongCodeShowsTheWrongCodeMessage() {
        LoginActivity login = openLogin();
        Dialog first = captchaDialog(login, OWNER_MOBILE);
        // The test relies on "0" not matching the captcha. The error text should appear in the
        // dialog's errorMessage view while the dialog stays open.
        answerCaptcha(first, "0");
        TextView error = first.findViewById(R.id.errorMessage);
        waitFor(() -> error.length() > 0);
        assertEquals("عدد تصادفی نمایش داده شده را به صورت صحیح وارد نمایید.", error.getText().toString());
        assertTrue(first.isShowing());

        // Calling captchaDialog again sends the mobile once more and yields a new dialog, which
        // gets the correct answer this time.
        answerCaptcha(captchaDialog(login, OWNER_MOBILE), StubServer.captchaFor(OWNER_MOBILE));
        waitFor(() -> StubServer.lastSmsCode(OWNER_MOBILE) != null);
        // Picks whichever of 0000 and 1111 differs from the texted code, so the entry is always
        // wrong; for example, a texted 0000 leads to entering 1111.
        enterCode(login, "0000".equals(StubServer.lastSmsCode(OWNER_MOBILE)) ? "1111" : "0000");
        assertEquals("عدد چهار رقمی ارسال شده به موبایل شما اشتباه وارد شده است.", latestMessage());
        // A rejected code must leave no LoginToken stored.
        assertEquals("", prefs().getString("LoginToken", ""));
    }

    @Test
    public void anEmptyOrMalformedMobileIsRefusedBeforeAnyCall() {
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.login_input_mobile);
        // If the latest dialog is still the same object after the taps, no progress or captcha
        // dialog was opened, so no request was made.
        Dialog before = ShadowDialog.getLatestDialog();
        // Both the empty text and the short value containing a letter must produce the same field
        // error.
        for (String text : new String[]{"", "09x2"}) {
            mobile.setText(text);
            login.findViewById(R.id.login_btn_send).performClick();
            assertEquals(login.getString(R.string.mobile_input_validation), String.valueOf(mobile.getError()));
        }
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInvitationCodeAsksForThePhoneStatePermission_thenTheDeviceIdGoesAsFingerprint() throws Exception {
        String mobile = "09124444444";
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_input_invite)).setText("1");
        ((EditText) login.findViewById(R.id.login_input_mobile)).setText(mobile);
        // With an invitation code filled in, tapping send first shows an explanation dialog about
        // the phone-state permission instead of fetching the captcha.
        login.findViewById(R.id.login_btn_send).performClick();
        assertEquals("برای ارسال کد دعوت باید اجازه دسترسی خواندن مشخصات گوشی داده شود.", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request is expected only after the dialog's positive button is clicked.
        waitFor(() -> shadowOf(login).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission and giving the shadow TelephonyManager an IMEI lets the next
        // send include a device id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(login.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        answerCaptcha(captchaDialog(login, mobile), StubServer.captchaFor(mobile));
        waitFor(() -> StubServer.lastSmsCode(mobile) != null);
        enterCode(login, StubServer.lastSmsCode(mobile));
        waitFor(login::isFinishing);
        // The company XML is fetched again. Its sc element is filled from the company score by
        // Shapes.companyXml, so this checks that the score reads 170 after the invited sign-in.
        String inviter = ServiceGenerator.createService(APIService.class).GetCompanyDetails(null, 1, 48213).execute().body();
        assertTrue(inviter.contains("<sc>170</sc>"));
    }

    /** Whether a loading dialog is up. */
    static boolean loading() {
        // Every dialog shown so far is scanned, not only the latest, because a progress dialog can
        // sit behind a later dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    @Test
    public void aLoadingDialogCancelledWithBackOrLeftByALostKeyRequestDoesNotStopTheNextOne() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_input_mobile)).setText(OWNER_MOBILE);
        login.findViewById(R.id.login_btn_send).performClick();
        // Cancelling the first progress dialog with back must not prevent the captcha dialog from
        // appearing when the reply arrives.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.CaptchaText) != null);
        answerCaptcha(ShadowDialog.getLatestDialog(), StubServer.captchaFor(OWNER_MOBILE));
        // Answering the captcha must open a new loading dialog despite the earlier cancel.
        assertTrue(loading());
        waitFor(() -> login.findViewById(R.id.login_input_randomnumber_layout).getVisibility() == View.VISIBLE);

        // With the server stopped, the login request fails. The error message must appear, and no
        // loading dialog may remain showing.
        StubServer.stop();
        try {
            enterCode(login, StubServer.lastSmsCode(OWNER_MOBILE));
            latestMessage();
            assertFalse(loading());
        } finally {
            // Restarting on the port of the domain string keeps the app's base URL reachable for
            // the tests that follow.
            StubServer.start(URI.create(login.getString(R.string.domain)).getPort());
        }
    }
}
