/*
 * Shows the signed-in account's products in a grid loaded from the remote API, and lets the user
 * add, edit or delete them. onCreate reads the stored account and RandomNumber from the "Prefs"
 * preferences, and without them it sends the user to LoginActivity. Loading goes through
 * GetProductList. A delete goes from onClick("delete") to GetChallenge, which asks for
 * confirmation and fetches a challenge, and then to DeleteProduct with a hash built from that
 * challenge. Add and edit open ProductFormActivity with request code 1000, and onActivityResult
 * refills the shared list from its result. Network IO failures lead to NoConnectionAlertDialog,
 * which retries by action name. The single progressDialog field is shared by showDialog and
 * cancelDialog across these calls.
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

public class AdminProductListActivity extends AppCompatActivity implements ActionCallback
{
    /**
     * Null until GetProductList succeeds, because only that success path creates it; DeleteProduct
     * and onActivityResult call notifyDataSetChanged on it.
     */
    public ProductsListAdapter productsListAdapter;
    Button buttonNoContent,buttonAdd;
    /**
     * The one list object shared by the adapter and sent whole to ProductFormActivity; it is
     * changed in place rather than reassigned, so the adapter keeps seeing the same object.
     */
    ArrayList<ProductsList> list = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Holds the one visible loading dialog; null means none is showing, which is what lets
     * showDialog avoid opening a second one.
     */
    ProgressDialog progressDialog = null;
    Context context;
    AccountList account = null;
    /**
     * Read from preferences in onCreate and appended to the server challenge before hashing in
     * GetChallenge; an empty value sends the user back to login.
     */
    String RandomNumber = "";
    /**
     * Product ID of the latest delete request, kept so NoConnectionAlertDialog can retry that
     * deletion after a network failure; it is -1 until a delete is chosen.
     */
    int productID = -1;
    /**
     * Shows a non-cancelable loading dialog unless one already exists or the activity is
     * finishing. It pairs with cancelDialog, which nulls the field so the next call can show a
     * dialog again.
     */
    private void showDialog()
    {
        if (progressDialog == null && !this.isFinishing())
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Dismisses and forgets the loading dialog, but only while it is showing and the activity is
     * not finishing; otherwise the field is left unchanged.
     */
    private void cancelDialog()
    {
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Sends the delete request with the token, the challenge hash and the product ID. It is
     * reached from GetChallenge with the loading dialog still open, so every branch of the
     * callback closes that dialog first.
     */
    public void DeleteProduct(final Context context, String hash, final int productID)
    {
        APIService apiService = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = apiService.DeleteProduct(account.getToken(),hash,productID);
        call.enqueue(new Callback<Integer>()
        {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                cancelDialog();
                if(response.isSuccessful())
                {
                    if(response.body() != null)
                    {
                        // Only a body of exactly 3 removes the product and shows the delete
                        // message; any other integer is turned into text by
                        // Novin.GetResponseMessage, and the list is left unchanged.
                        if(response.body() == 3)
                        {
                            // The row is found by parsing each product's ID string to an int and
                            // comparing it with the requested productID, and the adapter is
                            // refreshed after the removal.
                            for (int i = 0; i < list.size(); i++)
                            {
                                if (Integer.parseInt(list.get(i).getProductID()) == productID)
                                {
                                    list.remove(i);
                                    productsListAdapter.notifyDataSetChanged();
                                }
                            }
                            Novin.DisplyMessage(context,"پیام سامانه",getResources().getString(R.string.deleteMessage),true);
                        }
                        else
                        {
                            Novin.DisplyMessage(context,"پیام سامانه",Novin.GetResponseMessage(String.valueOf(response.body()),context),true);
                        }

                    }
                    else
                        Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error3)+"\nکد خطا :"+response.code(),true);
                }
                else
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\nکد خطا :"+response.code(),true);
            }
            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                cancelDialog();
                // An IOException means no response came back, so the user gets the retry dialog
                // tagged "delete"; any other throwable just has its message shown.
                if (t instanceof IOException)
                    NoConnectionAlertDialog("delete");
                else
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\n خطا :" + t.getMessage(),true);
            }
        });
    }
    /**
     * Fetches the account's products and, on success, builds the grid. The items are appended to
     * the existing list rather than replacing it, so the adapter and the form activity share that
     * same object.
     */
    public void GetProductList(final Context context)
    {
        showDialog();
        APIService apiService = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<ProductsList>> call = apiService.GetProducts(account.getToken());
        call.enqueue(new Callback<ArrayList<ProductsList>>()
        {
            @Override
            public void onFailure(Call<ArrayList<ProductsList>> call, Throwable t)
            {
                cancelDialog();
                if (t instanceof IOException)
                    NoConnectionAlertDialog("list");
                else
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\n خطا :" + t.getMessage(),true);
            }

            @Override
            public void onResponse(Call<ArrayList<ProductsList>> call, Response<ArrayList<ProductsList>> response)
            {
                cancelDialog();
                if(response.isSuccessful())
                {
                    // Add stays disabled until the list has loaded, so the form is never opened
                    // with a list that is still loading or that failed to load.
                    buttonAdd.setEnabled(true);
                    list.addAll(response.body());
                    recyclerView = findViewById(R.id.productListRecycle);
                    recyclerView.setHasFixedSize(true);
                    // The activity is passed as the ActionCallback, so the row edit and delete
                    // buttons come back to this class's onClick.
                    productsListAdapter = new ProductsListAdapter(AdminProductListActivity.this, list,true,AdminProductListActivity.this,0);
                    recyclerView.setAdapter(productsListAdapter);
                    // The column count comes from the screen size class. For example, small,
                    // normal and large screens get 2 columns, xlarge gets 3, and any other value,
                    // such as undefined, keeps the default of 1.
                    int screenLayout = getResources().getConfiguration().screenLayout;
                    int size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    int columns  = 1;
                    switch (size)
                    {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            columns = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            columns = 3;
                            break;
                    }
                    GridLayoutManager mLayoutManager = new GridLayoutManager(AdminProductListActivity.this, columns);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // With no products, the no-content button becomes a shortcut to the add form.
                    // It uses the same request code 1000 as the Add button, so onActivityResult
                    // handles its result the same way.
                    if(list.size() == 0)
                    {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ محصول و یا خدمتی ثبت نشده است. جهت ثبت محصول / خدمت جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent myIntent = new Intent(AdminProductListActivity.this, ProductFormActivity.class);
                                myIntent.putExtra("list",list);
                                AdminProductListActivity.this.startActivityForResult(myIntent,1000);
                            }
                        });
                    }
                    else
                    {
                        // With products present, the first-run edit and delete help is queued. The
                        // list shared with the adapter is then reversed in place, so the grid
                        // order is the opposite of the response order.
                        displayPrompt();
                        Collections.reverse(list);
                        buttonNoContent.setVisibility(View.GONE);
                    }
                }
                else
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\nکد خطا :"+response.code(),true);
            }
        });
    }
    /**
     * Asks the user to confirm, then fetches a challenge string with the token. Only a non-null
     * challenge goes on: it is concatenated with RandomNumber and passed to Novin.MD5, and the
     * result goes to DeleteProduct. For example, a challenge "X" and a stored value "Y" are hashed
     * as the string "XY".
     */
    public void GetChallenge(String Token, final int id)
    {
        if(!this.isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.deleteProductMessage);

            builder.setIcon(R.drawable.ic_action_name);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    showDialog();
                    APIService apiService = ServiceGenerator.createService(APIService.class);
                    Call<String> call = apiService.Challenge(Token);
                    call.enqueue(new Callback<String>()
                    {
                        @Override
                        public void onFailure(Call<String> call, Throwable t)
                        {
                            cancelDialog();
                            if (t instanceof IOException)
                                NoConnectionAlertDialog("delete");
                            else
                                Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\n خطا :" + t.getMessage(),true);
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response)
                        {
                            // The success path does not close the loading dialog, because
                            // DeleteProduct's callback closes that same dialog; each error branch
                            // here closes it itself.
                            if(response.isSuccessful())
                            {
                                if(response.body() != null)
                                {
                                    String hash = Novin.MD5(response.body() + RandomNumber);
                                    DeleteProduct(context,hash,id);
                                }
                                else
                                {
                                    cancelDialog();
                                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error3)+"\nکد خطا :"+response.code(),true);
                                }
                            }
                            else
                            {
                                cancelDialog();
                                Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2)+"\nکد خطا :"+response.code(),true);
                            }
                        }
                    });
                    // The confirm dialog closes as soon as the request is queued, and the outcome
                    // arrives later through the callback.
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Shows a non-cancelable dialog that offers either a retry or leaving the screen. Action picks
     * what is retried: "list" reloads the products, "delete" restarts the confirm-and-challenge
     * flow, and any other value only closes the dialog.
     */
    public void NoConnectionAlertDialog(final String Action)
    {
        if(!this.isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            // Retry the failed action
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    // The delete retry uses the productID field set in onClick, so it targets the
                    // most recent delete request.
                    if(Action.equals("list"))
                        GetProductList(context);
                    else if(Action.equals("delete"))
                        GetChallenge(account.getToken(),productID);
                }
            });
            // Give up and close the screen
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    // Declining the retry finishes the activity, so the user leaves this screen
                    // instead of staying on a screen whose request failed.
                    finish();
                }
            });
            builder.show();
        }
    }
    /**
     * Only resultCode 1 with request code 1000 and a non-null Intent is handled. In that case the
     * list is refilled from the form's "list" extra, the grid is refreshed and the no-content
     * button is hidden; any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case 1:
                switch (requestCode)
                {
                    case 1000:
                    {
                        if(data == null)
                            return;
                        if(list != null)
                        {
                            list.clear();
                            // The list is cleared and refilled rather than reassigned so that the
                            // adapter, which holds this same object, shows the new contents.
                            list.addAll(data.<ProductsList>getParcelableArrayListExtra("list"));
                            // The edit and delete help needs at least one row to point at, so it
                            // is queued only when the returned list is not empty.
                            if(list.size() > 0)
                                displayPrompt();
                            productsListAdapter.notifyDataSetChanged();
                            buttonNoContent.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Called from the adapter rows. For "delete", id is stored in productID and later matched
     * against each product's ID. For "edit", id is used as a position in list, and that product is
     * sent together with the whole list to the form.
     */
    @Override
    public void onClick(String action, int id)
    {
        if(action.equals("delete"))
        {
            productID = id;
            GetChallenge(account.getToken(),id);
        }
        else if(action.equals("edit"))
        {
            Intent myIntent = new Intent(context,ProductFormActivity.class);
            myIntent.putExtra("list",list);
            myIntent.putExtra("product",list.get(id));
            startActivityForResult(myIntent,1000);
        }
    }

    /**
     * Loads the account JSON and RandomNumber from "Prefs". account stays null when the stored
     * JSON string is empty, and a null account or an empty RandomNumber sends the user to
     * LoginActivity and finishes this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_product_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        context = this;
        CoordinatorLayout layout = (CoordinatorLayout)findViewById(R.id.product_list_layout);
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        Gson gsonA = new Gson();
        String jsonAccount = sharedPref.getString("Account", "");
        if(!jsonAccount.equals(""))
            account = gsonA.fromJson(jsonAccount, AccountList.class);

        RandomNumber = sharedPref.getString("RandomNumber", "");
        buttonNoContent = findViewById(R.id.buttonNoContent);
        if(account == null || TextUtils.isEmpty(RandomNumber))
        {
            Intent i = new Intent(this,LoginActivity.class);
            startActivity(i);
            finish();
            // Returning here matters because the code below calls methods on account and would
            // fail on a null account.
            return;
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        buttonAdd = findViewById(R.id.AddButton);
        // Add starts disabled; only a successful GetProductList enables it, as noted there.
        buttonAdd.setEnabled(false);
        buttonAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An account id of -1 means the business details are not registered yet, so the
                // form is not opened and a message is shown instead.
                if(account.getId() != -1)
                {
                    Intent myIntent = new Intent(AdminProductListActivity.this, ProductFormActivity.class);
                    myIntent.putExtra("list",list);
                    AdminProductListActivity.this.startActivityForResult(myIntent,1000);
                }
                else
                    Novin.DisplyMessage(context,"ثبت مشخصات کسب و کار","برای ثبت محصول جدید ابتدا باید مشخصات کسب و کار را ثبت نمایید.",false);
            }
        });

        // With an id of -1 the list is never loaded, so Add stays disabled, and the no-content
        // button instead leads to AdminCompanyActivity.
        if(account.getId()!=-1)
            GetProductList(context);
        else
        {
            buttonNoContent.setVisibility(View.VISIBLE);
            buttonNoContent.setText("برای ثبت محصول و یا خدمت جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.برای ثبت مشخصات کلی کسب و کار کلیک نمایید.");
            buttonNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent myIntent = new Intent(AdminProductListActivity.this, AdminCompanyActivity.class);
                    AdminProductListActivity.this.startActivity(myIntent);
                }
            });
        }

         // Shows the Add-button help only once. Its own preference flag is stored before the
         // prompt is shown, so it appears on the first run whether or not the list loads.
         boolean mttp_initialized = sharedPref.getBoolean("productListActivity_new_mttp", false);
        if (!mttp_initialized) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("productListActivity_new_mttp", true);
            editor.apply();

            showHelpPrompt();

        }

    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves exactly like the Back button.
        onBackPressed();
        return true;
    }
    /**
     * Shows the edit and delete help once, tracked by a separate preference flag. It is posted to
     * the RecyclerView so that it runs after the pending layout, when the first row's view can
     * exist.
     */
    private void displayPrompt()
    {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        boolean mttp_initialized = sharedPref.getBoolean("productListActivity_mttp", false);
        if (!mttp_initialized) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("productListActivity_mttp", true);
            editor.apply();

            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showHelpPrompt2();
                }
            });

        }

    }
    /**
     * Highlights the Add button with a rectangular focal area and background, and takes touches
     * outside the prompt while it is showing.
     */
    public void showHelpPrompt()
    {
        PromptOptions<MaterialTapTargetPrompt.Builder> options = new MaterialTapTargetPrompt.Builder(this);
        options.setTarget(R.id.AddButton);
        options.setPrimaryText("افزودن محصول / خدمت جدید");
        options.setSecondaryText("از این بخش می توانید یک محصول و یا خدمت جدید برای کسب و کار خود ثبت نمایید.");
        options.setPromptBackground(new RectanglePromptBackground());
        options.setPromptFocal(new RectanglePromptFocal());
        options.setCaptureTouchEventOutsidePrompt(true);
        options.show();
    }
    /**
     * Targets the edit button of the first laid-out row. If no row exists yet, nothing is shown,
     * and because displayPrompt has already stored its flag, the help is not tried again.
     */
    public void showHelpPrompt2()
    {
        View child = recyclerView.getChildAt(0);// first item view of the list
        if (child != null) {
            // The holder is final so that the state listener below can reach the same row's delete
            // button.
            final ProductsListAdapter.ViewHolder holder = (ProductsListAdapter.ViewHolder) recyclerView.getChildViewHolder(child);

            PromptOptions<MaterialTapTargetPrompt.Builder> options = new MaterialTapTargetPrompt.Builder(this);
            options.setTarget(holder.editButton);
            options.setCaptureTouchEventOutsidePrompt(true);
            options.setPrimaryText("ویرایش محصول / خدمت");
            options.setSecondaryText("برای به روزرسانی و ویرایش اطلاعات محصول / خدمت به رویه این دکمه کلیک نمایید.");
            options.setPromptBackground(new RectanglePromptBackground());
            options.setPromptFocal(new RectanglePromptFocal());

            options.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
            {

                // When the edit prompt is pressed or begins dismissing, a second prompt for the
                // same row's delete button follows, so the two help steps appear one after the
                // other.
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
                {
                    // Follow up with the delete button prompt
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                        PromptOptions<MaterialTapTargetPrompt.Builder> options2 = new MaterialTapTargetPrompt.Builder(AdminProductListActivity.this);
                        options2.setTarget(holder.deleteButton);
                        options2.setPrimaryText("حذف محصول / خدمت");
                        options2.setSecondaryText("برای حذف محصول / خدمت بر رویه این دکمه کلیک نمایید.");
                        options2.setPromptBackground(new RectanglePromptBackground());
                        options2.setPromptFocal(new RectanglePromptFocal());
                        options2.setCaptureTouchEventOutsidePrompt(true);
                        options2.show();
                    }
                }
            });

            options.show();
        }
    }
}
