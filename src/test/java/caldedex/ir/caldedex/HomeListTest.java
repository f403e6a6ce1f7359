/*
 * Checks ListActivity, the home list: its three tabs, paging when the list scrolls to the end,
 * category extras, price binding in ListAdapter, and retry after a refused connection. It also
 * holds helpers used by other tests: building the home screen, reading row texts from the
 * RecyclerView's current children, finding a row by text, switching tabs, opening drawer items,
 * and waiting for an image to match the server's picture. Row lookups see only laid-out children,
 * so tests scroll before reading rows far down the list.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import caldedex.stub.StubServer;
import ir.caldedex.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: the home list's three tabs, paging, and the retry after a refused connection. */
public class HomeListTest extends AppTestBase {

    /** The home list as SplashActivity starts it. */
    static ListActivity home() {
        // An intent with no extras loads the unfiltered list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    static RecyclerView rows(ListActivity list) {
        return list.findViewById(R.id.companyListRecycle);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(RecyclerView rows, int id) {
        List<String> out = new ArrayList<>();
        // Reads one text view from each laid-out child in order, so rows not yet bound are
        // missing.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(text(rows.getChildAt(i), id));
        return out;
    }

    static View row(RecyclerView rows, int id, String text) {
        int i = texts(rows, id).indexOf(text);
        // Returns null when no laid-out row has that text. Callers wait on that before clicking.
        return i < 0 ? null : rows.getChildAt(i);
    }

    /** Taps a tab; waits for its page 1, headed by this title. */
    static View tab(ListActivity list, int index, String firstTitle) {
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(index).view.performClick();
        // A tab counts as loaded only when its progress bar is gone and the first row's name
        // matches. An older tab's rows still showing are not mistaken for the new page.
        RecyclerView rows = rows(list);
        View spinner = list.findViewById(R.id.companyListprogressbar);
        waitFor(() -> spinner.getVisibility() == View.GONE && rows.getChildCount() > 0
                && firstTitle.equals(text(rows.getChildAt(0), R.id.companyList_name)));
        return rows.getChildAt(0);
    }

    static void drawer(ListActivity list, int item) {
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static String dialogMessage() {
        // Reads the message text of the newest dialog, whichever screen showed it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the image view shows the picture the server has at this address. */
    static void waitForPicture(ImageView image, String url) throws Exception {
        int corner;
        // The server's picture is downloaded and decoded, and pixel (1,1) is kept as its
        // fingerprint.
        try (InputStream in = new URL(url).openStream()) {
            corner = BitmapFactory.decodeStream(in).getPixel(1, 1);
        }
        // The image view counts as showing it once its drawable is a bitmap whose pixel (1,1)
        // equals that fingerprint. A placeholder does not match.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == corner);
    }

    @Test
    public void eachTabShowsItsFirstPage() throws Exception {
        ListActivity list = home();
        assertEquals("برق صنعت نوین", LaunchTest.firstRow(list));
        View row = rows(list).getChildAt(0);
        // On the companies tab the score row shows the nt_score label followed by the score.
        assertEquals(list.getString(R.string.nt_score) + "150", text(row, R.id.companylist_Score));
        waitForPicture(row.findViewById(R.id.companylist_image), list.getString(R.string.image_path_thumbnails) + "c5.png");
        assertEquals(6, rows(list).getAdapter().getItemCount());

        row = tab(list, 1, "طراحی سه بعدی فضای داخلی");
        // On the second tab the same view shows the price label, " : ", and the price.
        assertEquals(list.getString(R.string.price) + " : 15000000", text(row, R.id.companylist_Score));
        assertEquals(11, rows(list).getAdapter().getItemCount());

        row = tab(list, 2, "تولید تابلو برق سفارشی");
        assertEquals("تولید و فروش", text(row, R.id.companylist_Score));
        assertEquals(4, rows(list).getAdapter().getItemCount());
    }

    /** The seed has 6 companies; an owner adds more through the signed admin API. */
    private static void addCompanies(int count) throws Exception {
        // The owner's RandomNumber is read from preferences after sign-in and is needed to sign
        // each insert.
        String token = signIn(OWNER_MOBILE);
        String rn = prefs().getString("RandomNumber", "");
        APIService api = ServiceGenerator.createService(APIService.class);
        for (int i = 1; i <= count; i++) {
            // Each insert asks for a fresh challenge and sends MD5(challenge + RandomNumber) as
            // its signature. The picture part is null.
            String challenge = api.Challenge(token).execute().body();
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("CompanyName", RequestBody.create(MultipartBody.FORM, "شرکت نمونه " + i));
            assertTrue(api.InsertCompany(token, Novin.MD5(challenge + rn), map, null).execute().isSuccessful());
        }
    }

    @Test
    public void aFullPageLoadsTheNextOnScroll() throws Exception {
        addCompanies(55); // 61 companies: page 1 is full (60 rows), page 2 has one
        ListActivity list = home();
        RecyclerView rows = rows(list);
        LaunchTest.firstRow(list);
        assertEquals(60, rows.getAdapter().getItemCount());
        // Records the start and size of the last range the adapter reports as inserted.
        int[] inserted = new int[2];
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });

        // Scrolling to the last row of a full page triggers the request for page 2.
        rows.scrollToPosition(59);
        waitFor(() -> rows.getAdapter().getItemCount() > 60);
        for (int i = 0; i < 30; i++) waitFor(() -> true); // any further answer on its way
        assertEquals(61, rows.getAdapter().getItemCount());
        // The single extra company is appended as one range of size 1 starting at position 60.
        assertArrayEquals(new int[]{60, 1}, inserted);
        rows.scrollToPosition(60);
        waitFor(() -> true);
        // After scrolling, the last laid-out row is the last company added.
        assertEquals("شرکت نمونه 55", text(rows.getChildAt(rows.getChildCount() - 1), R.id.companyList_name));
    }

    @Test
    public void categoryExtrasFilterTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("maincategory", "1").putExtra("category", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals("لبنیات کوهسار", LaunchTest.firstRow(list));
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void aPricedProductBoundAfterOneWithoutPriceShowsItsPrice() {
        ListActivity list = home();
        // The first product has no SubTitle, and the second has SubTitle "5000".
        List<AppList> products = new Gson().fromJson("[{\"Title\":\"a\"},{\"Title\":\"b\",\"SubTitle\":\"5000\"}]",
                new TypeToken<List<AppList>>() { }.getType());
        ListAdapter adapter = new ListAdapter(list, products, "product");
        ListAdapter.ViewHolder holder = adapter.onCreateViewHolder(rows(list), 0);
        // Both items are bound to the same holder, as happens when a row is recycled. The second
        // bind must show the price even though the first had none.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TextView price = holder.itemView.findViewById(R.id.companylist_Score);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals(list.getString(R.string.price) + " : 5000", price.getText().toString());
    }

    @Test
    public void aRefusedConnectionOffersRetry() {
        ListActivity list;
        AlertDialog dialog;
        // With the stub server stopped, the list's first request is refused and it shows a dialog.
        StubServer.stop();
        try {
            list = home();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            // The server is restarted in finally on the port taken from the domain string. Later
            // tests find it running even if the wait above fails.
            StubServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.domain)).getPort());
        }
        assertTrue(dialogMessage().startsWith(list.getString(R.string.message)));
        // The positive button retries. The first row then loads from the restarted server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("برق صنعت نوین", LaunchTest.firstRow(list));
    }
}
