/*
 * Runs the business-admin dashboard. It loads the signed-in user's business accounts, either from
 * the local cache through Novin or from the server through APIService, and shows them in a spinner
 * with two fixed entries added at the end. The chosen account is kept in currentAccount and saved
 * as JSON under "Account" in the "Prefs" preferences. The dashboard tiles hand that account to
 * other screens, and most of them refuse to open while no account is chosen. onResume starts each
 * load, and first-run guided tours are shown once, tracked by preference flags.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;

import com.google.gson.Gson;

import ir.caldedex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminActivity extends AppCompatActivity {
    LinearLayout admin_manageproduct, admin_score, admin_view;
    Spinner spinner;
    private ArrayAdapter<AccountList> adapter;
    SharedPreferences shared;
    Context context;
    /**
     * Read from preferences in onCreate. It is sent with every server request for the account
     * list, and the retry dialog reuses it.
     */
    String LoginToken = "";
    /**
     * Stays null until a real account is picked in the spinner or restored from the saved
     * "Account" JSON. The product, score, manager and view tiles check it before opening anything.
     */
    AccountList currentAccount = null;
    /**
     * Non-null only between showDialog and a cancelDialog that actually dismisses it. The null
     * check in showDialog relies on this so that overlapping requests never stack two spinners.
     */
    ProgressDialog progressDialog = null;
    /**
     * Holds the accounts from the cache or the server. FillSpinner appends its two fixed entries
     * to this same list in place, so after filling, the real accounts sit at the front and the
     * fixed entries at the end.
     */
    ArrayList<AccountList> list;
    /**
     * When true, the next getCompanyToken call from onResume goes to the server instead of the
     * cache. A successful server response sets it to false for the rest of this activity's life.
     */
    boolean refreshAccount = false;

    /**
     * Appends two marker entries to the given list, installs a fresh adapter with a selection
     * listener, and shows the spinner. The markers are told apart by token alone: an empty token
     * opens business creation and "-1" reloads from the server. Any other token is a real account.
     */
    private void FillSpinner(final List<AccountList> list) {
        AccountList newBusinessEntry = new AccountList();
        newBusinessEntry.setTitle("\u062b\u0628\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u062c\u062f\u06cc\u062f");
        newBusinessEntry.setToken("");
        newBusinessEntry.setId(-1);
        // The second marker carries token "-1". Both markers use id -1, so only the token can tell
        // them apart from each other and from real accounts.
        AccountList refreshEntry = new AccountList();
        refreshEntry.setTitle("\u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc");
        refreshEntry.setToken("-1");
        refreshEntry.setId(-1);
        // Appending keeps the real accounts at indices 0 to n-1, so spinner.setSelection(0) after
        // a server load lands on the first real account whenever one exists.
        list.add(newBusinessEntry);
        list.add(refreshEntry);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        // Android calls onItemSelected for the spinner's initial selection and after setSelection,
        // not only after a user tap. Programmatic selection therefore also runs the branches
        // below.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                AccountList selectedAccount = (AccountList) parentView.getItemAtPosition(position);
                // Example: with two real accounts, position 2 has token "" and opens
                // AdminCompanyActivity in "new" mode, position 3 has token "-1" and reloads, and
                // positions 0 and 1 become the current account.
                if (selectedAccount.getToken().equals("")) {
                    Intent intent = new Intent(context, AdminCompanyActivity.class);
                    intent.putExtra("action", "new");
                    startActivity(intent);
                } else if (selectedAccount.getToken().equals("-1")) {
                    // Forces a server reload with a progress dialog. The reload rebuilds the
                    // spinner and selects position 0 again.
                    getCompanyToken(LoginToken, context, true);
                } else {
                    // Saving the account as JSON lets a later cached load in getCompanyToken
                    // restore the same selection by matching its token.
                    currentAccount = selectedAccount;
                    Gson gson = new Gson();
                    String json = gson.toJson(currentAccount);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("Account", json);
                    editor.apply();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        // The same "Prefs" file holds the login token, the refresh flag, the saved account and the
        // tour flags read elsewhere in this class.
        shared = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        LoginToken = shared.getString("LoginToken", "");
        // The default of true means a first visit, or any visit before a non-empty server response
        // has cleared the flag, loads the accounts from the server.
        refreshAccount = shared.getBoolean("RefreshAccount", true);

        // finish() does not return from onCreate, so the tiles below are still wired. Android
        // skips onResume for an activity finished inside onCreate, so no account load starts
        // without a token.
        if (TextUtils.isEmpty(LoginToken)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        spinner = findViewById(R.id.spinner);


        GridLayout gridLayout = findViewById(R.id.gridlayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        admin_manageproduct = findViewById(R.id.admin_manageproduct);
        LinearLayout admin_company = findViewById(R.id.admin_company);
        TextView manageproduct_text = findViewById(R.id.admin_manageproduct_text);
        // Opens the product list for the current account, or shows a message asking for the
        // business details first when none is chosen.
        admin_manageproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAccount == null)
                    Novin.DisplyMessage(AdminActivity.this, "", "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0645\u062d\u0635\u0648\u0644 \u06cc\u0627 \u062e\u062f\u0645\u062a \u062c\u062f\u06cc\u062f \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u06a9\u0644\u06cc \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0631\u0627 \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.", true);
                else {
                    Intent intent = new Intent(AdminActivity.this, AdminProductListActivity.class);
                    intent.putExtra("account", currentAccount);
                    startActivity(intent);
                }
            }
        });


        // Shown unconditionally here. The server path in getCompanyToken shows it again only when
        // the display_admin_score string resource equals "true", ignoring case.
        admin_score = findViewById(R.id.incress_score);
        admin_score.setVisibility(View.VISIBLE);
        // Opens InviteActivity for the current account with type "company". It is blocked with a
        // message while no account is chosen.
        admin_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAccount == null)
                    Novin.DisplyMessage(AdminActivity.this, "", "\u0628\u0631\u0627\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u06a9\u0644\u06cc \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0631\u0627 \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.", true);
                else {
                    Intent intent = new Intent(AdminActivity.this, InviteActivity.class);
                    intent.putExtra("account", currentAccount);
                    intent.putExtra("type", "company");
                    startActivity(intent);
                }

            }
        });
        admin_view = findViewById(R.id.admin_view);
        // With no account chosen, pressing the tile hides it instead of opening anything.
        // getCompanyToken makes it visible again once accounts are loaded.
        admin_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAccount == null) {
                    admin_view.setVisibility(View.INVISIBLE);
                } else {
                    // CompanyActivity receives the account's id and token as separate extras
                    // rather than the account object.
                    Intent intent = new Intent(AdminActivity.this, CompanyActivity.class);
                    intent.putExtra("id", currentAccount.getId());
                    intent.putExtra("rn", 0);
                    intent.putExtra("Token", currentAccount.getToken());
                    startActivity(intent);
                }
            }
        });

        // Unlike the other account tiles, this one always opens AdminCompanyActivity. The "new"
        // action is added only when no account is chosen, so with an account the screen opens
        // without an action extra.
        admin_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminActivity.this, AdminCompanyActivity.class);
                if (currentAccount == null)
                    intent.putExtra("action", "new");

                startActivity(intent);
            }
        });

        LinearLayout admin_manageperson = findViewById(R.id.admin_manageperson);

        admin_manageperson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAccount == null)
                    Novin.DisplyMessage(AdminActivity.this, "", "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0645\u062f\u06cc\u0631 \u062c\u062f\u06cc\u062f \u0628\u0627\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u06a9\u0644\u06cc \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0631\u0627 \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.", true);
                else {
                    Intent intent = new Intent(AdminActivity.this, AdminManagerListActivity.class);
                    intent.putExtra("account", currentAccount);
                    startActivity(intent);
                }
            }
        });

        LinearLayout admin_managead = findViewById(R.id.admin_managead);

        // Opens the ad list without checking currentAccount, so it works before any business
        // exists.
        admin_managead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminActivity.this, AdminAdListActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Chooses which first-run tour to show, using two flags. On the first visit the main tour is
     * shown, and it chains into the second tour only when accounts exist; in that case both flags
     * are marked. Later visits show the second tour alone, once, after accounts appear. It reads
     * list, so it must run after list is assigned.
     */
    private void display_mttp() {
        boolean adminActivity1 = shared.getBoolean("adminActivity1_mttp", false);
        SharedPreferences.Editor editor = shared.edit();
        if (adminActivity1 == false) {
            editor.putBoolean("adminActivity1_mttp", true);
            if (list.size() > 0) {
                showHelpPrompt(true);
                // Marked here because showHelpPrompt(true) runs the second tour at the end of the
                // first, so the later branch must not repeat it.
                editor.putBoolean("adminActivity2_mttp", true);
            } else
                showHelpPrompt(false);
            editor.apply();
        } else {
            // Saves only when the second tour is about to show, so visits that show nothing write
            // nothing.
            boolean adminActivity2 = shared.getBoolean("adminActivity2_mttp", false);
            if (adminActivity2 == false && list.size() > 0) {
                editor.putBoolean("adminActivity2_mttp", true);
                editor.apply();
                showHelpPrompt2(false);
            }
        }
    }

    /**
     * Loads the account list in one of two ways. With refresh false it reads the cache
     * synchronously and restores the saved selection. With refresh true it requests the list from
     * the server, then updates the cache, the preferences and the spinner in the callback on
     * success.
     */
    public void getCompanyToken(String LoginToken, final Context context, final boolean refresh) {
        if (!refresh) {
            // The cached list comes from Novin's preference storage. The tour check runs on it
            // before any markers are appended.
            list = Novin.getDataFromSharedPreferences(context);
            display_mttp();
            String accountJson = shared.getString("Account", "");
            // The cached path fills the spinner only when a previous selection was saved.
            // Otherwise the spinner is left as the layout defines it.
            if (!accountJson.equals("")) {
                Gson gson = new Gson();
                currentAccount = gson.fromJson(accountJson, AccountList.class);
                // If the saved JSON parses to null, the first cached account is used instead.
                if (currentAccount == null)
                    currentAccount = list.get(0);
                // Here the score tile is shown without the display_admin_score check that the
                // server path applies.
                admin_score.setVisibility(View.VISIBLE);
                admin_view.setVisibility(View.VISIBLE);
                FillSpinner(list);
                // list.size() now includes the two appended markers. Tokens are compared until the
                // first match, and that position is selected. Example: the saved token matches the
                // account at index 1, so setSelection(1) runs, and the listener then saves that
                // account again. With no match, the spinner keeps its default position.
                for (int i = 0; i < list.size(); i++) {
                    if (((AccountList) spinner.getItemAtPosition(i)).getToken().equals(currentAccount.getToken())) {
                        spinner.setSelection(i);
                        return;
                    }
                }

            }
        } else {


            // The dialog is non-cancelable, and each callback below dismisses it first, so it
            // never outlives the request.
            showDialog();
            APIService apiService = ServiceGenerator.createService(APIService.class);
            Call<ArrayList<AccountList>> call = apiService.GetCompanyToken(LoginToken);
            call.enqueue(new Callback<ArrayList<AccountList>>() {
                @Override
                public void onResponse(Call<ArrayList<AccountList>> call, Response<ArrayList<AccountList>> response) {
                    cancelDialog();
                    // A non-2xx status falls to the generic error message. A successful status
                    // with no body shows a different error that includes the HTTP code.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            list = response.body();
                            display_mttp();
                            // Only this in-memory flag is cleared for an empty result. The saved
                            // RefreshAccount flag below is cleared only when at least one account
                            // came back, so a user with no business loads from the server again
                            // the next time the activity is created.
                            refreshAccount = false;
                            if (list.size() > 0) {
                                if (getString(R.string.display_admin_score).equalsIgnoreCase("true"))
                                    admin_score.setVisibility(View.VISIBLE);
                                admin_view.setVisibility(View.VISIBLE);
                                // refresh is always true on this branch, so a non-empty response
                                // always saves RefreshAccount as false. Later creations of the
                                // activity then read the cache.
                                if (refresh) {
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putBoolean("RefreshAccount", false);
                                    editor.apply();
                                }
                                adapter = new ArrayAdapter<>(AdminActivity.this, android.R.layout.simple_spinner_item, list);
                                spinner.setAdapter(adapter);
                                // The cache is written before FillSpinner appends its markers to
                                // the same list object.
                                Novin.setDataFromSharedPreferences(context, list);
                                // FillSpinner replaces the adapter set just above with its own and
                                // attaches the selection listener.
                                FillSpinner(list);
                                // Selecting index 0 makes the first real account current and saves
                                // it through the listener.
                                spinner.setSelection(0);
                            } else {
                                // With no accounts, the spinner is hidden, and the empty list is
                                // still cached.
                                spinner.setVisibility(View.GONE);
                                Novin.setDataFromSharedPreferences(context, list);
                            }
                        } else {
                            Novin.DisplyMessage(context, "\u062e\u0637\u0627", getResources().getString(R.string.message_error3) + "\n\u06a9\u062f \u062e\u0637\u0627 :" + response.code(), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "\u062e\u0637\u0627", getResources().getString(R.string.message_error2), true);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<AccountList>> call, Throwable t) {
                    cancelDialog();
                    // Retrofit reports network-level failures as IOException. Those get the
                    // retry-or-close dialog, and every other failure shows its message text.
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog();
                    } else {
                        Novin.DisplyMessage(context, "\u062e\u0637\u0627", getResources().getString(R.string.message_error2) + "\n \u062e\u0637\u0627 :" + t.getMessage(), true);
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, for example after creating a
        // business. Whether it reads the cache or the server depends on refreshAccount at that
        // moment.
        getCompanyToken(LoginToken, context, refreshAccount);
    }

    private void showDialog() {
        // Skipped when a dialog is already showing or the activity is finishing, because showing a
        // dialog on a finishing window can fail.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Offers a retry for a failed connection. Yes repeats the server request with refresh true,
     * and No closes this screen. Nothing is shown once the activity is finishing.
     */
    public void NoConnectionAlertDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdminActivity.this);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getCompanyToken(LoginToken, AdminActivity.this, true);
                        }
                    });

            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    AdminActivity.this.finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Dismisses and clears the dialog only while it is showing and the activity is not finishing.
     * Otherwise the reference is left unchanged, so a later showDialog will not create another.
     */
    private void cancelDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave exactly like the back button, returning true to mark
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Four-step tour over the business, product, manager and ad tiles. Each step builds the next
     * one in its listener once its target is pressed or it starts dismissing. With display true,
     * the last step chains into showHelpPrompt2.
     */
    public void showHelpPrompt(final boolean display) {
        new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                .setTarget(R.id.admin_company)
                .setCaptureTouchEventOutsidePrompt(true)

                .setPrimaryText("\u0645\u0634\u062e\u0635\u0627\u062a \u06a9\u0644\u06cc \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631")
                .setSecondaryText("\u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u06a9\u0644\u06cc \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631(\u0646\u0627\u0645 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 , \u0634\u0645\u0627\u0631\u0647 \u062a\u0645\u0627\u0633 , \u0622\u062f\u0631\u0633 , \u062e\u0644\u0627\u0635\u0647 \u0641\u0639\u0627\u0644\u06cc\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0648 ...) \u0631\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.\u062f\u0642\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f \u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0648 \u062e\u062f\u0645\u0627\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.\u0627\u0632 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0628\u0631\u0627\u06cc \u062f\u0631\u062c \u0622\u06af\u0647\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u06a9\u0646\u06cc\u062f.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                        // Either a press on the highlighted tile or any dismissal advances the
                        // chain, so a user who skips a step still sees the next one.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                            // Second step: highlights the product tile and, when it ends, builds
                            // the manager step.
                            new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                    .setTarget(R.id.admin_manageproduct)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPrimaryText("\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0648 \u062e\u062f\u0645\u0627\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631")
                                    .setSecondaryText("\u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0627\u06cc \u062f\u0631\u062c \u0648 \u06cc\u0627 \u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u062d\u0635\u0648\u0644 / \u062e\u062f\u0645\u062a \u062c\u062f\u06cc\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.  ")
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                // Third step: highlights the manager tile and, when
                                                // it ends, builds the ad step.
                                                new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                                        .setTarget(R.id.admin_manageperson)
                                                        .setPrimaryText("\u0644\u06cc\u0633\u062a \u0645\u062f\u06cc\u0631\u0627\u0646 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631")
                                                        .setCaptureTouchEventOutsidePrompt(true)
                                                        .setSecondaryText("\u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0648 \u06cc\u0627 \u0628\u0647 \u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u062f\u06cc\u0631 \u062c\u062f\u06cc\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f. ")
                                                        .setPromptBackground(new RectanglePromptBackground())
                                                        .setPromptFocal(new RectanglePromptFocal())
                                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                            @Override
                                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                                                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                                    // Fourth step: highlights the ad tile. It is the
                                                                    // last step unless display asks for the second tour.
                                                                    new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                                                            .setTarget(R.id.admin_managead)
                                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                                            .setPrimaryText("\u062b\u0628\u062a \u0622\u06af\u0647\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646")
                                                                            .setSecondaryText("\u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0622\u06af\u0647\u06cc \u062e\u0631\u06cc\u062f \u0648 \u0641\u0631\u0648\u0634 , \u0627\u0633\u062a\u062e\u062f\u0627\u0645 , \u0645\u0646\u0627\u0642\u0635\u0647 \u0648 \u0645\u0632\u0627\u06cc\u062f\u0647 \u0648 .... \u0628\u0647 \u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f. ")
                                                                            .setPromptBackground(new RectanglePromptBackground())
                                                                            .setPromptFocal(new RectanglePromptFocal())
                                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                @Override
                                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                                                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                                                        // continue with the second tour only when asked for
                                                                                        if (display)
                                                                                            showHelpPrompt2(display);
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
                })
                .show();
    }


    /**
     * Three chained steps over the score tile, the view tile and the spinner. Each step is built
     * only when the previous one is pressed or starts dismissing.
     */
    public void showHelpPrompt2(boolean display) {
        new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                .setTarget(R.id.incress_score)
                .setCaptureTouchEventOutsidePrompt(true)

                .setPrimaryText("\u0627\u0641\u0632\u0627\u06cc\u0634 \u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631")
                .setSecondaryText("\u0628\u0627 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0627\u0645\u062a\u06cc\u0627\u0632 , \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 , \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0648 \u062e\u062f\u0645\u0627\u062a \u0634\u0645\u0627 \u0646\u0633\u0628\u062a \u0628\u0647 \u0633\u0627\u06cc\u0631 \u0631\u0642\u0628\u0627 \u062f\u0631 \u0645\u06a9\u0627\u0646 \u0628\u0627\u0644\u0627\u062a\u0631\u06cc \u0642\u0631\u0627\u0631 \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u0641\u062a")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                        // The same advance rule as the first tour: pressing the target or
                        // dismissing moves to the view-tile step.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                            new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                    .setTarget(R.id.admin_view)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPrimaryText("\u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631")
                                    .setSecondaryText("\u0628\u0627 \u06a9\u0644\u06cc\u06a9 \u0628\u0631 \u0631\u0648\u06cc\u0647 \u0627\u06cc\u0646 \u062f\u06a9\u0645\u0647 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u062b\u0628\u062a \u0634\u062f\u0647 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u062e\u0648\u062f \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f. ")
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {

                                                // The final step points at the spinner, where a
                                                // business is chosen or a new one is added.
                                                new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                                        .setTarget(R.id.spinner)
                                                        .setPrimaryText("\u062b\u0628\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u062c\u062f\u06cc\u062f")
                                                        .setCaptureTouchEventOutsidePrompt(true)
                                                        .setSecondaryText("\u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0644\u06cc\u0633\u062a \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u0647\u0627\u06cc \u062b\u0628\u062a \u0634\u062f\u0647 \u062a\u0648\u0633\u0637 \u0634\u0645\u0627 \u0631\u0648 \u0645\u0634\u0627\u0647\u062f\u0647 \u0648 \u06cc\u0627 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631 \u062c\u062f\u06cc\u062f \u062b\u0628\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f. ")
                                                        .setPromptBackground(new RectanglePromptBackground())
                                                        .setPromptFocal(new RectanglePromptFocal())
                                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                            // The final step reacts to no state, so the tour
                                                            // ends here.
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
