/*
 * Checks InviteActivity: the share text carries the current business's id as the invite code, the
 * buy option depends on the display_admin_score string, and, with no saved account, sharing omits
 * the code and buying ends at sign-in. admin and invite reach the screen the way a user does,
 * through a signed-in admin hub that has stored the owner's business. NoBuyInviteActivity changes
 * one string resource without touching the build.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: the admin hub's score tile opens the invite screen, which shares the business id as the invite code. */
public class InviteTest extends AppTestBase {

    /** The admin hub of a signed-in owner once it has stored the owner's first business as the current account. */
    static AdminActivity admin(String mobile) throws Exception {
        signIn(mobile);
        // Building the hub makes it fetch the owner's businesses. The Account preference is
        // written only once that answer arrives, so the test waits for it.
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        waitFor(() -> !prefs().getString("Account", "").isEmpty());
        return admin;
    }

    /** The invite screen as the score tile opens it. */
    static InviteActivity invite(String mobile) throws Exception {
        AdminActivity admin = admin(mobile);
        admin.findViewById(R.id.incress_score).performClick();
        // The score tile's started intent is used as is, so the invite screen sees the hub's
        // extras.
        return Robolectric.buildActivity(InviteActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareCarriesTheBusinessIdAsInviteCode() throws Exception {
        InviteActivity invite = invite("09123333333");
        // With the build's own display_admin_score the buy option is visible.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.buy_score).getVisibility());

        invite.findViewById(R.id.payment_submit).performClick();
        // Sharing goes through a chooser, so the ACTION_SEND intent sits inside its EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The owner's business id, 5, appears after the invite-code label and ends with a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("کد دعوت : 5\n"));
    }

    /** The invite screen (with its manifest theme) in a build whose display_admin_score is "false". */
    public static class NoBuyInviteActivity extends InviteActivity {
        /**
         * Built on first use and then reused, so every lookup goes through the same overriding
         * wrapper.
         */
        private Resources resources;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so the layout inflates with the manifest's
            // no-action-bar theme. An activity built from a bare subclass does not pick up that
            // theme itself.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources r = super.getResources();
                // The wrapper shares the real assets, metrics and configuration, and changes only
                // the string lookup for display_admin_score.
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.display_admin_score ? "false" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void withoutAdminScoreTheBuyOptionIsHidden() throws Exception {
        signIn("09123333333");
        InviteActivity invite = Robolectric.buildActivity(NoBuyInviteActivity.class).setup().get();
        assertEquals(View.GONE, invite.findViewById(R.id.buy_score).getVisibility());
    }

    @Test
    public void withNoSavedAccountShareGoesOutWithoutACode_andBuyingSendsToSignIn() throws Exception {
        signIn("09123333333");
        // No admin hub ran, so no Account is stored and the share text has no invite-code line.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.payment_submit).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).contains("کد دعوت"));

        // Selecting the buy option makes the same submit button open PaymentActivity instead of
        // sharing.
        invite.findViewById(R.id.buy_score).performClick();
        invite.findViewById(R.id.payment_submit).performClick();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        // The payment screen loads before its spinner is set, and the test waits until loading
        // ends.
        waitFor(() -> !SignInTest.loading());
        pay.<RtlMaterialSpinner>findViewById(R.id.spinnerScore).setSelection(3);
        pay.findViewById(R.id.payment_submit).performClick();
        // Choosing the peyment2 method and submitting again leads to LoginActivity, and the
        // loading indicator is left off.
        pay.findViewById(R.id.peyment2).performClick();
        pay.findViewById(R.id.payment_submit).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SignInTest.loading());
    }
}
