/*
 * Shows the signed-in admin's managers in a grid, fetched from the server with the account token
 * kept in shared preferences. Adding and editing both go to ManagerFormActivity, which hands back
 * the whole updated list that then replaces the shown rows. Deleting takes two requests: a
 * challenge string is fetched, hashed together with the stored RandomNumber, and the resulting
 * signature is sent with the delete call. The requests share one progress dialog and the `list`
 * the adapter shows, and network failures open a retry dialog that repeats the step that failed.
 * onCreate has to load the account and RandomNumber before any of this can run.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.caldedex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is passed into ManagerListAdapter as its ActionCallback, and onClick below receives
 * the "delete" and "edit" actions with a position.
 */
public class AdminManagerListActivity extends AppCompatActivity implements ActionCallback {

    private RecyclerView recyclerView;
    private ManagerListAdapter managerListAdapter;
    Context context;
    GridLayoutManager gridLayoutManager;
    Button buttonAdd;
    Button buttonNoContent;
    /**
     * Null means no loading dialog is up; showDialog and cancelDialog keep at most one instance
     * alive.
     */
    ProgressDialog progressDialog = null;
    /**
     * Rows shown by the adapter. It is only changed in place (addAll, clear, remove, reverse),
     * followed by notifyDataSetChanged, and it is also sent whole to ManagerFormActivity.
     */
    ArrayList<ManagersList> list = new ArrayList<>();
    /**
     * Loaded from preferences in onCreate and appended to each delete challenge before hashing; if
     * it is empty, the user is sent to LoginActivity.
     */
    String RandomNumber="";
    /**
     * Last delete target, kept so the retry dialog can start the delete again after a network
     * failure.
     */
    int managerID;
    /**
     * Parsed from the "Account" JSON in preferences; its token goes with every request, and an id
     * of -1 sends the user to AdminCompanyActivity instead of loading managers.
     */
    AccountList account=null;

    /**
     * Shows the edit and delete help at most once. The flag is saved before the prompt is posted,
     * so a prompt that never appears is not retried.
     */
    private void DisplayPrompt() {
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        boolean mtp_shown = prefs.getBoolean("mananerListActivity_mttp", false);
        if (mtp_shown != true) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("mananerListActivity_mttp", true);
            editor.apply();
            //show materialTapTargetPrompt
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showHelpPrompt2();

                }
            });
        }
    }

    /**
     * Dismisses only while the dialog is showing and the activity is not finishing. The field is
     * reset to null so the next showDialog can create a new dialog; otherwise it keeps the old
     * reference.
     */
    private void cancelDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
    }

    private void showDialog() {
        // The null check lets the challenge and delete requests share one dialog: the second
        // showDialog call does nothing while the first dialog is up.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(AdminManagerListActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Second step of a delete, started by GetChallenge with the loading dialog still showing. The
     * server answers with an integer: 3 means the manager was deleted, and any other value is
     * turned into text by Novin.GetResponseMessage.
     */
    public void DeleteManager(final Context context,String signature,final int id) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = service.DeleteManager(account.getToken(), signature,id);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                cancelDialog();
                // IOException marks a connection problem, and retrying with "delete" starts again
                // from the confirmation dialog using managerID. Any other failure only shows the
                // error text.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("delete");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // On code 3, rows whose person ID, parsed as an integer, equals id are
                        // removed from the shared list and the grid is refreshed.
                        if (response.body() == 3) {
                            for(int i=0;i<list.size();i++)
                            {
                                if(Integer.parseInt(list.get(i).getPersonID())==id)
                                {
                                    list.remove(i);
                                    managerListAdapter.notifyDataSetChanged();
                                }
                            }
                            Novin.DisplyMessage(context,"پیام سامانه",getResources().getString(R.string.deleteMessage), true);
                        } else {
                            Novin.DisplyMessage(context, "خطا", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }
        });
    }

    //دریافت کد احراز هویت جهت حذف مدیر
    public void GetChallenge(final String token,final int id)
    {
        // Asks for confirmation first; the challenge is fetched only after the positive button.
        // Nothing is shown once the activity is finishing.
        if(!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.deletemanagermessage);
            builder.setIcon(R.drawable.ic_action_name);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog stays up across both requests: it is dismissed here only on a
                    // challenge error, and otherwise by DeleteManager's callbacks.
                    showDialog();
                    APIService serviceChallenge = ServiceGenerator.createService(APIService.class);
                    Call<String> callChallenge = serviceChallenge.Challenge(token);
                    callChallenge.enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            cancelDialog();
                            if (t instanceof IOException) {
                                NoConnectionAlertDialog("delete");
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                            }
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // The signature is the MD5 of the challenge followed by
                                    // RandomNumber; for example, challenge "abc" with RandomNumber
                                    // "42" hashes the string "abc42".
                                    String signature = Novin.MD5(response.body() + RandomNumber);
                                    DeleteManager(context, signature,id);
                                } else {
                                    cancelDialog();
                                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                                }
                            } else {
                                cancelDialog();
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                            }
                        }
                    });
                    // The confirmation closes right after the request is queued, while the
                    // challenge call carries on in the background.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Loads the managers and builds the grid. This is the only place recyclerView, the adapter and
     * gridLayoutManager are assigned, so the help prompts and the adapter branch of
     * onActivityResult need one successful load first.
     */
    public void GetManagerList(final Context context) {
        showDialog();

        APIService service = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<ManagersList>> call = service.GetManagers(account.getToken());
        call.enqueue(new Callback<ArrayList<ManagersList>>() {
            @Override
            public void onFailure(Call<ArrayList<ManagersList>> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("list");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }

            @Override
            public void onResponse(Call<ArrayList<ManagersList>> call, Response<ArrayList<ManagersList>> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    // Appends to whatever `list` already holds instead of replacing it.
                    list.addAll(response.body());
                    recyclerView = (RecyclerView) findViewById(R.id.managerListRecycle);
                    recyclerView.setHasFixedSize(true);
                    // A new adapter over the same list is created on each successful load.
                    managerListAdapter = new ManagerListAdapter(AdminManagerListActivity.this, list, true, AdminManagerListActivity.this);
                    recyclerView.setAdapter(managerListAdapter);

                    // Column count by screen size: small, normal and large get 2, xlarge gets 3,
                    // and an undefined size stays at 1. A typical phone reports normal and gets 2
                    // columns.
                    int screenSize = AdminManagerListActivity.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    int columns=1;
                    if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize== Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    {
                        columns=2;
                    }else if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                    {
                        columns=3;
                    }

                    gridLayoutManager = new GridLayoutManager(AdminManagerListActivity.this, columns);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    // With no managers, the empty-state button opens the form with the empty list
                    // under request code 1000, so onActivityResult handles the result the same way
                    // as the add button's.
                    if (list.size()==0) {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ مدیری ثبت نشده است. جهت ثبت مدیر جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(AdminManagerListActivity.this, ManagerFormActivity.class);
                                intent.putExtra("list", list);
                                startActivityForResult(intent, 1000);
                            }
                        });
                    } else {
                        // A non-empty result is reversed in place, so rows appear in the opposite
                        // order from the server's.
                        Collections.reverse(list);
                        buttonNoContent.setVisibility(View.GONE);
                        DisplayPrompt();
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }
        });
    }

    //نمایش دیالوگ عدم ارتباط با سرور
    public void NoConnectionAlertDialog(final String action) {
        // The action picks what is retried: "list" reloads the managers, and "delete" reopens the
        // delete confirmation for managerID. The dialog cannot be cancelled by touching outside or
        // pressing back, and choosing no closes the activity.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (action.equals("list"))
                        GetManagerList(context);
                    else if (action.equals("delete")) {
                        GetChallenge(account.getToken(), managerID);
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code 1, non-null data and request code 1000 are handled; anything else
        // leaves the list as it is.
        if (resultCode == 1) {
            if (data == null) {
                return;
            }
            if (requestCode == 1000) {
                // The grid is set up only by a loaded list, so when the first load failed the
                // whole list is loaded again.
                if (managerListAdapter == null)
                    GetManagerList(context);
                else if (list != null) {
                    // The list returned by the form replaces the current rows entirely and is not
                    // reversed, so the order is whatever the form sent back.
                    list.clear();
                    list.addAll(data.getParcelableArrayListExtra("list"));
                    if (list.size() > 0) {
                        //show helpPrompt
                        DisplayPrompt();
                    }
                    managerListAdapter.notifyDataSetChanged();
                    // Hidden in every case, even when the returned list is empty.
                    buttonNoContent.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onClick(String action,int pos) {
        // For "delete", pos is stored in managerID and passed on as the id used by GetChallenge
        // and DeleteManager. For "edit", the form gets the whole list plus the item at pos, under
        // request code 1000.
        if (action.equals("delete")) {
            managerID = pos;
            GetChallenge(account.getToken(), pos);
        } else if (action.equals("edit")) {
            Intent intent = new Intent(context, ManagerFormActivity.class);
            intent.putExtra("list", list);
            intent.putExtra("manager", list.get(pos));
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_manager_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = this;

        CoordinatorLayout coordinatorLayout = findViewById(R.id.manager_list_layout);
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = prefs.getString("Account", "");
        // An empty stored string leaves account null, which leads to the login redirect below.
        if (!json.equals("")) {
            account = gson.fromJson(json, AccountList.class);
        }

        buttonNoContent = (Button) findViewById(R.id.buttonNoContent);
        RandomNumber = prefs.getString("RandomNumber", "");
        if (account == null || TextUtils.isEmpty(RandomNumber)) {
            // the user has to log in first
            Intent intent = new Intent(AdminManagerListActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // An id of -1 skips loading and turns the empty-state button into a link to
        // AdminCompanyActivity.
        if (account.getId() != -1) {
            GetManagerList(context);
        } else {
            buttonNoContent.setVisibility(View.VISIBLE);
            buttonNoContent.setText("برای ثبت مدیر جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.برای ثبت مشخصات کلی  کسب و کار کلیک نمایید.");
            buttonNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdminManagerListActivity.this, AdminCompanyActivity.class);
                    startActivity(intent);
                }
            });
        }

        buttonAdd = (Button) findViewById(R.id.AddButton);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is checked again at click time, so the add button opens
                // AdminCompanyActivity instead of the form while the id is -1.
                if (account.getId() != -1) {
                    Intent intent = new Intent(AdminManagerListActivity.this, ManagerFormActivity.class);
                    intent.putExtra("list", list);
                    startActivityForResult(intent, 1000);
                } else {
                    Novin.DisplyMessage(context, "ثبت مشخصات کسب و کار", "برای ثبت مدیر جدید ابتدا باید مشخصات کسب و کار را ثبت نمایید.", false);
                    Intent intent = new Intent(AdminManagerListActivity.this, AdminCompanyActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Displays the "new" prompt on the screen.

        boolean mtp_shown = prefs.getBoolean("mananerListActivity_new_mttp", false);
        // Uses its own flag, separate from the edit and delete help flag, so the add-button prompt
        // shows once on the first visit, whether or not any manager is ever loaded.
        if (mtp_shown != true) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("mananerListActivity_new_mttp", true);
            editor.apply();
            //show MaterialTapTarget
            showHelpPrompt();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Displays the "new" prompt on the screen.
    public void showHelpPrompt() {
        // Highlights the add button by its view id, and touches outside the prompt are captured
        // while it is shown.
        new MaterialTapTargetPrompt.Builder(AdminManagerListActivity.this)
                .setTarget(R.id.AddButton)
                .setPrimaryText("افزودن مدیر جدید")
                .setSecondaryText("از این بخش می توانید یک مدیر جدید برای کسب و کار خود ثبت نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal()).setCaptureTouchEventOutsidePrompt(true)
                .show();
    }

    public void showHelpPrompt2() {
        // Points at the edit button of the first row the RecyclerView currently has laid out; this
        // needs a laid-out row and gridLayoutManager from a successful load.
        final View child = recyclerView.getChildAt(0);
        if (child != null) {
            final ManagerListAdapter.ViewHolder viewHolder = (ManagerListAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            new MaterialTapTargetPrompt.Builder(AdminManagerListActivity.this)
                    .setTarget(viewHolder.editButton)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("ویرایش اطلاعات مدیر")
                    .setSecondaryText("برای به روزرسانی و ویرایش اطلاعات مدیر به رویه این دکمه کلیک نمایید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // once the edit prompt closes, point at the delete button
                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                                new MaterialTapTargetPrompt.Builder(AdminManagerListActivity.this)
                                        .setTarget(viewHolder.deleteButton)
                                        .setPrimaryText("حذف مدیر")
                                        .setSecondaryText("برای حذف مدیر بر رویه این دکمه کلیک نمایید.")
                                        .setPromptBackground(new RectanglePromptBackground())
                                        .setPromptFocal(new RectanglePromptFocal())
                                        .setCaptureTouchEventOutsidePrompt(true)
                                        .show();
                            }
                        }
                    })
                    .show();
        } else {
            Novin.DisplyMessage(context, "", gridLayoutManager.findFirstVisibleItemPosition() + "_ddd_" + recyclerView.getLayoutManager().getChildCount(), false);
        }
    }
}
