/*
 * Shows the signed-in user's ads in a grid loaded from the server with Retrofit, using the login
 * token and random number stored in the "Prefs" preferences. Adding and editing open
 * AdminAdsFormActivity with request code 1000, and the list it sends back replaces the shared list
 * in place. Deleting goes through a confirm dialog, then a challenge request, then a delete call
 * whose secret is the MD5 of the challenge plus RandomNumber. One progress dialog, the list and
 * AdID are shared across these callbacks, and two one-time help prompts are tracked by preference
 * flags.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.caldedex.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminAdListActivity extends AppCompatActivity implements ActionCallback
{

	/**
	 * Shared ad list: GetAdsList_async fills it, form results replace its contents, and it is sent
	 * whole to the form as the "list" extra; it is never reassigned, so the adapter built from it
	 * keeps the same object.
	 */
	ArrayList<AdDetails> list = new ArrayList<>();
	private RecyclerView recyclerView;
	private AdsListAdapter adsListAdapter;
	/**
	 * Masked screen-size bucket from onCreate; it picks the grid column count when the list loads.
	 */
	int screenSize = 0;
	
	String Token = "";
	String RandomNumber = "";
	Context context = null;
	View addButton;
	Button buttonNoContent;
	/**
	 * Last ad value passed for deletion, kept so the no-connection retry can repeat the delete; -1
	 * until a delete is requested.
	 */
	int AdID = -1;
	boolean displayScore = false;
	CoordinatorLayout layout;

	/**
	 * Null whenever no progress dialog is shown; showDialog and cancelDialog test it so at most
	 * one dialog is created at a time.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Creates the dialog only when none exists and the activity is not finishing; it cannot be
	 * cancelled, so the user waits for the network reply that closes it.
	 */
	private void showDialog() {
		if (progressDialog == null && !isFinishing()) {
			progressDialog = new ProgressDialog(AdminAdListActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Resets the field to null so the next showDialog can create a new one; while the activity is
	 * finishing the dialog is left as it is.
	 */
	private void cancelDialog() {
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_ad_list);
		Toolbar main_toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(main_toolbar);
		// The resource text is compared ignoring case, so "TRUE" also turns scores on; the flag is
		// later passed to the adapter.
		if(this.getString(R.string.display_admin_score).equalsIgnoreCase("true"))
			displayScore = true;
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		SharedPreferences preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		
		buttonNoContent = findViewById(R.id.buttonNoContent);
		layout = findViewById(R.id.ad_list_container);
		Token = preferences.getString("LoginToken", "");
		RandomNumber = preferences.getString("RandomNumber", "");
		// Missing credentials open the login screen and close this one, so no list is requested
		// with the empty token.
		if (TextUtils.isEmpty(Token) || TextUtils.isEmpty(RandomNumber))
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		context = this;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		// Keeps only the size bits of screenLayout; for example, a large tablet yields
		// SCREENLAYOUT_SIZE_LARGE, which later gives two columns.
		screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Every path of the list callback calls cancelDialog, so this dialog closes once the first
		// load answers.
		showDialog();
		addButton = (Button) findViewById(R.id.AddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminAdListActivity.this , AdminAdsFormActivity.class);
				// The whole current list goes to the form so it can send back an updated one; 1000
				// is the request code onActivityResult checks.
				intent.putExtra("list",list);
				startActivityForResult(intent,1000);
			}
		});
		// recyclerView and adsListAdapter are only set inside this call's successful response, so
		// code that uses them depends on a completed load.
		GetAdsList_async(this);
		// First-visit flag: it is written before the prompt is shown, so the add-button prompt
		// appears only once for these preferences.
		boolean mttp_new = preferences.getBoolean("adsListActivity_new_mttp", false);
		if(!mttp_new)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("adsListActivity_new_mttp", true);
			editor.apply();
			showHelpPrompt();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public void showHelpPrompt()
	{
		// Highlights the add button with a rectangular prompt and captures touches outside it, so
		// the rest of the screen does not react while it is shown.
		new MaterialTapTargetPrompt.Builder(AdminAdListActivity.this).setTarget(R.id.AddButton).setCaptureTouchEventOutsidePrompt(true)
				.setPrimaryText("افزودن آگهی جدید")
				.setSecondaryText("از این بخش می توانید یک آگهی جدید ثبت نمایید.")
				.setPromptBackground(new RectanglePromptBackground())
				.setPromptFocal(new RectanglePromptFocal())
				.show();
	}

	public void showHelpPrompt2()
	{
		// With no row on screen the method returns before showing any prompt; otherwise the list
		// container is disabled until the delete prompt closes.
		View view = recyclerView.getChildAt(0);
		if(view == null)
			return;
		Novin.enableDisableView(layout, false);
		// The first visible row's holder supplies the edit and delete buttons used as targets of
		// the two chained prompts.
		final AdsListAdapter.ViewHolder holder = (AdsListAdapter.ViewHolder)recyclerView.getChildViewHolder(view);
		new MaterialTapTargetPrompt.Builder(this).setTarget(holder.editButton).setPrimaryText("ویرایش  و حذف آگهی")
				.setSecondaryText("برای به روزرسانی و ویرایش آگهی به رویه این دکمه کلیک نمایید.")
				.setPromptBackground(new RectanglePromptBackground())
				.setPromptFocal(new RectanglePromptFocal())
				.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
					@Override
					public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
						// once the edit prompt is closed, point at the delete button
						if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
							// The delete prompt is built only after the edit prompt is pressed or
							// dismissed; when it finishes or is dismissed, the disabled container
							// is enabled again.
							new MaterialTapTargetPrompt.Builder(AdminAdListActivity.this).setTarget(holder.deleteButton)
									.setPrimaryText("حذف آگهی")
									.setSecondaryText("برای حذف آگهی بر رویه این دکمه کلیک نمایید.")
									.setPromptBackground(new RectanglePromptBackground())
									.setPromptFocal(new RectanglePromptFocal())
									.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
										@Override
										public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
											if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED)
												Novin.enableDisableView(layout, true);
										}
									}).show();
						}
					}
				})
				.show();
	}

	/**
	 * Runs the edit/delete walkthrough once, guarded by its own flag, and posts it to recyclerView
	 * so it runs after layout, when getChildAt(0) can return a row.
	 */
	private void DisplayPrompt()
	{
		SharedPreferences preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		boolean mttp = preferences.getBoolean("adsListActivity_mttp", false);
		if(!mttp)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("adsListActivity_mttp", true);
			editor.apply();
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					showHelpPrompt2();
				}
			});
		}
	}

	/**
	 * Requests the ads for Token and, on success, appends them to list, builds the adapter and
	 * grid, then shows either the empty-state button or the reversed list with the one-time
	 * prompt.
	 */
	public void GetAdsList_async(final Context context)
	{
		APIService service = ServiceGenerator.createService(APIService.class);
		Call<ArrayList<AdDetails>> call = service.GetAds(Token);
		call.enqueue(new Callback<ArrayList<AdDetails>>() {
			@Override
			public void onResponse(@NonNull Call<ArrayList<AdDetails>> call, @NonNull Response<ArrayList<AdDetails>> response) {
				cancelDialog();
				if(response.isSuccessful())
				{
					// addAll appends to the current contents rather than replacing them.
					list.addAll(response.body());
					recyclerView = (RecyclerView) findViewById(R.id.adsListRecycle);
					recyclerView.setHasFixedSize(true);
					adsListAdapter = new AdsListAdapter(context, list, true, AdminAdListActivity.this , displayScore);
					recyclerView.setAdapter(adsListAdapter);
					// Small and normal screens get one column, large and xlarge get two; any other
					// bucket, such as undefined, keeps the default of 1.
					int size = 1;
					switch (screenSize)
					{
						case Configuration.SCREENLAYOUT_SIZE_SMALL:
							size = 1;
							break;
						case Configuration.SCREENLAYOUT_SIZE_NORMAL:
							size = 1;
							break;
						case Configuration.SCREENLAYOUT_SIZE_LARGE:
							size = 2;
							break;
						case Configuration.SCREENLAYOUT_SIZE_XLARGE:
							size = 2;
							break;
					}
					RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(context , size);
					recyclerView.setLayoutManager(recyclerViewLayoutManager);
					if(list.size() == 0)
					{
						buttonNoContent.setVisibility(View.VISIBLE);
						buttonNoContent.setText("هیچ آگهی برای شما ثبت نشده است. جهت ثبت آگهی جدید کلیک نمایید.");
						buttonNoContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AdminAdListActivity.this , AdminAdsFormActivity.class);
								intent.putExtra("list",list);
								startActivityForResult(intent,1000);
							}
						});
					}
					else
					{
						// Reversal happens in place and only for a non-empty list; for example,
						// server order A,B,C becomes C,B,A.
						Collections.reverse(list);
						DisplayPrompt();
					}
				}
				else
					Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code() , true);
			}

			@Override
			public void onFailure(@NonNull Call<ArrayList<AdDetails>> call, @NonNull Throwable t) {
				cancelDialog();
				// Connection errors offer a retry tagged "list"; every other failure shows its
				// message.
				if(t instanceof IOException)
					NoConnectionAlertDialog("list");
				else if(t instanceof SocketTimeoutException)
					Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage() , true);
				else
					Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage() , true);
			}
		});
	}
	
	/**
	 * Sends token, secret and ad id; a body of 3 means deleted, so matching entries are removed
	 * and the adapter refreshed, while other codes become a message through
	 * Novin.GetResponseMessage. A null body returns after only closing the progress dialog.
	 */
	public void DeleteAd (final Context context , String scretKey, final int adID)
	{
		APIService service = ServiceGenerator.createService(APIService.class);
		Call<Integer> call = service.DeleteAd(Token , scretKey , adID);
		call.enqueue(new Callback<Integer>() {
			@Override
			public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
				cancelDialog();
				if(response.isSuccessful())
				{
					if(response.body() == null)
						return;
					if(response.body() == 3)
					{
						// getAdID is a String parsed to compare with adID, so a non-numeric id
						// throws NumberFormatException here.
						for (int i = 0 ; i < list.size() ; i++)
							if(Integer.parseInt(list.get(i).getAdID()) == adID)
							{
								list.remove(i);
								adsListAdapter.notifyDataSetChanged();
							}
						Novin.DisplyMessage(context, "پیام سامانه" , getResources().getString(R.string.deleteMessage), true);
					}
					else
						Novin.DisplyMessage(context, "پیام سامانه" , Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
				}
				else
					Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code() , true);
			}

			@Override
			public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
				cancelDialog();
				if(t instanceof IOException)
					NoConnectionAlertDialog("delete");
				else
					Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage() , true);
			}
		});



	}
	
	/**
	 * Returns at once if the activity is finishing; otherwise asks for confirmation. On confirm it
	 * shows progress and fetches a challenge. Success hands off to DeleteAd, which closes the
	 * progress dialog, and every other path closes it here.
	 */
	public void GetChallenge (final String Token, final int id)
	{
		if(isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.deleteadMessage);
		builder.setIcon(R.drawable.ic_action_name);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog();
				APIService service = ServiceGenerator.createService(APIService.class);
				Call<String> call = service.Challenge(Token);
				call.enqueue(new Callback<String>() {
					@Override
					public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
						if(response.isSuccessful())
						{
							// The secret is the MD5 of the challenge followed by RandomNumber; for
							// challenge "abc" and RandomNumber "123" it is MD5("abc123").
							if(response.body() != null)
								DeleteAd(context , Novin.MD5(response.body()  + RandomNumber) , id);
							else
							{
								cancelDialog();
								Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code() , true);
							}
						}
						else
						{
							cancelDialog();
							Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code() , true);
						}
					}

					@Override
					public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
						cancelDialog();
						if(t instanceof IOException)
							NoConnectionAlertDialog("delete");
						else
							Novin.DisplyMessage(context , "خطا" , getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage() , true);
					}
				});
				// The confirm dialog closes right after the request is queued; the callback runs
				// later on its own.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Not cancellable: "Yes" repeats the action ("list" reloads, "delete" reruns GetChallenge with
	 * AdID, any other text only closes the dialog), and "No" closes the activity.
	 */
	public void NoConnectionAlertDialog (final String Action)
	{
		if(!isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title);
			builder.setMessage(R.string.message);
			builder.setIcon(R.mipmap.applogo);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if(Action.equals("list"))
						GetAdsList_async(context);
					else
					if(Action.equals("delete"))
						GetChallenge(Token , AdID);
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			builder.show();
		}
	}

	/**
	 * Only result code 1 for request 1000 with a non-null Intent is handled; other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1)
			if(requestCode == 1000)
			{
				if(data == null)
					return;
				if(list != null)
				{
					// The grid is set up only by a loaded list, so when the first load failed the
					// whole list is loaded again.
					if(adsListAdapter == null)
					{
						GetAdsList_async(context);
						return;
					}
					list.clear();
					// Contents are replaced inside the same list object, so the existing adapter
					// can refresh without being rebuilt.
					list.addAll(data.<AdDetails>getParcelableArrayListExtra("list"));
					if(list.size() > 0)
						DisplayPrompt();
					adsListAdapter.notifyDataSetChanged();
					// The empty-state button is hidden after any returned list, even an empty one.
					buttonNoContent.setVisibility(View.GONE);
				}
			}
	}

	@Override
	public void onClick(String Action, int position ) {
		if(Action.equals("delete"))
		{
			AdID = position;
			GetChallenge(Token, position);
		}
		else if(Action.equals("edit"))
		{
			Intent intent = new Intent(context , AdminAdsFormActivity.class);
			intent.putExtra("ad", list.get(position));
			intent.putExtra("list",list);
			startActivityForResult(intent,1000);
		}
	}
}
