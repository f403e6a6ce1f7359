/*
 * Opens the drawer's about-us, terms and about-app pages from the home list and checks what each
 * WebView loads. About-us is HTML data loaded with a base URL. Terms and about-app are URLs on the
 * app's domain, whose bodies are then fetched directly. The file also checks that a tel link
 * becomes a dial intent, and that a failed details request shows an error and closes its loading
 * dialog.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import caldedex.stub.StubServer;
import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the drawer's about-us (from the server's website details), terms and about-app pages. */
public class StaticPagesTest extends AppTestBase {

    private static WebView page(ListActivity list, int item) {
        // HomeListTest.drawer taps the item, and BusinessPageTest.next builds the WebViewActivity
        // it started. The WebView is taken as the first child of RelativeLayout1.
        HomeListTest.drawer(list, item);
        WebViewActivity screen = BusinessPageTest.next(list, WebViewActivity.class);
        return (WebView) ((ViewGroup) screen.findViewById(R.id.RelativeLayout1)).getChildAt(0);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // \A matches only at the start of input, so next() returns the whole body; an empty
            // body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutUsTermsAndAboutApp() throws Exception {
        ListActivity list = HomeListTest.home();
        WebView web = page(list, R.id.nav_aboutus);
        // The about-us content is loaded asynchronously through loadDataWithBaseURL, so the test
        // waits until the shadow records it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>درباره کلدکس</h3>"));

        // For a tel link the client returns true, so the WebView does not load it, and a dial
        // intent with the same number must be started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:02188776655"));
        Intent dial = shadowOf((WebViewActivity) web.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());

        String domain = list.getString(R.string.domain);
        String terms = shadowOf(page(list, R.id.nav_law)).getLastLoadedUrl();
        assertEquals(domain + "/appterms.html?id=5", terms);
        // fetch reads the page from the server, so the URL has to resolve there, not just match
        // the expected string.
        assertTrue(fetch(terms).contains("<h3>قوانین و مقررات</h3>"));
        String about = shadowOf(page(list, R.id.nav_aboutapp)).getLastLoadedUrl();
        assertEquals(domain + "/aboutapp.html?id=5", about);
        assertTrue(fetch(about).contains("<h3>درباره اپلیکیشن</h3>"));
    }

    @Test
    public void aRefusedAboutUsClosesItsLoadingDialog() {
        // failNext makes the next GetWebsite_Details call answer 500.
        StubServer.failNext("GetWebsite_Details", 500);
        ListActivity list = HomeListTest.home();
        page(list, R.id.nav_aboutus);
        // Only the message_error2 prefix is checked; anything appended after it is ignored.
        assertTrue(SignInTest.latestMessage().startsWith(list.getString(R.string.message_error2)));
        // All shown dialogs are scanned, so a progress dialog left behind the error message would
        // still fail the test.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
