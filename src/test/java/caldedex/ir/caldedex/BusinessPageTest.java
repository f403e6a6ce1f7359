package caldedex.ir.caldedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J9: a business page from a company or product row, its products (grid, detail, full image) and managers. */
public class BusinessPageTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Titles (vh1_title) of the rows of a list. */
    static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.vh1_title)).getText().toString());
        return out;
    }

    /** Taps the home list's row with this title and hands back the intent it starts. */
    static Intent tapRow(ListActivity list, String title) {
        RecyclerView rows = HomeListTest.rows(list);
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++)
                if (title.equals(HomeListTest.text(rows.getChildAt(i), R.id.companyList_name))) return true;
            return false;
        });
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(HomeListTest.text(rows.getChildAt(i), R.id.companyList_name))) rows.getChildAt(i).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** The business page opened from this intent, once the server's page is in and shows this name. */
    static CompanyActivity companyPage(Intent intent, String name) {
        CompanyActivity page = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
        waitFor(() -> name.equals(text(page, R.id.ProductDetails_mainTitle)));
        return page;
    }

    /** Taps a view that shares and hands back the shared text. */
    static String share(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void companyRowOpensItsPage_imageProductStripShareAndBottomNavigation() throws Exception {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "برق صنعت نوین"), "برق صنعت نوین");
        assertEquals("طراحی و ساخت تابلو برق صنعتی", text(page, R.id.ProductDetails_secondaryTitle));
        assertEquals("برق صنعت نوین تابلوهای برق فشار ضعیف را برای کارخانه ها طراحی، ساخت و نصب می کند.",
                text(page, R.id.ProductDetails_tv_desc));
        HomeListTest.waitForPicture(page.findViewById(R.id.company_image), page.getString(R.string.image_path) + "c5.png");
        RecyclerView strip = page.findViewById(R.id.productListRecycle);
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals(Arrays.asList("تابلو برق توزیع"), titles(strip));
        assertEquals("برق صنعت نوین\nطراحی و ساخت تابلو برق صنعتی\n\n" + page.getString(R.string.shareLink) + "706445.html",
                share(page, R.id.product_details_share_button));

        page.findViewById(R.id.company_products).performClick();
        assertEquals(1, next(page, ProductsActivity.class).getIntent().getParcelableArrayListExtra("productlist").size());
        page.findViewById(R.id.company_managers).performClick();
        assertEquals(1, next(page, ManagersActivity.class).getIntent().getParcelableArrayListExtra("managerlist").size());
        page.findViewById(R.id.company_contactus).performClick();
        CompanyDetails contact = next(page, ContactsActivity.class).getIntent().getParcelableExtra("contact");
        assertEquals("03155441122", contact.getTel());
    }

    @Test
    public void productRowOpensItsBusinessPageOnThatProduct_andABusinessWithoutManagersSaysSo() {
        ListActivity list = HomeListTest.home();
        LaunchTest.firstRow(list);
        HomeListTest.tab(list, 1, "طراحی سه بعدی فضای داخلی");
        CompanyActivity page = companyPage(tapRow(list, "لوله پلی اتیلن"), "لوله پلی اتیلن");
        assertEquals("لوله پلی اتیلن فشار قوی در قطرهای مختلف.", text(page, R.id.ProductDetails_tv_desc));
        assertEquals("تاسیسات آبان", page.getSupportActionBar().getTitle().toString());
        assertTrue(share(page, R.id.product_details_share_button).startsWith("لوله پلی اتیلن\nتاسیسات آبان\n"));

        page.findViewById(R.id.company_managers).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.no_manager), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void productsGridOpensADetail_withAttributesPriceFullImageAndShare() throws Exception {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "لبنیات کوهسار"), "لبنیات کوهسار");
        page.findViewById(R.id.company_products).performClick();
        ProductsActivity grid = next(page, ProductsActivity.class);
        RecyclerView rows = grid.findViewById(R.id.productListRecycle);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("شیر کم چرب پاستوریزه", "ماست پرچرب", "پنیر لاکتیکی"), titles(rows));
        assertEquals("قیمت : تماس بگیرید", ((TextView) rows.getChildAt(1).findViewById(R.id.vh1_subtitle)).getText().toString());

        rows.getChildAt(0).performClick();
        ProductDetailsActivity detail = next(grid, ProductDetailsActivity.class);
        assertEquals("شیر کم چرب پاستوریزه", text(detail, R.id.ProductDetails_mainTitle));
        assertEquals("قیمت : 45000", text(detail, R.id.ProductDetails_secondaryTitle));
        assertEquals("شیر تازه با یک و نیم درصد چربی.", text(detail, R.id.ProductDetails_tv_desc));
        String attributes = text(detail, R.id.AttributeLayout);
        assertTrue(attributes, attributes.contains("حجم بسته : یک لیتری\n") && attributes.contains("نوع چربی : کم چرب\n"));
        assertEquals("شیر کم چرب پاستوریزه\n\n" + detail.getString(R.string.shareLinkProduct) + "731051-1.html",
                share(detail, R.id.product_details_share_button));

        String full = detail.getString(R.string.image_path) + "p1.png";
        ImageView image = detail.findViewById(R.id.company_image);
        HomeListTest.waitForPicture(image, full);
        image.performClick();
        ImageActivity viewer = next(detail, ImageActivity.class);
        assertEquals(full, viewer.getIntent().getStringExtra("ImageUrl"));
        HomeListTest.waitForPicture(viewer.findViewById(R.id.image_full), full);
    }

    @Test
    public void managersListShowsTheBusinessManagers() {
        CompanyActivity page = companyPage(tapRow(HomeListTest.home(), "لبنیات کوهسار"), "لبنیات کوهسار");
        page.findViewById(R.id.company_managers).performClick();
        ManagersActivity managers = next(page, ManagersActivity.class);
        RecyclerView rows = managers.findViewById(R.id.managerListRecycle);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("رضا کوهساری", "مریم احمدی"), titles(rows));
        assertEquals(managers.getString(R.string.director) + " : مدیر عامل",
                ((TextView) rows.getChildAt(0).findViewById(R.id.vh1_subtitle)).getText().toString());
    }
}
