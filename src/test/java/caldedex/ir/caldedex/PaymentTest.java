/*
 * Checks PaymentActivity against StubServer's invoices, opened either from the invite screen's buy
 * button or from an ad row's score button. payment() waits for the loading dialog to close.
 * submit() picks a score row, taps submit, picks a payment radio and taps submit again. The tests
 * cover several outcomes. Paying online opens an unpaid bank page through ACTION_VIEW. The other
 * radio opens nothing. Row 0 is refused with an error on the spinner. A failed Challenge call also
 * takes the loading dialog down.
 */
package caldedex.ir.caldedex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import caldedex.stub.StubServer;
import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: buying score from the invite screen (business) and from an ad row (ad), against the stub's invoices. */
public class PaymentTest extends AppTestBase {

    /** PaymentActivity started with this intent, once getservice has answered. */
    private static PaymentActivity payment(Intent intent) {
        // The latest dialog right after setup is taken to be the loading dialog. Waiting for it to
        // close means the service answer has arrived, so the spinner has its rows before submit
        // picks one.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return pay;
    }

    /** Picks the spinner row (the hint is row 0), taps on, picks the payment radio and taps again. */
    private static void submit(PaymentActivity pay, int scoreRow, int paymentRadio) {
        // Row 0 is the hint, so a scoreRow of 0 means no score was chosen. Idling the main looper
        // lets the spinner's listener run before the taps.
        pay.<RtlMaterialSpinner>findViewById(R.id.spinnerScore).setSelection(scoreRow);
        shadowOf(Looper.getMainLooper()).idle();
        // This first tap comes before any radio is picked. The test withNoPaymentChoice shows that
        // two taps with no radio picked pay online.
        pay.findViewById(R.id.payment_submit).performClick();
        pay.findViewById(paymentRadio).performClick();
        pay.findViewById(R.id.payment_submit).performClick();
    }

    private static String text(PaymentActivity pay, int id) {
        return pay.<TextView>findViewById(id).getText().toString();
    }

    /**
     * The invite screen's buy_score tap and then its payment_submit tap start PaymentActivity. The
     * started intent is handed to payment().
     */
    private static PaymentActivity buyFromInvite(String mobile) throws Exception {
        InviteActivity invite = InviteTest.invite(mobile);
        invite.findViewById(R.id.buy_score).performClick();
        invite.findViewById(R.id.payment_submit).performClick();
        return payment(shadowOf(invite).getNextStartedActivity());
    }

    @Test
    public void businessScore_onlinePaymentOpensTheUnpaidBankPage() throws Exception {
        PaymentActivity pay = buyFromInvite("09123333333");
        // Row 3 with the online radio gives 300 score for 15000 rial in both the price line and
        // the invoice message.
        submit(pay, 3, R.id.peyment1);
        assertEquals("مبلغ قابل پرداخت  : 15000 ریال ", text(pay, R.id.payment_price));
        waitFor(() -> text(pay, R.id.message).length() > 0);
        assertEquals("فاکتور شماره 1 برای افزایش 300 امتیاز برق صنعت نوین به مبلغ 15000 ریال ثبت شد. امتیاز پس از پرداخت فاکتور افزوده می شود.",
                text(pay, R.id.message));
        // Only the online choice starts an ACTION_VIEW. Its URL carries the type, id, invoice id
        // and a token.
        Intent bank = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        String url = bank.getDataString();
        assertTrue(url, url.startsWith(pay.getString(R.string.domain) + "/appscore.aspx?type=company&id=5&InvoiceID=1&Token="));
        // The bank URL is fetched with a plain OkHttpClient, and the page must report the invoice
        // as not paid.
        okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        assertTrue(page.body().string().contains("پرداخت نشده"));
    }

    @Test
    public void adRowScoreButton_invoiceGoesOutUnderTheAd() throws Exception {
        AdminActivity admin = InviteTest.admin("09122222222");
        admin.findViewById(R.id.admin_managead).performClick();
        AdminAdListActivity ads = Robolectric.buildActivity(AdminAdListActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        // The wait holds until the list exists and has more than one child, so the loop below has
        // several rows to search.
        waitFor(() -> ads.findViewById(R.id.adsListRecycle) != null && ads.<RecyclerView>findViewById(R.id.adsListRecycle).getChildCount() > 1);
        RecyclerView rows = ads.findViewById(R.id.adsListRecycle);
        // Ad 2's row: its id differs from the business's (3), which the invoice used before.
        View row = rows.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.companyList_name)).getText().toString().equals("استخدام راننده کامیون"))
                row = rows.getChildAt(i);
        View score = row.findViewById(R.id.vh5ScoreButton);
        assertEquals(View.VISIBLE, score.getVisibility());
        score.performClick();

        PaymentActivity pay = payment(shadowOf(ads).getNextStartedActivity());
        // Row 10 with the second radio gives 1000 score for 30000 rial, and the invoice goes out
        // under the ad's name.
        submit(pay, 10, R.id.peyment2);
        waitFor(() -> text(pay, R.id.message).length() > 0);
        assertEquals("فاکتور شماره 1 برای افزایش 1000 امتیاز آگهی استخدام راننده کامیون به مبلغ 30000 ریال ثبت شد. امتیاز پس از پرداخت فاکتور افزوده می شود.",
                text(pay, R.id.message));
        // The second payment radio starts no activity, unlike online payment.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void noScoreChosenIsRefusedWithItsError() throws Exception {
        PaymentActivity pay = buyFromInvite("09123333333");
        // Choosing row 0 is refused before any invoice is made. The error appears on the spinner's
        // selected view, and the message stays empty.
        submit(pay, 0, R.id.peyment2);
        TextView chosen = (TextView) pay.<RtlMaterialSpinner>findViewById(R.id.spinnerScore).getSelectedView();
        waitFor(() -> chosen.getError() != null);
        assertEquals("لطفا میزان افزایش امتیاز  را انتخاب نمایید.", chosen.getError().toString());
        assertEquals("", text(pay, R.id.message));
    }

    @Test
    public void withNoPaymentChoiceTheSecondTapPaysOnline_andNoTaskTextGoesAsFingerprint() throws Exception {
        PaymentActivity pay = buyFromInvite("09123333333");
        // These are the same steps as submit(), except that no payment radio is clicked between
        // the two taps.
        pay.<RtlMaterialSpinner>findViewById(R.id.spinnerScore).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        pay.findViewById(R.id.payment_submit).performClick();
        pay.findViewById(R.id.payment_submit).performClick();
        waitFor(() -> text(pay, R.id.message).length() > 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(pay).getNextStartedActivity().getAction());
        // StubServer records the fields it received; fingerPrint arrived as an empty string.
        assertEquals("", StubServer.lastField("fingerPrint"));
    }

    @Test
    public void aRefusedChallengeOrNoScoreChosenTakesTheLoadingDialogDown() throws Exception {
        PaymentActivity pay = buyFromInvite("09123333333");
        // The next Challenge call gets an HTTP 500 from StubServer. After its message is read, the
        // loading dialog must be gone.
        StubServer.failNext("Challenge", 500);
        submit(pay, 3, R.id.peyment2);
        SignInTest.latestMessage();
        assertFalse(SignInTest.loading());

        PaymentActivity none = buyFromInvite("09123333333");
        submit(none, 0, R.id.peyment2);
        TextView chosen = (TextView) none.<RtlMaterialSpinner>findViewById(R.id.spinnerScore).getSelectedView();
        waitFor(() -> chosen.getError() != null);
        assertFalse(SignInTest.loading());
    }
}
