/*
 * Lets the user walk a tree of up to three levels and returns the chosen path: main category,
 * category and subcategory for type "category" (type "product" starts at the subcategories of the
 * "id" extra), and state, county and industry for type "position". onCreate builds the first list
 * from MyDatabase, or from Novin for categories, and gives it to a CategoryListAdapter, which on
 * each tap calls onClick here before swapping its own list to the children. onClick and
 * onBackPressed share level, mainCat, _cat and subCat: taps raise level, back lowers it, and
 * finishing puts the picked items in the result as level1, level2 and level3.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.caldedex.R;

import java.util.ArrayList;

public class CategoryListActivity extends AppCompatActivity implements CategoryItemClick {
    private CategoryListAdapter categoryListAdapter;
    ArrayList<CategoryList> categoryArray = null;
    /**
     * Parsed from string resources in onCreate, where -1 marks a level as open; for type
     * "position" onCreate starts the list just below the deepest fixed ID.
     */
    int provinceID, cityID, industryID;
    private MyDatabase db;
    CategoryList mainCat = null;
    CategoryList _cat = null;
    CategoryList subCat = null;
    EditText searchEditText;
    String type;
    Context context;
    /**
     * level is the depth now on screen, starting at 1, raised by onClick and lowered by
     * onBackPressed; deep is how many levels a pick goes through, so with 2 a tap on a category or
     * county ends the activity.
     */
    int level = 1, deep = 3;
    /**
     * Set when the starting Intent has a "default" extra; lists then gain an entry with ID "-1"
     * that ends the pick at the level where it appears.
     */
    boolean addDefaultText = false;
    String defulatText;
    private RecyclerView recyclerView;

    /**
     * Back steps up one level and leaves the activity only from the top one. Example: at level 3
     * it reloads the level-2 list and level becomes 2; a second press shows categoryArray again
     * and level becomes 1; a third sets result 1 with no data and closes.
     */
    @Override
    public void onBackPressed() {
        if (level == 1) {
            if (getParent() == null) {
                // Result code 1 with null data carries no picked items; when the activity is
                // hosted inside a parent, the result is set on the parent instead.
                setResult(1, null);
            } else {
                getParent().setResult(1, null);
            }
            super.onBackPressed();
        } else if (level == 2) {
            // The adapter only reassigned its own list while descending, so categoryArray still
            // holds the first-level items and a fresh adapter over it restores them.
            categoryListAdapter = new CategoryListAdapter(this, categoryArray, this, deep, addDefaultText);
            recyclerView.setAdapter(categoryListAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
        } else if (level == 3) {

            // Rebuilds the level-2 list from the parent of the chosen _cat, from "category" or
            // "tbcounty" by type, so the siblings of the last pick reappear; with addDefaultText
            // an entry with ID "-1", a fixed prefix plus mainCat's title and mainCat as parent
            // goes first.
            ArrayList<CategoryList> list;
            if (type.equals("category")) {
                list = db.getlist(_cat.getParentID(), "category", "");
                if (addDefaultText) {
                    CategoryList defualtItem = new CategoryList();
                    defualtItem.setID("-1");
                    defualtItem.setTitle("\u0647\u0645\u0647 \u06af\u0631\u0648\u0647 \u0628\u0646\u062f\u06cc " + mainCat.getTitle());
                    defualtItem.setParentID(mainCat.getID());
                    defualtItem.setTableName("category");
                    list.add(0, defualtItem);
                }
            } else {
                list = db.getlist(_cat.getParentID(), "tbcounty", "");
                if (addDefaultText) {
                    CategoryList defualtItem = new CategoryList();
                    defualtItem.setID("-1");
                    defualtItem.setTitle("\u0647\u0645\u0647 \u0627\u0633\u062a\u0627\u0646 " + mainCat.getTitle());
                    defualtItem.setParentID(mainCat.getID());
                    defualtItem.setTableName("tbcounty");
                    list.add(0, defualtItem);
                }
            }
            categoryListAdapter = new CategoryListAdapter(this, list, this, deep, addDefaultText);
            recyclerView.setAdapter(categoryListAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // Runs on every path, so level falls by one per back press, including after the level-1
        // branch has closed the activity.
        level--;
    }

    /**
     * Called by the adapter before it swaps its list, with the tapped item and its table name.
     * Each tap raises level, stores the item in the slot for its depth and finishes once the pick
     * is complete: at a subcategory or industry, at a category or county when deep is 2, or at any
     * item whose ID is "-1".
     */
    @Override
    public void onClick(CategoryList item, String tableName) {
        level++;
        if (tableName.equals("maincategory") || tableName.equals("tbstate")) {
            mainCat = item;
        } else if (tableName.equals("category") || tableName.equals("tbcounty")) {
            _cat = item;
            if (mainCat == null) {
                // When no first-level item was tapped or loaded, builds one holding only _cat's
                // parent ID, with an empty title and parent "-1", so the result has a level1
                // carrying that ID.
                mainCat = new CategoryList("", "maincategory", "-1", _cat.getParentID());
            }
            // With deep 2 the category or county is the last level, so the pick ends here with two
            // items.
            if (deep == 2) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("level1", mainCat);
                returnIntent.putExtra("level2", _cat);
                if (getParent() == null) {
                    setResult(1, returnIntent);
                } else {
                    getParent().setResult(1, returnIntent);
                }
                finish();
            }
        } else if (tableName.equals("subcategory") || tableName.equals("industry")) {
            subCat = item;
            // Without mainCat, the parents are looked up from the database: "category" and
            // "maincategory" for a subcategory, "tbcounty" and "tbstate" for an industry.
            if (mainCat == null) {
                if (tableName.equals("subcategory")) {
                    _cat = db.getItemByID(subCat.getParentID(), "category");

                } else {
                    _cat = db.getItemByID(subCat.getParentID(), "tbcounty");
                }
                mainCat = db.getItemByID(_cat.getParentID(), tableName.equals("subcategory") ? "maincategory" : "tbstate");
            }
            // Reached when mainCat was already set but no second-level item was; _cat is then
            // looked up in "category" by subCat's parent ID.
            if (_cat == null) {
                _cat = db.getItemByID(subCat.getParentID(), "category");
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("level1", mainCat);
            returnIntent.putExtra("level2", _cat);
            returnIntent.putExtra("level3", subCat);
            if (getParent() == null) {
                setResult(1, returnIntent);
            } else {
                getParent().setResult(1, returnIntent);
            }
            finish();
        }
        // An entry with ID "-1" ends the pick at whatever depth it was tapped, returning the items
        // chosen so far; slots below it keep whatever they held before.
        if (item.getID().equals("-1")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("level1", mainCat);
            returnIntent.putExtra("level2", _cat);
            returnIntent.putExtra("level3", subCat);
            if (getParent() == null) {
                setResult(1, returnIntent);
            } else {
                getParent().setResult(1, returnIntent);
            }
            finish();
        }

    }

    /**
     * Reads the caller's options from the Intent, builds the starting list for the given type and
     * wires the search field that swaps that list for query results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = this;
        // Integer.parseInt throws if any of these resources is not a whole number, so all three
        // must be numeric strings, with -1 for an open level.
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        db = new MyDatabase(this);
        Intent intent = getIntent();
        // Only the presence of the extra counts; its value is never read.
        if (intent.hasExtra("default")) {
            addDefaultText = true;
        }
        type = intent.getStringExtra("type");
        deep = intent.getIntExtra("deep", 3);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.setVisibility(View.GONE);
        if (type.equals("category")) {
            // The search field appears only when the display_all_cat resource reads "true", in any
            // letter case, and only then may the "-1" entry for all main categories go first.
            categoryArray = Novin.GetWebsiteCategory(context);
            if (getResources().getString(R.string.display_all_cat).equalsIgnoreCase("true")) {
                if (addDefaultText) {
                    CategoryList item = new CategoryList();
                    item.setID("-1");
                    item.setParentID("-1");
                    item.setTableName("maincategory");
                    item.setTitle("\u0647\u0645\u0647 \u06af\u0631\u0648\u0647 \u0628\u0646\u062f\u06cc \u0647\u0627");
                    categoryArray.add(0, item);
                }
                searchEditText.setVisibility(View.VISIBLE);
            }
        } else

        if (type.equals("position")) {

            // Picks the starting list from the fixed IDs. Example: provinceID 5 and cityID -1 load
            // the counties of state 5 with mainCat already set to state 5, so level1 is filled
            // before any tap.
            if (provinceID == -1) {
                if (addDefaultText) {
                    defulatText = "\u0647\u0645\u0647 \u0627\u06cc\u0631\u0627\u0646";
                }
                categoryArray = db.getmaincategory("tbstate", defulatText);
            } else if (provinceID != -1 && cityID == -1) {
                mainCat = db.getItemByID(String.valueOf(provinceID), "tbstate");
                if (addDefaultText) {
                    defulatText = "\u0647\u0645\u0647 \u0627\u0633\u062a\u0627\u0646 " + mainCat.getTitle();
                }
                categoryArray = db.getlist(String.valueOf(this.provinceID), "tbcounty", defulatText);
            } else if (cityID != -1 && industryID == -1) {
                mainCat = db.getItemByID(String.valueOf(provinceID), "tbstate");
                _cat = db.getItemByID(String.valueOf(cityID), "tbcounty");

                if (addDefaultText) {
                    defulatText = "\u0647\u0645\u0647 \u0634\u0647\u0631\u0633\u062a\u0627\u0646 " + _cat.getTitle();
                }
                categoryArray = db.getlist(String.valueOf(cityID), "industry", defulatText);
            } else {
                // With all three IDs fixed, the list is that one industry item, and a single tap
                // on it returns the pick.
                CategoryList indestrial = db.getItemByID(String.valueOf(industryID), "industry");
                categoryArray = new ArrayList<>();
                categoryArray.add(indestrial);
            }

        } else if (type.equals("product")) {
            // Starts at the leaf level, listing the subcategories of the category whose ID the
            // caller passes.
            if (intent.hasExtra("id")) {
                categoryArray = db.getlist(intent.getStringExtra("id"), "subcategory", "");
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        categoryListAdapter = new CategoryListAdapter(this, categoryArray, this, deep, addDefaultText);
        recyclerView.setAdapter(categoryListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries start at three characters: from then on each keystroke replaces the
                // adapter with the results of db.SearchCategory; one or two characters leave the
                // last list shown, and clearing the field restores categoryArray.
                if (s.length() > 2) {
                    ArrayList<CategoryList> serachList = db.SearchCategory(s.toString());
                    categoryListAdapter = new CategoryListAdapter(context, serachList, CategoryListActivity.this, deep, addDefaultText);
                    recyclerView.setAdapter(categoryListAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                } else if (TextUtils.isEmpty(s)) {
                    categoryListAdapter = new CategoryListAdapter(context, categoryArray, CategoryListActivity.this, deep, addDefaultText);
                    recyclerView.setAdapter(categoryListAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The toolbar's up arrow behaves as back, so it too steps up one level instead of leaving at
     * once.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
