/*
 * Android screen that collects search filters and hands them back to the screen that opened it, as
 * intent extras with result code 1. The filters are a target (products and services, businesses or
 * ads), a type, a category path, a location path and free text. onCreate wires the views, sets the
 * first target from the launching intent's "target" extra, and pre-fills category or location when
 * there is one category or the location IDs are fixed in resources. Category and location are
 * picked in CategoryListActivity under request codes 1000 and 2000, and onActivityResult stores
 * the levels it returns. Submit builds the result only when ValidateForm reports no errors.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import ir.caldedex.R;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;
    /**
     * Business type labels for spinnerType when the target is "company"; at submit, spinner
     * position p is read as ITEMS[p - 1], so index 0, the catch-all entry, is never sent and
     * becomes "-1" instead.
     */
    public static final String[] ITEMS = {"همه کسب و کارها", "وارد کننده", "تولید کننده", "خدمات بازرگانی", "نمایندگی", "فروشنده", "خدمات مهندسی"};
    private ArrayAdapter<String> adapter2;
    /**
     * Ad type labels, used the same way as ITEMS when the target is "ad".
     */
    private static final String[] ITEMS2 = {"همه آگهی ها", "تولید و فروش", "عمده فروشی", "خرده فروشی", "تعمیر و نگهداری", "نمایندگی", "واردات", "صادارت", "خدمات", "استخدام", "مزایده", "مناقصه", "خرید و فروش", "تولید"};
    /**
     * Labels for spinnerTarget, in the order the item listener maps them: position 0 is product, 1
     * is company, 2 is ad.
     */
    private static final String[] ITEMS3 = {"محصولات و خدمات", "کسب و کارها", "آگهی ها"};
    LinearLayout filterForm;
    EditText searchEditText;
    RtlMaterialSpinner spinnerType;
    RtlMaterialSpinner spinnerTarget;
    Context context;
    /**
     * Category levels, null until picked in CategoryListActivity or pre-filled in onCreate;
     * ValidateForm requires mainCat and _cat, but _subCat may stay null.
     */
    CategoryList mainCat = null, _cat = null, _subCat = null;
    EditText spinnerCategory, spinnerPosition;
    TextInputLayout til;
    TextView filterButton;
    ArrayList<CategoryList> categoryArray = null;
    /**
     * Location levels; an ID of "-1" means all places at that level, and ValidateForm requires all
     * three to be non-null.
     */
    CategoryList province = null, city = null, industry = null;
    /**
     * Location IDs read from string resources in onCreate; -1 means that level is not fixed and
     * must be picked by the user.
     */
    int provinceID, cityID, industryID;
    /**
     * Current target, "product", "company" or "ad"; it decides the picker depth, whether a type is
     * required and which type array is used at submit.
     */
    String target = "";
    TextView help;

    /**
     * Validate form
     *
     * @return true if the form has errors
     */
    private boolean ValidateForm() {
        View focusView = null;
        boolean cancel = false;
        ValidationHelper _helper = new ValidationHelper();

        if (mainCat == null || _cat == null) {
            focusView = spinnerCategory;
            cancel = true;
            spinnerCategory.setError("لطفا دسته بندی را انتخاب نمایید.");
        } else if (province == null || city == null || industry == null) {
            focusView = spinnerPosition;
            cancel = true;
            spinnerPosition.setError("لطفا موقعیت مکانی را انتخاب نمایید.");
        } else if (_helper.isValidSpinner(spinnerType) || target.equals("product")) {
        } else {
            focusView = spinnerType;
            cancel = true;
            if (target.equals("ad")) {
                spinnerType.setError("   " + "لطفا نوع آگهی  را انتخاب نمایید. ");
            } else {
                spinnerType.setError("   " + "لطفا نوع کسب و کار  را انتخاب نمایید. ");
            }
        }


        // focusView is set in every branch that sets cancel, so requestFocus cannot be reached
        // with null.
        if (cancel) {
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را انتخاب  نمایید.", false);
        }

        return cancel;
    }

    /**
     * Must run after spinnerCategory is found in onCreate. Businesses use a two-level category
     * picker, while products and ads use three levels.
     */
    public void loadCategory() {
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilterActivity.this, CategoryListActivity.class);
                intent.putExtra("type", "category");
                intent.putExtra("default", "add");
                if (target.equals("company")) {
                    intent.putExtra("deep", 2);
                } else {
                    intent.putExtra("deep", 3);
                }
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String catText = "";
        // Result code 1 is this screen's own success code, not RESULT_OK; any other code, or null
        // data, leaves the current values unchanged.
        if (resultCode == 1 && requestCode == 1000) {
            if (data == null) {
                return;
            }

            // A level that is not returned is replaced by a placeholder with ID "-1", so the later
            // getID() calls never see a null level.
            mainCat = data.getParcelableExtra("level1");
            if (mainCat == null) {
                mainCat = new CategoryList("", "state", "-1", "-1");
            }

            _cat = data.getParcelableExtra("level2");
            if (_cat == null) {
                _cat = new CategoryList("", "county", "-1", "-1");
            }

            _subCat = data.getParcelableExtra("level3");
            if (_subCat == null) {
                _subCat = new CategoryList("", "industry", "-1", "-1");
            }

            // The label is built in three passes, one per level, and each later pass may overwrite
            // the text. Example: titles A, B, C with real IDs give "A --> " and then "A --> B" and
            // then "A --> B --> C". If _cat is "-1", the second pass replaces the text with the
            // all-groups label for A.
            if (mainCat.getID().equals("-1")) {
                catText = "همه گروه بندی ها";
            } else if (TextUtils.isEmpty(mainCat.getTitle())) {
                catText = "";
            } else {
                catText = mainCat.getTitle() + " --> ";
            }

            if (mainCat.getID().equals("-1")) {
            } else if (_cat.getID().equals("-1")) {
                catText = "همه گروه بندی  " + mainCat.getTitle();
            } else if (TextUtils.isEmpty(_cat.getTitle())) {

            } else {
                catText += _cat.getTitle();
            }

            if (mainCat.getID().equals("-1")) {
            } else if (_cat.getID().equals("-1")) {

            } else if (_subCat.getID().equals("-1")) {
                // When the sub-level is "all", a business search shows only B, because its picker
                // stops at two levels; other targets show the all-groups label for B.
                if (target.equals("company")) {
                    catText = _cat.getTitle();
                } else {
                    catText = "همه گروه بندی " + _cat.getTitle();
                }
            } else {
                if (TextUtils.isEmpty(_cat.getTitle())) {

                } else {
                    catText += " --> ";
                }

                catText += _subCat.getTitle();
            }
            spinnerCategory.setText(catText);
        } else if (resultCode == 1 && requestCode == 2000) {
            if (data == null) {
                return;
            }

            province = data.getParcelableExtra("level1");
            if (province == null) {
                province = new CategoryList("", "state", "-1", "-1");
            }

            city = data.getParcelableExtra("level2");
            if (city == null) {
                city = new CategoryList("", "county", "-1", "-1");
            }

            industry = data.getParcelableExtra("level3");
            if (industry == null) {
                industry = new CategoryList("", "industry", "-1", "-1");
            }

            // Example: province P and city C with industry "-1" give the city-wide label for C;
            // with all three set the text is "P --> C --> I".
            if (province.getID().equals("-1")) {
                catText = "همه ایران";
            } else {
                catText = province.getTitle();
                if (city.getID().equals("-1")) {
                    catText = "همه استان " + province.getTitle();
                } else {
                    catText = catText + " --> " + city.getTitle();
                    if (industry.getID().equals("-1")) {
                        catText = "همه شهرستان " + city.getTitle();
                    } else {
                        catText += " --> " + industry.getTitle();
                    }
                }
            }

            spinnerPosition.setText(catText);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        help = (TextView) findViewById(R.id.filter_form_help);
        context = this;
        // The size of this list decides whether the category field is shown and whether the
        // category is pre-filled below.
        categoryArray = Novin.GetWebsiteCategory(context);

        target = getIntent().getStringExtra("target");

        filterForm = (LinearLayout) findViewById(R.id.filter_form);
        spinnerType = (RtlMaterialSpinner) findViewById(R.id.spinnerType);
        spinnerTarget = (RtlMaterialSpinner) findViewById(R.id.spinnerTarget);
        adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS3);
        Novin.SelectValueSpinner(spinnerTarget, target);
        spinnerTarget.setAdapter(adapter2);
        spinnerTarget.setPaddingSafe(0, 0, 0, 0);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        til = (TextInputLayout) findViewById(R.id.spinnerCategorylayout);


        // The first target selection comes from the launching intent: 3 for ad, 2 for company, 1
        // for anything else. The help text is set to match.
        if (target.equals("ad")) {
            spinnerTarget.setSelection(3);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  آگهی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        } else if (target.equals("company")) {
            spinnerTarget.setSelection(2);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  کسب و کار با نام مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        } else {
            spinnerTarget.setSelection(1);
            help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  محصول یا خدمتی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
        }

        spinnerTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position of -1 hides the whole form; any real position shows it and
                // reconfigures the type spinner.
                if (position != -1) {
                    filterForm.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        spinnerType.setVisibility(View.GONE);
                        til.setVisibility(View.VISIBLE);
                        target = "product";
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  محصول یا خدمتی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
                    } else if (position == 1) {
                        spinnerType.setHint(getString(R.string.company_type));
                        // A new adapter is built on each switch, so the type list always matches
                        // the target that is now selected.
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ITEMS);
                        spinnerType.setAdapter(adapter);
                        spinnerType.setPaddingSafe(0, 0, 0, 0);
                        spinnerType.setVisibility(View.VISIBLE);
                        // Position 1 is preselected; at submit it maps to index 0, the catch-all
                        // entry, and is sent as "-1".
                        spinnerType.setSelection(1);
                        target = "company";
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  کسب و کار با نام مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");

                        // For businesses, the category field is shown only when more than one
                        // category exists; otherwise the pre-filled category from below is used.
                        if (categoryArray.size() > 1) {
                            til.setVisibility(View.VISIBLE);
                        } else {
                            til.setVisibility(View.GONE);
                        }
                    } else if (position == 2) {
                        help.setText("در صورتی که در گروه بندی انتخاب شده دنبال  آگهی با عنوان مشخصی هستید آن را وارد نمایید در غیر این صورت این قسمت را خالی قرار دهید.");
                        spinnerType.setHint(getString(R.string.ad_type));
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ITEMS2);
                        spinnerType.setAdapter(adapter);
                        spinnerType.setPaddingSafe(0, 0, 0, 0);
                        spinnerType.setVisibility(View.VISIBLE);
                        spinnerType.setSelection(1);
                        target = "ad";
                        til.setVisibility(View.VISIBLE);
                    }
                } else {
                    filterForm.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerCategory = (EditText) findViewById(R.id.spinnerCategory);
        LinearLayout liner = (LinearLayout) findViewById(R.id.AttributeLayout);

        filterButton = (TextView) findViewById(R.id.FilterForm_submit);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateForm returns true on errors, so the result is built only when it returns
                // false; mainCat, _cat, province, city and industry are then non-null.
                if (!ValidateForm()) {

                    Intent intent = new Intent();
                    intent.putExtra("maincategory", mainCat.getID());
                    intent.putExtra("category", _cat.getID());
                    // _subCat is still null when the category was pre-filled from a
                    // single-category list, so "-1" is sent in its place.
                    if (_subCat != null) {
                        if (_subCat.getID() != null) {
                            intent.putExtra("subcategory", _subCat.getID());
                        } else {
                            intent.putExtra("subcategory", "-1");
                        }
                    } else {
                        intent.putExtra("subcategory", "-1");
                    }
                    intent.putExtra("provinceID", province.getID());
                    intent.putExtra("cityID", city.getID());
                    intent.putExtra("industryID", industry.getID());
                    if (spinnerTarget.getSelectedItemPosition() > -1) {
                        intent.putExtra("target", target);

                    } else {
                        intent.putExtra("target", "-1");
                    }
                    // Example: a company search with position 3 sends ITEMS[2]. Positions 0 and 1,
                    // and any product search, send "-1".
                    if (spinnerType.getSelectedItemPosition() > 0) {
                        if (target.equals("company")) {
                            if (spinnerType.getSelectedItemPosition() > 1) {
                                intent.putExtra("type", ITEMS[spinnerType.getSelectedItemPosition() - 1]);
                            } else {
                                intent.putExtra("type", "-1");
                            }
                        } else if (target.equals("ad")) {
                            if (spinnerType.getSelectedItemPosition() > 1) {
                                intent.putExtra("type", ITEMS2[spinnerType.getSelectedItemPosition() - 1]);
                            } else {
                                intent.putExtra("type", "-1");
                            }
                        } else {
                            intent.putExtra("type", "-1");
                        }
                    } else {
                        intent.putExtra("type", "-1");
                    }

                    intent.putExtra("searchText", searchEditText.getText().toString());

                    // Result code 1 follows the same success convention this screen expects from
                    // CategoryListActivity.
                    setResult(1, intent);
                    finish();
                }

            }
        });
        // With exactly one category, the field is hidden and mainCat and _cat are built from that
        // entry's parent ID and ID. This lets ValidateForm pass without a pick.
        if (categoryArray.size() == 1) {
            // Category
            til.setVisibility(View.GONE);
            mainCat = new CategoryList("", "", "", String.valueOf(categoryArray.get(0).getParentID()));
            _cat = new CategoryList("", "", String.valueOf(categoryArray.get(0).getParentID()), String.valueOf(categoryArray.get(0).getID()));

        }

        loadCategory();

        // Integer.parseInt throws NumberFormatException if a resource string is not an integer.
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        // Each fixed level is pre-filled, and each carries the ID of the level above as its
        // parent. For example, provinceID 8 and cityID 80 give a city whose parent is "8".
        if (provinceID != -1) {
            province = new CategoryList("", "", "", String.valueOf(provinceID));
        }
        if (cityID != -1) {
            city = new CategoryList("", "", String.valueOf(provinceID), String.valueOf(cityID));
        }
        if (industryID != -1) {
            industry = new CategoryList("", "", String.valueOf(cityID), String.valueOf(industryID));
        }
        spinnerPosition = (EditText) findViewById(R.id.spinnerPosition);
        // The location picker is attached only when no industry ID is fixed in resources.
        // Otherwise the field is hidden and the pre-filled levels above are submitted as they are.
        if (industryID == -1) {
            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FilterActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "position");
                    intent.putExtra("default", "add");
                    intent.putExtra("deep", 3);
                    startActivityForResult(intent, 2000);
                }
            });

        } else {
            spinnerPosition.setVisibility(View.GONE);
        }
    }
}
