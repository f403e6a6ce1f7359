/*
 * Exercises CategoryListActivity, the category and place picker, as other screens open it, and
 * provides open, tap and choose for other tests. Rows are found by their visible title text
 * through HomeListTest helpers. The picker reports its choice as up to three parcelable
 * CategoryList extras named level1 to level3. choose carries a whole round trip: it clicks the
 * caller's field, builds the picker from the started intent, taps rows until the picker finishes,
 * then feeds its result code and intent back to the caller.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the category and place picker (CategoryListActivity) as the filter screen opens it. */
public class CategoryPickerTest extends AppTestBase {

    /**
     * Only rows currently laid out as children of the RecyclerView are read, not the whole
     * adapter.
     */
    private static List<String> titles(RecyclerView rows) {
        return HomeListTest.texts(rows, R.id.vh3_title);
    }

    static void tap(CategoryListActivity picker, String... titles) {
        RecyclerView rows = picker.findViewById(R.id.list);
        for (String title : titles) {
            // Each tap may reload the list with the next level, so every title is awaited before
            // it is clicked.
            waitFor(() -> HomeListTest.row(rows, R.id.vh3_title, title) != null);
            HomeListTest.row(rows, R.id.vh3_title, title).performClick();
        }
    }

    /** Taps a picker field of the caller and opens the picker it starts. */
    static CategoryListActivity open(Activity caller, int field) {
        // Only the picker is returned. The caller never receives a result from this helper.
        caller.findViewById(field).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
    }

    /** Picks these rows and hands the picker's answer back to the caller. */
    static void choose(Activity caller, int field, String... titles) {
        caller.findViewById(field).performClick();
        Intent request = shadowOf(caller).getNextStartedActivity();
        // The request goes through passed before the picker is built from it. The same is done to
        // the result before it is handed back.
        CategoryListActivity picker = Robolectric.buildActivity(CategoryListActivity.class, passed(request)).setup().get();
        tap(picker, titles);
        // Tapping the last title must end the pick. Otherwise there is no result to return.
        assertTrue(picker.isFinishing());
        // The caller receives the result against its own request intent, so its onActivityResult
        // sees the same request code it used.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), passed(shadowOf(picker).getResultIntent()));
    }

    private static String id(Intent result, String level) {
        // Returns null when the result has no entry for that level.
        CategoryList c = result.getParcelableExtra(level);
        return c == null ? null : c.getID();
    }

    @Test
    public void categoriesFromAssets_searchFromThreeCharacters() {
        CategoryListActivity picker = open(SearchFilterTest.filterScreen(HomeListTest.home()), R.id.spinnerCategory);
        RecyclerView rows = picker.findViewById(R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> top = Arrays.asList("همه گروه بندی ها", "صنایع غذایی", "مصالح ساختمانی", "تاسیسات ساختمان",
                "خدمات مهندسی برق", "طراحی داخلی");
        assertEquals(top, titles(rows));

        EditText search = picker.findViewById(R.id.search_edittext);
        search.setText("شی");
        // A single wait cycle lets a search triggered by two characters run, if any would. The
        // list stays unfiltered.
        waitFor(() -> true);
        assertEquals(top, titles(rows));
        search.setText("شیر");
        // With three characters the list narrows to four rows: one category and three
        // subcategories whose titles contain the text.
        waitFor(() -> titles(rows).size() == 4); // a category and three subcategories
        tap(picker, "صنایع غذایی --> لبنیات --> شیر و ماست");

        assertTrue(picker.isFinishing());
        // The picker finishes with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("1", "11", "111"), Arrays.asList(id(result, "level1"), id(result, "level2"), id(result, "level3")));
    }

    @Test
    public void placesWalkDown_backGoesUp_allRowEndsThePick() {
        CategoryListActivity picker = open(SearchFilterTest.filterScreen(HomeListTest.home()), R.id.spinnerPosition);
        RecyclerView rows = picker.findViewById(R.id.list);
        tap(picker, "اصفهان");
        waitFor(() -> titles(rows).equals(Arrays.asList("همه استان اصفهان", "اصفهان", "کاشان")));
        // Back from a county list returns to the state list instead of closing the picker.
        picker.onBackPressed();
        waitFor(() -> titles(rows).equals(Arrays.asList("همه ایران", "تهران", "اصفهان", "خراسان رضوی")));
        assertFalse(picker.isFinishing());

        tap(picker, "تهران", "همه استان تهران");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("1", id(result, "level1"));
        // The "all of the state" row reports level2 as "-1" and leaves level3 out entirely.
        assertEquals("-1", id(result, "level2"));
        assertNull(id(result, "level3"));
    }

    /** An industry preset lists only that industry, with no state chosen above it. */
    @Test
    public void anIndustryPickedAloneGetsItsCountyAndState() {
        // A picker opened directly with type "position" and given an industry item, with no state
        // or county chosen first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class).putExtra("type", "position");
        CategoryListActivity picker = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        picker.onClick(new MyDatabase(picker).getItemByID("2002", "industry"), "industry");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker looks up the county and state above industry "2002" and returns them with it.
        assertEquals("کاشان", ((CategoryList) result.getParcelableExtra("level2")).getTitle());
        assertEquals("اصفهان", ((CategoryList) result.getParcelableExtra("level1")).getTitle());
        assertEquals("2002", id(result, "level3"));
    }
}
