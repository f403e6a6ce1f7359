/*
 * Shows a paged, filterable list of companies, products or ads that it fetches through Retrofit,
 * inside a navigation drawer layout with three tabs. onCreate reads default filter IDs from string
 * resources, lets intent extras override some of them, wires up the tabs, the filter buttons and
 * the drawer, and then calls GetList_async for page 1 and GetVersionCode. Every list load goes
 * through GetList_async. Tab changes, the FilterActivity result (request code 1050), the retry
 * button of the no-connection dialog and the endless scroll listener all call it. Page 1 replaces
 * the list and later pages append to it. The login token in the "Prefs" shared preferences decides
 * which runtime drawer items exist, and onResume and the exit item keep those items in step with
 * it.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import ir.caldedex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered in onCreate as the drawer's item listener, so onNavigationItemSelected handles both
 * the static menu items and the numeric IDs 123, 321 and 322 that are added at runtime.
 */
public class ListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until the first page-1 response that has rows; each later page-1 response with
     * rows creates a new adapter.
     */
    private ListAdapter listAdapter = null;
    /**
     * Page 1 replaces this reference with the response body, and later pages addAll into it. The
     * adapter is built from this reference, and the scroll listener reads its size.
     */
    List<AppList> list = null;
    private RecyclerView recyclerView;
    /**
     * progressBar covers a full load and progressBarmore a next-page load. Both are hidden in
     * every response and failure callback.
     */
    ProgressBar progressBar, progressBarmore;
    Button btnFilter;
    Toolbar toolbar;
    Button fab;
    /**
     * listsize is the item count before a page is appended, read later by the posted insert
     * notification. The filter fields start at -1 and are overwritten from resources in onCreate.
     * onActivityResult keeps its filter values in local variables, so these fields keep the
     * onCreate values.
     */
    int listsize = 0, provinceID = -1, cityID = -1, industryID = -1, mainCategory = -1, category = -1, subCategory = -1;
    /**
     * When true, the next GetList_async call does not show progressBar. Each call resets it to
     * false, so it affects one call only.
     */
    boolean srl = false;

    /**
     * Holds a Configuration.SCREENLAYOUT_SIZE_* bucket, set in onCreate before the first load. It
     * decides whether the grid has one column or two.
     */
    int screenSize = 0;
    Button buttonNoContent; // empty list button
    /**
     * The message for an empty result. GetList_async picks it by target and by whether search text
     * was given.
     */
    String noContent;
    Context context;

    /**
     * An empty string means logged out. It is reread in onResume so that a login made in another
     * activity is picked up.
     */
    String LoginToken;
    Button button_login;
    TabLayout tabLayout;
    /**
     * One of "company", "ad" or "product". Tab position 0 is company, 1 is product and 2 is ad.
     */
    String target = "company";
    /**
     * Replaced on each page-1 response with rows. The old listener is removed first so that only
     * one listener triggers page loads.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * The navigation drawer's menu, not the options menu. Items 123, 321 and 322 are added to it
     * and removed from it at runtime.
     */
    Menu menu;
    DrawerLayout drawer;
    /**
     * versioncode is the installed version. newVersionCode comes from the preferences cache or
     * from the server.
     */
    int versioncode = 0, newVersionCode = 0;

    /**
     * Does nothing while the activity is finishing, because a response callback can arrive after
     * the user has left. The positive button opens the download address in whichever app handles
     * ACTION_VIEW.
     */
    public void DisplayUpdateApp(Context context) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("آپدیت جدید");
            builder.setMessage(R.string.app_update);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.app_update_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Built as the domain resource + "/apk/" + the apk_name resource + ".apk".
                    String apkUrl = getResources().getString(R.string.domain) + "/apk/" + getResources().getString(R.string.apk_name) + ".apk";
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                    startActivity(myIntent);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Chooses one of six Retrofit calls. With empty search text it uses the three list endpoints,
     * which take _type. Otherwise it uses the three search endpoints, which take _SearchText in
     * place of _type. _pageID 1 starts a new list and larger values append. On Android, Retrofit
     * delivers the callbacks on the main thread, so they touch views directly.
     */
    public void GetList_async(final Context context ,final String _target, final int _mainCategoryID, final int _categoryID, final int _subCategoryID, final int _provinceID, final int _cityID, final int _industrialID, final int _pageID, final String _SearchText, final String _type) {
        // Page 1 clears the old rows before the request, so stale rows do not show during loading.
        // It also resets the scroll listener so the endless paging counts from the start again.
        if (_pageID == 1) {
            if (list != null) {
                list.clear();
            }
            if(listAdapter != null){
                listAdapter.notifyDataSetChanged();
                scrollListener.resetState();
            }
        }
        if (!srl) {
            progressBar.setVisibility(View.VISIBLE);
        }
        srl = false;
        // Hidden before every load, so an earlier empty message does not stay above new results.
        buttonNoContent.setVisibility(View.GONE);
        APIService apiService = ServiceGenerator.createService(APIService.class);
        Call<List<AppList>> call = null;
        // The default text. Each target branch below overwrites it.
        noContent = "هیچ محتوایی ثبت نشده است.";
        // TextUtils.isEmpty is true for both null and "", so both mean "not searching".
        if (TextUtils.isEmpty(_SearchText)) {
            if (_target.equals("company")) {
                call = apiService.GetCompanies(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _type);
                noContent = "هیچ کسب و کار در گروه انتخاب شده ثبت نشده است";
            } else if (_target.equals("ad")) {
                call = apiService.GetAds(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _type);
                noContent = "هیچ آگهی در گروه انتخاب شده ثبت نشده است";
            } else if (_target.equals("product")) {
                call = apiService.GetProductsList(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _type);
                noContent = "هیچ محصول یا خدمت در گروه انتخاب شده ثبت نشده است.";
            }
        } else {
            if (_target.equals("company")) {
                call = apiService.SearchCompany(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _SearchText);
                noContent = "هیچ کسب و کار با مشخصات جستجو شده در سامانه ثبت نشده است.";
            } else if (_target.equals("ad")) {
                call = apiService.SearchAd(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _SearchText);
                noContent = "هیچ آگهی ای با مشخصات جستجو شده در سامانه ثبت نشده است.";
            } else if (_target.equals("product")) {
                call = apiService.SearchProduct(_mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, _pageID, _SearchText);
                noContent = "هیچ محصول یا خدمتی با مشخصات جستجو شده در سامانه ثبت نشده است.";
            }

        }
        call.enqueue(new Callback<List<AppList>>() {
            @Override
            public void onResponse(@NonNull Call<List<AppList>> call, @NonNull Response<List<AppList>> response) {

                // Both bars are hidden before the outcome is checked, so no branch leaves a
                // spinner running.
                progressBar.setVisibility(View.GONE);
                progressBarmore.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Page 1 takes the response list itself as the backing list.
                        if (_pageID == 1) {
                            list = response.body();
                        } else {

                            // On later pages the response is appended rather than replacing the
                            // list, and listsize is the size before the append.
                            listsize = listAdapter.getItemCount();
                            list.addAll(response.body());

                            // Posting defers the insert notification to the view's message queue,
                            // so it does not run in the middle of a RecyclerView layout or scroll
                            // pass. For example, with 60 rows shown and 60 received, it calls
                            // notifyItemRangeInserted(60, 60).
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyItemRangeInserted(listsize, list.size() - listsize);
                                }
                            });
                        }

                        // After a later page is appended the list is never empty, but only page 1
                        // goes on to build the adapter and layout.
                        if (list.size() > 0) {


                            if (_pageID == 1) {

                                listAdapter = new ListAdapter(context, list, _target);
                                recyclerView.setAdapter(listAdapter);

                                // XLARGE and LARGE screens get two columns. SMALL, NORMAL and an
                                // undefined size keep one column.
                                int spanCount = 1;
                                switch (screenSize) {
                                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                                        spanCount = 2;
                                        break;
                                    case Configuration.SCREENLAYOUT_SIZE_SMALL:

                                        break;
                                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:

                                        break;
                                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                                        spanCount = 2;
                                        break;
                                }
                                final GridLayoutManager manager = new GridLayoutManager(context, spanCount);
                                recyclerView.setLayoutManager(manager);


                                // Detaches the previous listener before the new one is made.
                                // Otherwise both would fire onLoadMore and request the same page
                                // twice.
                                recyclerView.removeOnScrollListener(scrollListener);
                                scrollListener =
                                        new EndlessRecyclerViewScrollListener(manager) {
                                            @Override
                                            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                                // Paging continues only when the row count is a
                                                // multiple of 60 and there is no search text. With
                                                // 120 rows the listener's page number is requested
                                                // next. With 75 rows, or during any search, nothing
                                                // is requested and progressBarmore is hidden.
                                                if (list.size() % 60 == 0 && TextUtils.isEmpty(_SearchText)) {

                                                    if (TextUtils.isEmpty(_SearchText)) {
                                                        // The recursive call repeats the original filters
                                                        // and type, so every page belongs to the same query.
                                                        GetList_async(ListActivity.this,_target, _mainCategoryID, _categoryID, _subCategoryID, _provinceID, _cityID, _industrialID, page, _SearchText, _type);
                                                    }
                                                } else {
                                                    progressBarmore.setVisibility(View.GONE);
                                                }
                                            }
                                        };
                                recyclerView.addOnScrollListener(scrollListener);
                            }

                        } else {

                            // An empty result shows the button with the message chosen earlier.
                            // Outside a search, tapping it opens AdminActivity.
                            buttonNoContent.setVisibility(View.VISIBLE);
                            buttonNoContent.setText(noContent);
                            if (TextUtils.isEmpty(_SearchText)) {
                                buttonNoContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = new Intent(ListActivity.this, AdminActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    } else {
                        // A successful status with a null body shows message_error3 together with
                        // the HTTP code.
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    // A non-2xx status shows message_error2 together with the HTTP code.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<AppList>> call, @NonNull Throwable t) {

                progressBar.setVisibility(View.GONE);
                progressBarmore.setVisibility(View.GONE);
                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // first. The return keeps a timeout from also opening the no-connection dialog.
                if (t instanceof SocketTimeoutException) {

                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                    return;
                }

                // Any other IOException, such as a network that cannot be reached, offers a retry
                // dialog instead of a plain message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog(t);
                }

                else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    /**
     * Copies the installed APK from sourceDir to ExtractedApk/<apk_name>.apk under the external
     * cache directory, then shares that copy with ACTION_SEND and any MIME type. It returns
     * without sharing if the directory or file cannot be created or if the copy throws
     * IOException.
     */
    private void shareApplication() {
        ApplicationInfo app = getApplicationContext().getApplicationInfo();
        String filePath = app.sourceDir;

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("*/*");

        // Append file and send Intent
        File originalApk = new File(filePath);


        try {
            //Make new directory in new location
            File tempFile = new File(getExternalCacheDir() +
                    "/ExtractedApk");
            //If directory doesn't exists create new
            if (!tempFile.isDirectory())
                if (!tempFile.mkdirs())
                    return;
            //Name the copy after the apk name resource
            tempFile = new File(tempFile.getPath() + "/" + getResources().getString(R.string.apk_name) + ".apk");
            //If file doesn't exists create new
            if (!tempFile.exists()) {
                // This is reached only when the file does not exist yet. A false result aborts the
                // share.
                if (!tempFile.createNewFile()) {
                    return;
                }
            }
            //Copy file to new location
            InputStream in = new FileInputStream(originalApk);
            OutputStream out = new FileOutputStream(tempFile);

            // Copies the file in 1 KB chunks until read returns -1. An existing copy is
            // overwritten, because FileOutputStream truncates the file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            System.out.println("File copied.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ListActivity.this, context.getPackageName() + ".provider", tempFile));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            }

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }


        // Reached only after a successful copy, because every failure path returns earlier.
        startActivity(Intent.createChooser(intent, "اشتراک گذاری با"));
    }

    /**
     * Preference "VersionCode" defaults to 1 and "appupdate" defaults to 0, so the first launch
     * always queries the server. If the last check was stored at time T, a new request is made
     * only once the current time exceeds T + 86,400,000 ms.
     */
    public void GetVersionCode(final Context context) {
        final SharedPreferences shared = context.getSharedPreferences("Prefs", MODE_PRIVATE);


        versioncode = Novin.getVersionCode(this);

        newVersionCode = shared.getInt("VersionCode", 1);
        final Long time = new Date().getTime();

        // A cached version code newer than the installed one shows the dialog with no network
        // call. Otherwise the server is asked at most once per 24 hours.
        if (newVersionCode > versioncode) {
            DisplayUpdateApp(context);
        } else if (time > (shared.getLong("appupdate", 0) + DateUtils.DAY_IN_MILLIS)) {


            APIService apiService = ServiceGenerator.createService(APIService.class);
            Call<Integer> call = apiService.GetVersionCode();
            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The check time and the version are saved only on a successful
                            // response with a body. A failed request saves nothing, so the next
                            // launch tries again. A cached version newer than the installed one
                            // keeps showing the dialog on every launch until the app is updated.
                            newVersionCode = response.body();
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putLong("appupdate", time);
                            editor.putInt("VersionCode", newVersionCode);
                            editor.apply();

                            if (versioncode < newVersionCode)
                                DisplayUpdateApp(context);
                        }


                    }
                }

                @Override
                public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {

                }
            });
        }


    }

    /**
     * Yes retries page 1 with the filter fields, an empty search and an empty type. No closes the
     * activity. Nothing is shown while the activity is finishing.
     */
    public void NoConnectionAlertDialog(final Throwable t) {


        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.title);
            builder.setMessage(getString(R.string.message) + "\n" + t.getMessage());
            builder.setIcon(R.mipmap.applogo);


            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Uses the fields, not the arguments of the request that failed, so a
                            // search or filter chosen in FilterActivity is not repeated.
                            GetList_async(ListActivity.this,target, mainCategory, category, subCategory, provinceID, cityID, industryID, 1, "","");
                        }
                    });

            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Handles only request code 1050, which both filter buttons use. A null intent, such as when
     * the user backs out of FilterActivity, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1050) {
            if (data == null) {
                return;
            }

            // The extras maincategory, category, provinceID, cityID and industryID must each be
            // numeric strings. Integer.parseInt throws NumberFormatException on null or
            // non-numeric text. Only subcategory is optional, and it defaults to -1.
            int mainCategory = Integer.parseInt(data.getStringExtra("maincategory"));
            int category = Integer.parseInt(data.getStringExtra("category"));
            int subCategoryID = -1;
            if(data.hasExtra("subcategory") && data.getStringExtra("subcategory") != null) {
                subCategoryID = Integer.parseInt(data.getStringExtra("subcategory"));
            }
            int provinceID = Integer.parseInt(data.getStringExtra("provinceID"));
            int cityID = Integer.parseInt(data.getStringExtra("cityID"));
            int industrialID = Integer.parseInt(data.getStringExtra("industryID"));
            String text = data.getStringExtra("searchText");
            String type = data.getStringExtra("type");
            // The returned target replaces the field, so later tab-free actions such as the filter
            // button pass it on. The tab indicator is then moved to match, with company at 0,
            // product at 1 and ad at 2.
            target = data.getStringExtra("target");
            if(target.equals("company")){
                tabLayout.setScrollPosition(0,0f,true);
            }else if(target.equals("ad")){
                tabLayout.setScrollPosition(2,0f,true);
            }else if(target.equals("product")){
                tabLayout.setScrollPosition(1,0f,true);
            }
            // This load carries the search text and type from FilterActivity, which the tab-driven
            // loads always leave empty.
            GetList_async(this,target, mainCategory, category, subCategoryID, provinceID, cityID, industrialID, 1, text,type);
        }
    }

    /**
     * Back closes the drawer first and leaves the activity only when the drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. screenSize and the views must be set before the first GetList_async,
     * whose callbacks read them. The drawer menu must exist before login items are added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Intent intent = getIntent();

        context = this;

        // Forces right-to-left layout. Layout direction exists only from API 17 (JELLY_BEAN_MR1),
        // hence the check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Window window = getWindow();
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        LoginToken = shared.getString("LoginToken", "");

        buttonNoContent = findViewById(R.id.buttonNoContent);

        fab = findViewById(R.id.fab);
        // Opens AdminActivity when a login token is present and LoginActivity otherwise. The token
        // is refreshed in onResume.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(LoginToken)) {
                    Intent intent = new Intent(ListActivity.this, AdminActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ListActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


        // An intent extra can override the default "company" target.
        if (intent.hasExtra("target")) {
            target = intent.getStringExtra("target");
        }
        // These resources must hold integer text, or parseInt throws during creation.
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));
        mainCategory = Integer.parseInt(getResources().getString(R.string.maincategory));
        category = Integer.parseInt(getResources().getString(R.string.category));
        subCategory = Integer.parseInt(getResources().getString(R.string.subcategory));
        // The maincategory extra is taken to come with a category extra. Without it,
        // parseInt(null) throws.
        if (intent.hasExtra("maincategory")) {
            mainCategory = Integer.parseInt(intent.getStringExtra("maincategory"));
            category = Integer.parseInt(intent.getStringExtra("category"));
        }


        progressBar = (ProgressBar) findViewById(R.id.companyListprogressbar);
        progressBarmore = (ProgressBar) findViewById(R.id.progressBarMore);
        btnFilter = (Button) findViewById(R.id.buttonFilter);
        btnFilter.setText("فیلتر کردن نتایج");
        // Both this button and button_login open FilterActivity with the current target and wait
        // for result 1050.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListActivity.this, FilterActivity.class);

                intent.putExtra("target", target);
                startActivityForResult(intent, 1050);
            }
        });

        // Shown immediately so the screen shows loading before the first request is even built.
        progressBar.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        getSupportActionBar().setTitle("");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        // The versionName item is used as a label showing the installed version name.
        MenuItem menuItem = menu.findItem(R.id.versionName);
        menuItem.setTitle(" نسخه " + Novin.getVersionName(this));


        tabLayout = findViewById(R.id.tabs);

        button_login = findViewById(R.id.button_login);

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListActivity.this, FilterActivity.class);

                intent.putExtra("target", target);
                startActivityForResult(intent, 1050);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.companyListRecycle);
        recyclerView.setHasFixedSize(true);


        // Reselecting the current tab also calls tabSelect, so tapping it again reloads page 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelect();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabSelect();
            }
        });


        // The help tour runs once. The flag is saved before the prompts show, so it stays off even
        // if the tour is dismissed early.
        if (!shared.getBoolean("listActivity_mttp", false)) {

            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("listActivity_mttp", true);
            editor.apply();
            showHelpPrompt();
        }


        // Masks screenLayout down to its size bits, which is the value the span-count switch
        // compares against.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // The first load passes -1 for the subcategory, not the subCategory field, and uses an
        // empty search and type.
        GetList_async(this,target, mainCategory, category, -1, provinceID, cityID, industryID, 1, "","");


        // The runtime drawer items use fixed IDs: 321 for the admin panel, 322 for exit and 123
        // for login. onNavigationItemSelected and onResume rely on these same numbers.
        if (!TextUtils.isEmpty(LoginToken)) {

            menu.add(R.id.main_nav_group1, 321, 0, getResources().getString(R.string.admin_panel))
                    .setIcon(R.drawable.dashboard);
            menu.add(R.id.main_nav_group1, 322, 0, getResources().getString(R.string.exit))
                    .setIcon(R.drawable.exit);

        } else {
            menu.add(R.id.main_nav_group1, 123, 0, getResources().getString(R.string.login)).
                    setIcon(R.drawable.account);
        }

        // Runs after the first list request has been queued, so both network calls are in flight
        // together.
        GetVersionCode(this);
    }

    /**
     * Maps the selected tab to a target and reloads page 1 with the current filter fields. target
     * is set first so that the filter buttons pass the new section. A position of -1 (no tab
     * selected) matches no branch and loads nothing.
     */
    private void tabSelect() {
        if (tabLayout.getSelectedTabPosition() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            target = "company";
            GetList_async(this,"company", mainCategory, category, -1, provinceID, cityID, industryID, 1, "","");
            tabLayout.setSelected(true);

        } else if (tabLayout.getSelectedTabPosition() == 1) {
            target = "product";
            progressBar.setVisibility(View.VISIBLE);
            GetList_async(this,"product", mainCategory, category, -1, provinceID, cityID, industryID, 1, "","");
            tabLayout.setSelected(true);
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            target = "ad";
            progressBar.setVisibility(View.VISIBLE);
            GetList_async(this,"ad", mainCategory, category, -1, provinceID, cityID, industryID, 1, "","");
            tabLayout.setSelected(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * Every branch falls through to close the drawer, and returning true marks the item as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == 123) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (id == 322) {
            // Logging out clears the token and the stored account entries, then swaps the admin
            // and exit items for a single login item.
            SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("LoginToken", "");
            LoginToken = "";
            editor.putString("AccountList", "");
            editor.putString("Account", "");
            editor.apply();
            menu.add(R.id.main_nav_group1, 123, 0, getResources().getString(R.string.login)).
                    setIcon(R.drawable.account);
            menu.removeItem(322);
            menu.removeItem(321);
        } else if (id == 321) {
            Intent intent = new Intent(this, AdminActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_aboutus) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("pageName", "aboutus");
            startActivity(intent);
        } else if (id == R.id.nav_contactus) {

            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("websitecontact", "1");
            startActivity(intent);
        } else if (id == R.id.nav_law) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("pageName", "appterms");
            startActivity(intent);
        } else if (id == R.id.nav_aboutapp) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("pageName", "aboutapp");
            startActivity(intent);
        } else if (id == R.id.nav_share) {

            // When the display_share_app resource is "false", only a text link to the app's store
            // page, built from the application ID, is shared. Any other value shares the APK file
            // itself.
            if(getString(R.string.display_share_app).equalsIgnoreCase("false")) {
                String shareBody = "https://cafebazaar.ir/app/" + Novin.getApplicationID(context) + "/?l=fa";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با"));
            }else{
                shareApplication();
            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Picks up a login made in LoginActivity. When a token exists, it adds the admin and exit
     * items only if 321 is missing, so repeated resumes do not duplicate them, and removes the
     * login item. menu is set in onCreate, which always runs before onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        LoginToken = shared.getString("LoginToken", "");
        if (!TextUtils.isEmpty(LoginToken)) {
            MenuItem menuItem = menu.findItem(321);
            if (menuItem == null) {
                menu.add(R.id.main_nav_group1, 321, 0, getResources().getString(R.string.admin_panel))
                        .setIcon(R.drawable.dashboard);
                menu.add(R.id.main_nav_group1, 322, 0, getResources().getString(R.string.exit))
                        .setIcon(R.drawable.exit);
            }
            menuItem = menu.findItem(123);
            if (menuItem != null) {
                menu.removeItem(123);
            }
        }
    }

    /**
     * Starts a four-step help tour with MaterialTapTargetPrompt. The first three steps use
     * rectangle backgrounds and focals to fit the fab, the tab strip and the filter button. The
     * last step points at the toolbar's child view at index 1 and shows the ic_menu icon. That
     * last step's listener does nothing, which ends the chain.
     */
    public void showHelpPrompt() {

        new MaterialTapTargetPrompt.Builder(ListActivity.this)
                .setTarget(R.id.fab)
                .setBackButtonDismissEnabled(true)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("ثبت کسب و کار و آگهی رایگان")
                .setSecondaryText("جهت درج کسب و کار و معرفی محصولات و خدمات و همچنین ثبت آگهی  بر روی این دکمه کلیک نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                        // Each prompt starts the next one when its focal area is pressed or it
                        // starts dismissing. The chain is fab, then tabs, then filter button, then
                        // toolbar child 1.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                            // Chain the next help prompt

                            new MaterialTapTargetPrompt.Builder(ListActivity.this)
                                    .setTarget(R.id.tabs)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPrimaryText("کسب و کار ها / محصولات و خدمات / آگهی ها")
                                    .setSecondaryText("از این قسمت می توانید بین بخش های مختلف اپلیکیشن (لیست کسب و کار ها , لیست محصولات و خدمات , لیست آگهی ها) جابه جا شوید.")
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                new MaterialTapTargetPrompt.Builder(ListActivity.this)
                                                        .setTarget(R.id.button_login)
                                                        .setCaptureTouchEventOutsidePrompt(true)
                                                        .setPrimaryText("جستجو و فیلتر ")
                                                        .setSecondaryText("در این بخش می توانید بین بخش های مختلف اپلیکیشن (کسب و کار ها , آگهی ها , محصولات و خدمات) جستجو نمایید و همچنین نتایج را بر اساس موقعیت مکانی و دسته بندی مشاغل فیلتر نمایید.")
                                                        .setPromptBackground(new RectanglePromptBackground())
                                                        .setPromptFocal(new RectanglePromptFocal())
                                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                            @Override
                                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {


                                                                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                                    new MaterialTapTargetPrompt.Builder(ListActivity.this)
                                                                            .setTarget(toolbar.getChildAt(1))
                                                                            .setPrimaryText("منوی کاربری")
                                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                                            .setSecondaryText("از طریق منوی کاربری به بخش های مختلف اپلیکیشن دسترسی خواهید داشت.")
                                                                            .setIcon(R.drawable.ic_menu)
                                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                @Override
                                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                                }
                                                                            })
                                                                            .show();
                                                                }
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .show();
    }
}
