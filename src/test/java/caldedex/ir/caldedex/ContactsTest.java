/*
 * Checks ContactsActivity on its two entry paths: the drawer's contact item for the website's own
 * details, and a business page's contact button. Under Robolectric Play services are absent, so
 * the map area shows its install panel instead. Each tap is checked through the next intent the
 * activity starts.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ir.caldedex.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: the website's contact (drawer) and a business's (its page); no Play services here. */
public class ContactsTest extends AppTestBase {

    @Test
    public void websiteContactFromTheDrawer_noPlayServicesOffersInstall() {
        ListActivity list = HomeListTest.home();
        HomeListTest.drawer(list, R.id.nav_contactus);
        ContactsActivity contacts = BusinessPageTest.next(list, ContactsActivity.class);
        // The contact details load asynchronously. Each field is shown as a label resource, " : ",
        // and then the value.
        waitFor(() -> BusinessPageTest.text(contacts, R.id.contact_address).equals(contacts.getString(R.string.address) + " : تهران، خیابان ولیعصر، پلاک ۱۲"));
        assertEquals(contacts.getString(R.string.tel) + " : 02188776655", BusinessPageTest.text(contacts, R.id.contact_tel));
        // The website contact has no mobile number to show, so that row is hidden.
        assertEquals(View.GONE, contacts.findViewById(R.id.contact_mobile).getVisibility());

        assertEquals(View.VISIBLE, contacts.findViewById(R.id.contact_rl_map_nosupoort).getVisibility());
        contacts.findViewById(R.id.installPlayService).performClick();
        // The install button opens the Play Store listing for Google Play services through a
        // market: link.
        assertEquals("market://details?id=com.google.android.gms", shadowOf(contacts).getNextStartedActivity().getDataString());
    }

    @Test
    public void businessContactDialsMailsAndBrowses() {
        CompanyActivity page = BusinessPageTest.companyPage(BusinessPageTest.tapRow(HomeListTest.home(), "لبنیات کوهسار"), "لبنیات کوهسار");
        page.findViewById(R.id.company_contactus).performClick();
        ContactsActivity contacts = BusinessPageTest.next(page, ContactsActivity.class);
        assertEquals(contacts.getString(R.string.address) + " : شهرک صنعتی شمس آباد، خیابان سوم", BusinessPageTest.text(contacts, R.id.contact_address));

        contacts.findViewById(R.id.contact_tel).performClick();
        // Tapping the phone row starts an intent with a tel: uri for the number.
        assertEquals("tel:02136001122", shadowOf(contacts).getNextStartedActivity().getDataString());
        contacts.findViewById(R.id.contact_email).performClick();
        // Email goes through a chooser, so the mail intent sits inside the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@kouhsar.ir"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        contacts.findViewById(R.id.contact_website).performClick();
        Intent browse = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The website opens as ACTION_VIEW on an http address.
        assertEquals("http://kouhsar.ir", browse.getDataString());
    }
}
