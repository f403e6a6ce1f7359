/*
 * Tests the business pages reached from the home list against the stub server. Shared static
 * helpers do five things: read a TextView's text, tap a home-list row by title and return the
 * intent it starts, build a company page and wait for its name, press a share button and unwrap
 * the shared text, and build the next started activity after checking its class. The tests chain
 * these helpers through a company row's page, a product row that opens its business on that
 * product, the products grid down to one product's detail and full image, and the managers list.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J9: a business page from a company or product row, its products and managers. */
public class BusinessPageTest extends AppTestBase {

    static String text(Activity a, int id) {
        // Casts without checking, so each id passed here must name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent tapRow(ListActivity list, String title) {
        RecyclerView rows = HomeListTest.rows(list);
        // Rows arrive from the server on other threads, so the row is looked up again after the
        // wait instead of being kept from inside the condition.
        waitFor(() -> HomeListTest.row(rows, R.id.companyList_name, title) != null);
        HomeListTest.row(rows, R.id.companyList_name, title).performClick();
        // Returns null when the tap starts nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The business page opened from this intent, once it shows this name. */
    static CompanyActivity companyPage(Intent intent, String name) {
        CompanyActivity page = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
        // The title is filled only when the server answers, so waiting for it means the page's
        // data has loaded.
        waitFor(() -> name.equals(text(page, R.id.ProductDetails_mainTitle)));
        return page;
    }

    static String share(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share buttons start a chooser; the text sits in the EXTRA_TEXT of the intent wrapped
        // inside it.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started a different screen, before trying to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void companyRowOpensItsPage() throws Exception {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "برق صنعت نوین"), "برق صنعت نوین");
        assertEquals("طراحی و ساخت تابلو برق صنعتی", text(page, R.id.ProductDetails_secondaryTitle));
        assertTrue(text(page, R.id.ProductDetails_tv_desc).startsWith("برق صنعت نوین تابلوهای برق"));
        HomeListTest.waitForPicture(page.findViewById(R.id.company_image), page.getString(R.string.image_path) + "c5.png");
        RecyclerView strip = page.findViewById(R.id.productListRecycle);
        // The strip lists this business's products; waiting for one child means its single product
        // has been bound.
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals(Arrays.asList("تابلو برق توزیع"), HomeListTest.texts(strip, R.id.vh1_title));
        // Shared text for a business is its name, its subtitle, a blank line, then the share link
        // base and the page name.
        assertEquals("برق صنعت نوین\nطراحی و ساخت تابلو برق صنعتی\n\n" + page.getString(R.string.shareLink) + "706445.html",
                share(page, R.id.product_details_share_button));
    }

    @Test
    public void productRowOpensItsBusinessOnThatProduct_noManagersIsSaid() {
        ListActivity list = HomeListTest.home();
        LaunchTest.firstRow(list);
        HomeListTest.tab(list, 1, "طراحی سه بعدی فضای داخلی");
        CompanyActivity page = companyPage(tapRow(list, "لوله پلی اتیلن"), "لوله پلی اتیلن");
        assertTrue(text(page, R.id.ProductDetails_tv_desc).startsWith("لوله پلی اتیلن فشار قوی"));
        // Opened on a product, the page's title is the product's name, while the action bar keeps
        // the business's name.
        assertEquals("تاسیسات آبان", page.getSupportActionBar().getTitle().toString());
        assertTrue(share(page, R.id.product_details_share_button).startsWith("لوله پلی اتیلن\nتاسیسات آبان\n"));

        page.findViewById(R.id.company_managers).performClick();
        // With no managers, the tap starts no screen; a dialog shows the no_manager message
        // instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.no_manager), HomeListTest.dialogMessage());
    }

    @Test
    public void productsGridOpensADetailAndItsFullImage() throws Exception {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "لبنیات کوهسار"), "لبنیات کوهسار");
        page.findViewById(R.id.company_products).performClick();
        ProductsActivity grid = next(page, ProductsActivity.class);
        RecyclerView rows = grid.findViewById(R.id.productListRecycle);
        // Waits for all three products so the titles can be compared in order.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("شیر کم چرب پاستوریزه", "ماست پرچرب", "پنیر لاکتیکی"), HomeListTest.texts(rows, R.id.vh1_title));

        rows.getChildAt(0).performClick();
        ProductDetailsActivity detail = next(grid, ProductDetailsActivity.class);
        assertEquals("شیر کم چرب پاستوریزه", text(detail, R.id.ProductDetails_mainTitle));
        // On a product detail, the secondary title holds a price line instead of a subtitle.
        assertEquals("قیمت : 45000", text(detail, R.id.ProductDetails_secondaryTitle));
        // Attributes appear as "name : value" lines within one TextView.
        assertTrue(text(detail, R.id.AttributeLayout).contains("حجم بسته : یک لیتری\n"));
        assertEquals("شیر کم چرب پاستوریزه\n\n" + detail.getString(R.string.shareLinkProduct) + "731051-1.html",
                share(detail, R.id.product_details_share_button));

        String full = detail.getString(R.string.image_path) + "p1.png";
        ImageView image = detail.findViewById(R.id.company_image);
        // The detail shows the full-size image path, and tapping it passes that same URL to the
        // viewer in "ImageUrl".
        HomeListTest.waitForPicture(image, full);
        image.performClick();
        ImageActivity viewer = next(detail, ImageActivity.class);
        assertEquals(full, viewer.getIntent().getStringExtra("ImageUrl"));
        HomeListTest.waitForPicture(viewer.findViewById(R.id.image_full), full);
    }

    @Test
    public void managersList() {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "لبنیات کوهسار"), "لبنیات کوهسار");
        page.findViewById(R.id.company_managers).performClick();
        ManagersActivity managers = next(page, ManagersActivity.class);
        RecyclerView rows = managers.findViewById(R.id.managerListRecycle);
        // Two rows means both managers of this business have been bound.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("رضا کوهساری", "مریم احمدی"), HomeListTest.texts(rows, R.id.vh1_title));
        // The first manager's subtitle is the localized director label, a colon, then the role.
        assertEquals(managers.getString(R.string.director) + " : مدیر عامل", HomeListTest.text(rows.getChildAt(0), R.id.vh1_subtitle));
    }
}
