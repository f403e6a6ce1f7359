package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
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

    static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.vh3_title)).getText().toString());
        return out;
    }

    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.vh3_title)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    /** Taps the rows with these titles in turn, each once its list shows it. */
    static void tap(CategoryListActivity picker, String... titles) {
        RecyclerView rows = picker.findViewById(R.id.list);
        for (String title : titles) {
            waitFor(() -> row(rows, title) != null);
            row(rows, title).performClick();
        }
    }

    /** Taps a picker field of the caller and opens the picker from the intent the caller started. */
    static CategoryListActivity open(Activity caller, int field) {
        caller.findViewById(field).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
    }

    /** Picks through the rows with these titles and hands the picker's answer back to the caller. */
    static void choose(Activity caller, int field, String... titles) {
        CategoryListActivity picker = open(caller, field);
        tap(picker, titles);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String id(Intent result, String level) {
        CategoryList c = result.getParcelableExtra(level);
        return c == null ? null : c.getID();
    }

    @Test
    public void categoryListComesFromTheAssets_searchStartsAtThreeCharacters_andReturnsThePickedLevels() {
        CategoryListActivity picker = open(SearchFilterTest.filterScreen(HomeListTest.home()), R.id.spinnerCategory);
        RecyclerView rows = picker.findViewById(R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> top = Arrays.asList("همه گروه بندی ها", "صنایع غذایی", "مصالح ساختمانی", "تاسیسات ساختمان",
                "خدمات مهندسی برق", "طراحی داخلی");
        assertEquals(top, titles(rows));

        EditText search = picker.findViewById(R.id.search_edittext);
        search.setText("شی");
        waitFor(() -> true);
        assertEquals(top, titles(rows));
        search.setText("شیر");
        waitFor(() -> titles(rows).size() == 4);
        assertEquals(Arrays.asList("صنایع غذایی --> شیرینی و شکلات", "صنایع غذایی --> لبنیات --> شیر و ماست",
                "صنایع غذایی --> شیرینی و شکلات --> شیرینی خشک", "ساختمان و مصالح --> تاسیسات ساختمان --> شیرآلات"), titles(rows));
        search.setText("");
        waitFor(() -> titles(rows).equals(top));
        search.setText("ماست");
        tap(picker, "صنایع غذایی --> لبنیات --> شیر و ماست");

        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("1", "11", "111"), Arrays.asList(id(result, "level1"), id(result, "level2"), id(result, "level3")));
    }

    @Test
    public void placeListStartsWithTheProvinces_backGoesUp_andAnAllRowEndsThePick() {
        CategoryListActivity picker = open(SearchFilterTest.filterScreen(HomeListTest.home()), R.id.spinnerPosition);
        RecyclerView rows = picker.findViewById(R.id.list);
        tap(picker, "اصفهان");
        waitFor(() -> titles(rows).equals(Arrays.asList("همه استان اصفهان", "اصفهان", "کاشان")));
        picker.onBackPressed();
        waitFor(() -> titles(rows).equals(Arrays.asList("همه ایران", "تهران", "اصفهان", "خراسان رضوی")));
        assertFalse(picker.isFinishing());

        tap(picker, "تهران", "همه استان تهران");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("1", id(result, "level1"));
        assertEquals("-1", id(result, "level2"));
        assertNull(id(result, "level3"));
    }
}
