/*
 * Decides which screen follows the splash. If the launch intent carries both "notification" and
 * "content" extras, it routes at once by type to a viewer for a link, ad details, a company page
 * or a plain notification screen. Otherwise it waits 2.5 seconds and uses a stored flag to choose
 * the welcome flow or the list screen.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import ir.caldedex.R;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    private final Handler waitHandler = new Handler();
    /**
     * The flag defaults to true when absent, so a fresh install goes to WelcomeActivity and each
     * later launch goes to ListActivity.
     */
    private final Runnable waitCallback = new Runnable() {
        @Override
        public void run() {
            // Show the welcome screens only on the first launch
            SharedPreferences pref = getApplicationContext().getSharedPreferences("Prefs", MODE_PRIVATE);
            boolean isFirstTimeLaunch = pref.getBoolean("IS_FIRST_TIME_LAUNCH", true);
            if (!isFirstTimeLaunch) {
                launchHomeScreen();
                finish();

            } else {
                // Remember that the first launch has happened
                SharedPreferences.Editor editor = pref.edit();
                // Cleared before onboarding starts, so the welcome screens appear only once even
                // if the user leaves them unfinished.
                editor.putBoolean("IS_FIRST_TIME_LAUNCH", false);
                editor.apply();
                // Start the onboarding flow
                final Intent onboardingIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(onboardingIntent);
                finish();
            }

        }
    };
    private void launchHomeScreen() {
        startActivity(new Intent(SplashActivity.this, ListActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent i = getIntent();
        if (i.hasExtra("notification") && i.hasExtra("content")) {
            String notificationType = i.getExtras().getString("notification");
            String content = i.getExtras().getString("content");
            Intent intent;
            // Lowercasing with Locale.ENGLISH makes the match ignore case without locale-specific
            // rules, so "LINK" and "link" both open the content as a URI.
            if (notificationType.toLowerCase(Locale.ENGLISH).equals("link")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(content));
            } else {
                if (notificationType.toLowerCase(Locale.ENGLISH).equals("ad")) {
                    intent = new Intent(this, AdDetailsActivity.class);
                    // Content is expected as id_rn: "12_345" gives id "12" and rn "345". Any other
                    // part count starts AdDetailsActivity with no extras.
                    if (content.split("_").length == 2) {
                        intent.putExtra("id", content.split("_")[0]);
                        intent.putExtra("rn", content.split("_")[1]);
                    }
                } else {
                    if (notificationType.toLowerCase(Locale.ENGLISH).equals("product")) {
                        intent = new Intent(this, CompanyActivity.class);
                        int companyid = 0;
                        String productId = "";
                        int randomNumber = 0;
                        // Content is expected as companyId_rn_productId: "7_99_15" gives id 7, rn
                        // 99 and productid "15". With another part count, the defaults 0, "" and 0
                        // are sent. A non-numeric first or second part throws
                        // NumberFormatException.
                        if (content.split("_").length == 3) {
                            companyid = Integer.parseInt(content.split("_")[0]);
                            randomNumber = Integer.parseInt(content.split("_")[1]);
                            productId = content.split("_")[2];
                        }
                        intent.putExtra("id", companyid);
                        intent.putExtra("productid", productId);
                        intent.putExtra("rn", randomNumber);
                        intent.putExtra("Token", "");
                    } else {
                        if (notificationType.toLowerCase(Locale.ENGLISH).equals("company")) {
                            intent = new Intent(this, CompanyActivity.class);
                            int companyid = 0;
                            int randomNumber = 0;
                            // This is the same scheme without a product: "7_99" gives id 7 and rn
                            // 99.
                            if (content.split("_").length == 2) {
                                companyid = Integer.parseInt(content.split("_")[0]);
                                randomNumber = Integer.parseInt(content.split("_")[1]);
                            }
                            intent.putExtra("id", companyid);
                            intent.putExtra("rn", randomNumber);
                            intent.putExtra("Token", "");
                        } else {
                            // Any other type falls back to showing the raw content text.
                            intent = new Intent(this, NotificationActivity.class);
                            intent.putExtra("notifyContent", content);
                        }
                    }
                }
            }
            startActivity(intent);
            // Closing the splash keeps it out of the back stack.
            finish();
        } else {
            // Keep the splash screen visible for a moment before moving on
            waitHandler.postDelayed(waitCallback, 2500);
        }

    }

    @Override
    protected void onDestroy() {
        // Without this, the pending callback could still start another screen after the activity
        // is gone.
        waitHandler.removeCallbacks(waitCallback);
        super.onDestroy();
    }
}
