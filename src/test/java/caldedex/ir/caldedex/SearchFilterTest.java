/*
 * Checks FilterActivity as the home list's search button opens it. The tests fill spinners through
 * CategoryPickerTest.choose, set the text, submit, and hand the result back to the list with
 * receiveResult. In the first test, an ad search with text leaves one matching row and moves the
 * list to tab 2. In the second, an empty form is refused with a dialog. A type, category and
 * position "همه ایران" with no text then shows a no-content button that opens AdminActivity.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the filter screen (request 1050) and what the home list shows for its answer. */
public class SearchFilterTest extends AppTestBase {

    /** The filter screen as the home list's search button opens it. */
    static FilterActivity filterScreen(ListActivity list) {
        // LaunchTest.firstRow is called on the list before its button_login is tapped. The intent
        // that tap starts is used to build the filter screen.
        LaunchTest.firstRow(list);
        list.findViewById(R.id.button_login).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        waitFor(() -> true);
        return filter;
    }

    private static void submit(ListActivity list, FilterActivity filter) {
        filter.findViewById(R.id.FilterForm_submit).performClick();
        assertTrue(filter.isFinishing());
        // The filter's own intent is used as the request, so the list sees the result as the
        // answer to the request it started.
        shadowOf(list).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void everyFieldAndText_searchResultAndTabMoves() {
        ListActivity list = HomeListTest.home();
        FilterActivity filter = filterScreen(list);
        ((RtlMaterialSpinner) filter.findViewById(R.id.spinnerTarget)).setSelection(3); // آگهی ها
        waitFor(() -> true);
        // the search endpoints leave the type out: no ad of this type matches the text
        ((RtlMaterialSpinner) filter.findViewById(R.id.spinnerType)).setSelection(10); // استخدام
        // choose walks one level per label. The spinner then shows the path joined with " --> ",
        // as the asserts below expect.
        CategoryPickerTest.choose(filter, R.id.spinnerCategory, "خدمات مهندسی برق", "تابلو برق");
        CategoryPickerTest.choose(filter, R.id.spinnerPosition, "اصفهان", "کاشان", "شهرک صنعتی امیرکبیر کاشان");
        assertEquals("خدمات مهندسی برق --> تابلو برق", BusinessPageTest.text(filter, R.id.spinnerCategory));
        assertEquals("اصفهان --> کاشان --> شهرک صنعتی امیرکبیر کاشان", BusinessPageTest.text(filter, R.id.spinnerPosition));
        ((EditText) filter.findViewById(R.id.searchEditText)).setText("تابلو");
        submit(list, filter);

        RecyclerView rows = HomeListTest.rows(list);
        // The wait requires both one adapter item and one laid-out child, so getChildAt(0) has a
        // view to read.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("تولید تابلو برق سفارشی", HomeListTest.text(rows.getChildAt(0), R.id.companyList_name));
        // After an ad search the list's selected tab is index 2.
        assertTrue(((TabLayout) list.findViewById(R.id.tabs)).getTabAt(2).view.isSelected());
    }

    @Test
    public void incompleteFormRefused_emptyTextBrowsesByType() {
        ListActivity list = HomeListTest.home();
        FilterActivity filter = filterScreen(list);
        // With nothing chosen, submit keeps the screen open and shows a dialog.
        filter.findViewById(R.id.FilterForm_submit).performClick();
        assertFalse(filter.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((RtlMaterialSpinner) filter.findViewById(R.id.spinnerType)).setSelection(2); // وارد کننده
        CategoryPickerTest.choose(filter, R.id.spinnerCategory, "صنایع غذایی", "شیرینی و شکلات");
        CategoryPickerTest.choose(filter, R.id.spinnerPosition, "همه ایران");
        submit(list, filter);

        Button noContent = list.findViewById(R.id.buttonNoContent);
        waitFor(() -> noContent.getVisibility() == View.VISIBLE);
        // Browsing by type finds no business, so the no-content button shows instead of rows.
        assertEquals("هیچ کسب و کار در گروه انتخاب شده ثبت نشده است", noContent.getText().toString());
        noContent.performClick();
        assertEquals(AdminActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
