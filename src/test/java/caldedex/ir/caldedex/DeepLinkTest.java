/*
 * Checks how SplashActivity routes a notification tap. The notification extra selects the kind,
 * and content carries a url, an id pair or triple joined by underscores, or HTML. route builds the
 * splash with both extras and returns the intent it starts. The test either inspects that intent's
 * extras or builds the target activity from it and checks what it displays.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J2: SplashActivity opened with `notification` / `content` (a tray tap) routes to the linked screen. */
public class DeepLinkTest extends AppTestBase {

    private static Intent route(String notification, String content) {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("notification", notification).putExtra("content", content);
        // Only the first activity the splash starts is returned. Anything it starts later is
        // ignored.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class, tap).setup().get()).getNextStartedActivity();
    }

    @Test
    public void eachKindOpensItsScreen() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.domain) + "/appterms.html";
        // A link opens the given url in a viewer through ACTION_VIEW.
        Intent link = route("link", url);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());

        // An Ad content is passed on to AdDetailsActivity, which loads the ad's title from the
        // server.
        AdDetailsActivity ad = Robolectric.buildActivity(AdDetailsActivity.class, route("Ad", "2_90312")).setup().get();
        TextView title = ad.findViewById(R.id.ProductDetails_mainTitle);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("استخدام راننده کامیون", title.getText().toString());

        Intent product = route("product", "1_48213_2");
        assertEquals(CompanyActivity.class.getName(), product.getComponent().getClassName());
        // "1_48213_2" is split on underscores into id 1 (int), rn 48213 (int) and productid "2"
        // (string).
        assertEquals(1, product.getIntExtra("id", -1));
        assertEquals(48213, product.getIntExtra("rn", -1));
        assertEquals("2", product.getStringExtra("productid"));

        Intent company = route("company", "1_48213");
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(1, company.getIntExtra("id", -1));
        assertEquals(48213, company.getIntExtra("rn", -1));
        // A company link has only two parts. The Token extra is set to an empty string, not left
        // out.
        assertEquals("", company.getStringExtra("Token"));

        NotificationActivity news = Robolectric.buildActivity(NotificationActivity.class, route("news", "<h3>نمایشگاه صنعت</h3>")).setup().get();
        // The news screen adds its WebView as the first child of RelativeLayout1 and loads the
        // content as HTML.
        WebView page = (WebView) news.<ViewGroup>findViewById(R.id.RelativeLayout1).getChildAt(0);
        assertEquals("<h3>نمایشگاه صنعت</h3>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }
}
