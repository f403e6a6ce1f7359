/*
 * Static helpers shared across the app: dialogs, keyboard and view toggling, package version
 * lookups, a request throttle, MD5 hashing, parsing the bundled category XML into CategoryList
 * items, and error reports sent through Retrofit. The throttle and the saved accounts share the
 * "Prefs" SharedPreferences file under the keys requestTime and AccountList. GetDomain needs
 * NovinApp to have set its static context in onCreate.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.caldedex.R;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Novin {
    /**
     * Math.random() is in [0,1), so scaling by 36 and truncating picks each index 0 to 35 and
     * never 36. A length of 0 returns "".
     */
    public static String CreateRandom(int textLength) {
        String randomText = "";
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        while (textLength != 0) {
            double rndNumber = Math.random() * characters.length();
            randomText += characters.charAt((int) rndNumber);
            textLength--;
        }
        return randomText;
    }

    /**
     * Shows nothing unless context is an Activity that is not finishing, since a dialog needs a
     * live window, so an application context is ignored. The ok button only cancels the dialog.
     */
    public static void DisplyMessage(final Context context, String Title, String Message , final boolean Cancelable) {

        if (context instanceof Activity && !(((Activity) context).isFinishing())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(Title);
            alertDialog.setMessage(Message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(Cancelable);
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    public static String GetDomain() {
        // getAppContext is null until NovinApp.onCreate has run, so this must not be called
        // earlier.
        Context con = NovinApp.getAppContext();
        return con.getResources().getString(R.string.domain);
    }

    /**
     * Returns true at most once per 31000 ms and stores the time of each true result. The stored
     * value is in milliseconds. A stored value of 1,000,000 gives true again only
     * after 1,031,000. The first call reads the default 0 and returns true.
     */
    public static boolean GetRequestTime(Context con) {
        SharedPreferences myPrefs = con.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        long lastRequestTime = myPrefs.getLong("requestTime", 0);
        Long time = new Date().getTime();
        if (time > (lastRequestTime + 31000)) {
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putLong("requestTime", time);
            editor.apply();
            return true;
        } else
            return false;
    }

    /**
     * Maps the result codes "0" through "6" to their string resources, and any other code returns
     * an empty string rather than the code itself.
     */
    public static String GetResponseMessage(String text, Context con) {
        switch (text) {
            case "0":
                text = con.getResources().getString(R.string.message_0);
                break;
            case "1":
                text = con.getResources().getString(R.string.message_1);
                break;
            case "2":
                text = con.getResources().getString(R.string.message_2);
                break;
            case "3":
                text = con.getResources().getString(R.string.message_3);
                break;
            case "4":
                text = con.getResources().getString(R.string.message_4);
                break;
            case "5":
                text = con.getResources().getString(R.string.message_5);
                break;
            case "6":
                text = con.getResources().getString(R.string.message_6);
                break;
            default:
                text = "";
        }
        return text;
    }

    /**
     * Pull-parses the asset maincategory.xml, where each item element holds mi, wn, ci and si
     * children, and turns each item into one CategoryList. At the item's end tag, the "-1" ids
     * choose the table. mi=3, ci=-1, si=-1 gives maincategory ID 3 with ParentID -1. ci=7, si=-1
     * gives category 7 under 3. ci=7, si=12 gives subcategory 12 under 7. Any parse or IO error
     * returns null rather than a partial list.
     */
    public static ArrayList<CategoryList> GetWebsiteCategory(Context con) {
        WebsiteCategory currentWebsiteCategory = null;
        InputStream st = null;
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            //turn off validation
            xmlFactoryObject.setValidating(false);
            XmlPullParser myparser = xmlFactoryObject.newPullParser();
            st = con.getAssets().open("maincategory.xml");
            myparser.setInput(st, null);
            int XMLEvent = myparser.getEventType();
            ArrayList<CategoryList> categoryLists = new ArrayList<>();
            while (XMLEvent != XmlPullParser.END_DOCUMENT) {
                switch (XMLEvent) {
                    case XmlPullParser.START_TAG:
                        String name = myparser.getName();
                        if (name.equalsIgnoreCase("item")) {
                            // If an item starts before the previous one ended, the open object is
                            // kept along with the fields read so far.
                            currentWebsiteCategory = (currentWebsiteCategory == null) ? new
                                    WebsiteCategory() : currentWebsiteCategory;
                        } else if (name.equalsIgnoreCase("mi")) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so the END_TAG case never sees these child names.
                            currentWebsiteCategory.setMainCategroy(myparser.nextText());
                        } else if (name.equalsIgnoreCase("wn")) {
                            currentWebsiteCategory.setTitle(myparser.nextText());
                        } else if (name.equalsIgnoreCase("ci")) {
                            currentWebsiteCategory.setCategory(myparser.nextText());
                        } else if (name.equalsIgnoreCase("si")) {
                            currentWebsiteCategory.setSubCategroy(myparser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = myparser.getName();
                        if (name.equalsIgnoreCase("item")) {

                            CategoryList categoryList = new CategoryList();
                            // ci equal to -1 with si set matches none of these branches, so a
                            // CategoryList with no setters called is still added.
                            if (currentWebsiteCategory.getCategory().equals("-1") && currentWebsiteCategory.getSubCategroy().equals("-1")) {
                                categoryList.setID(currentWebsiteCategory.getMainCategroy());
                                categoryList.setParentID("-1");
                                categoryList.setTableName("maincategory");
                                categoryList.setTitle(currentWebsiteCategory.getTitle());
                            } else if (!currentWebsiteCategory.getCategory().equals("-1") && currentWebsiteCategory.getSubCategroy().equals("-1")) {
                                categoryList.setID(currentWebsiteCategory.getCategory());
                                categoryList.setParentID(currentWebsiteCategory.getMainCategroy());
                                categoryList.setTableName("category");
                                categoryList.setTitle(currentWebsiteCategory.getTitle());
                            } else if (!currentWebsiteCategory.getCategory().equals("-1") && !currentWebsiteCategory.getSubCategroy().equals("-1")) {
                                categoryList.setID(currentWebsiteCategory.getSubCategroy());
                                categoryList.setParentID(currentWebsiteCategory.getCategory());
                                categoryList.setTableName("subcategory");
                                categoryList.setTitle(currentWebsiteCategory.getTitle());
                            }
                            categoryLists.add(categoryList);
                            // Cleared so the next item starts from a fresh object.
                            currentWebsiteCategory = null;
                        }
                        break;
                }
                XMLEvent = myparser.next();
            }
            return categoryLists;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the MD5 digest of text's bytes in the platform default charset as 32 lowercase hex
     * characters, or null if the algorithm is unavailable.
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
                // pair: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
                        .substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;

    }

    /**
     * Spinner positions are offset by one from the compared item: a match at i selects position i
     * + 1. The loop stops before the last position, so that item is never compared, and an
     * unmatched value leaves the selection unchanged.
     */
    public static void SelectValueSpinner(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount() - 1; i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item.equals(value)) {
                spinner.setSelection(i + 1);
                break;
            }
        }
    }

    public static void SendError(Context con, String strError) {
        // The body is HTML-style text with <br/> breaks, adding the OS release, manufacturer and
        // version code, and the Domain field is left blank.
        String body = strError + "<br/>android_version : " + Build.VERSION.RELEASE + "<br/>appType : online<br/>Domain : <br/> brand :"
                + Build.MANUFACTURER + "<br/> appVersion :" + Novin.getVersionCode(con);
        Error_m error_m = new Error_m();
        error_m.ErrorBody = body;
        error_m.ErrorType = "android";
        Call<ResponseBody> call = ServiceGenerator.createService(APIService.class).SaveError(error_m);
        // Sent asynchronously, and both success and failure are ignored, so a report that fails to
        // send is dropped.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public static boolean checkPlayServices(Context con) {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(con) == ConnectionResult.SUCCESS;
    }

    public static int convertDpToPx(int dp) {
        // Scales by the physical horizontal density xdpi over the 160 dpi baseline, not by the
        // logical density. With xdpi 320, 10 dp gives 20 px. It reads system resources, so it
        // needs no context.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sets the view, then recurses depth first into each child, so a whole subtree ends up in one
     * state.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Returns this app's package name, or on lookup failure reports the error and returns "1.0.0".
     */
    public static String getApplicationID(Context con) {
        PackageManager manager = con.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    con.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            SendError(con, e.getMessage());
            return "1.0.0";
        }
    }

    public static ArrayList<AccountList> getDataFromSharedPreferences(Context con) {
        Gson gson = new Gson();
        ArrayList<AccountList> accounts = new ArrayList<>();
        SharedPreferences sharedPrefs = con.getSharedPreferences(
                "Prefs", Context.MODE_PRIVATE);
        // A missing key yields "", which Gson turns into null, so the check below returns an empty
        // list instead.
        String jsonPreferences = sharedPrefs.getString("AccountList", "");

        Type type = new TypeToken<List<AccountList>>() {

        }.getType();
        accounts = gson.fromJson(jsonPreferences, type);

        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * Returns the manifest's integer version code, or 0 after reporting if the lookup fails.
     */
    public static int getVersionCode(Context con) {
        PackageManager manager = con.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    con.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SendError(con, e.getMessage());
            return 0;
        }
    }

    public static String getVersionName(Context con) {
        PackageManager manager = con.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    con.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SendError(con, e.getMessage());
            return "1.0.0";
        }
    }

    public static void hideSoftKeyboard(Context con) {
        // Acts only when con is an Activity with a focused view, whose window token the input
        // method needs.
        if (con instanceof Activity && ((Activity) con).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) ((Activity) con).getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    ((Activity) con).getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Overwrites the whole AccountList entry with the list's JSON. apply writes to disk
     * asynchronously, but a later read in the same process already sees the new value.
     */
    public static void setDataFromSharedPreferences(Context con, ArrayList<AccountList> ListAccount) {
        SharedPreferences sharedPref = con.getSharedPreferences(
                "Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(ListAccount);
        prefsEditor.putString("AccountList", json);
        prefsEditor.apply();
    }
}
