/*
 * Robolectric test of the ad page, run against the stub server. From the home list it switches to
 * the ads tab, taps one ad row and builds the ad screen from the captured intent. It waits for the
 * server's data, then checks the title, the start of the description, the picture URL and the
 * shared text. It also drives the contact dialog, checking the address, the mail intent behind the
 * email button and the dial intent behind the phone button.
 */
package caldedex.ir.caldedex;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.caldedex.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: an ad's page from an ad row, its contact dialog and share. */
public class AdDetailsTest extends AppTestBase {

    @Test
    public void adRowOpensTheAd_contactDialogAndShare() throws Exception {
        ListActivity list = HomeListTest.home();
        LaunchTest.firstRow(list);
        HomeListTest.tab(list, 2, "تولید تابلو برق سفارشی");
        Intent intent = BusinessPageTest.tapRow(list, "فروش عمده شیر پاستوریزه");
        AdDetailsActivity ad = Robolectric.buildActivity(AdDetailsActivity.class, intent).setup().get();
        // The title is set only when the server's answer arrives, so every check below runs on
        // loaded data.
        waitFor(() -> "فروش عمده شیر پاستوریزه".equals(BusinessPageTest.text(ad, R.id.ProductDetails_mainTitle)));
        assertTrue(BusinessPageTest.text(ad, R.id.ProductDetails_tv_desc).startsWith("فروش عمده شیر و ماست"));
        HomeListTest.waitForPicture(ad.findViewById(R.id.company_image), ad.getString(R.string.image_path) + "a1.png");
        // Shared text is the title, a blank line, then the ad link base followed by the ad's page
        // name.
        assertEquals("فروش عمده شیر پاستوریزه\n\n" + ad.getString(R.string.share_add_link) + "903111.html",
                BusinessPageTest.share(ad, R.id.product_details_share_button));

        ad.findViewById(R.id.displayContact).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("شهرک صنعتی شمس آباد", ((TextView) contact.findViewById(R.id.contact_address)).getText().toString());
        contact.findViewById(R.id.contact_email).performClick();
        // The email button starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@kouhsar.ir"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        contact.findViewById(R.id.contact_tel).performClick();
        Intent dial = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02136001122", dial.getDataString());
    }
}
