/*
 * Shows a screen where the user picks one of two radio options, sharing the app or buying score,
 * and acts on it with one submit button. The saved account is read once in onCreate from the
 * "Account" JSON in the "Prefs" preferences. The click handler uses that account either as the
 * invite code in shared text or as an extra passed to PaymentActivity. The submit label follows
 * the checked option.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import ir.caldedex.R;

public class InviteActivity extends AppCompatActivity {
    TextView payment_submit;
    RadioButton score;
    RadioGroup radioGroup;

    AccountList currentAccount = null;

    TextView paymentDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        payment_submit = findViewById(R.id.payment_submit);
        radioGroup = findViewById(R.id.score_type);

        final Gson gson = new Gson();
        SharedPreferences sp = getSharedPreferences("Prefs", MODE_PRIVATE);
        score = findViewById(R.id.buy_score);

        paymentDesc = findViewById(R.id.payment_desc);

        // Starts with the share label; the checked-change listener below replaces it whenever the
        // selection changes.
        payment_submit.setText("به اشتراک گذاری اپلیکیشن");

        // The comparison ignores case, so "FALSE" also hides the buy option and swaps in the
        // invite-only description.
        if (getString(R.string.display_admin_score).equalsIgnoreCase("false")) {
            score.setVisibility(View.GONE);
            paymentDesc.setText("افزایش امتیاز باعث قرارگیری شرکت و محصولات شما در مکان بالاتری نسبت به رقبا خواهد شد.برای افزایش امتیاز می توانید با ارسال و به اشتراک گذاری اپلیکیشن به دیگران به ازای هر نصب با کد دعوت اختصاص داده شده به شما , 50 امتیاز به کسب و کار خود اختصاص خواهید داد.");
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than share_app gets the buy label, including -1 when the group is
                // cleared.
                if (checkedId == R.id.share_app) {
                    payment_submit.setText("به اشتراک گذاری اپلیکیشن");
                } else {
                    payment_submit.setText("خرید امتیاز");
                }
            }
        });

        // An empty default means nothing was saved, so currentAccount stays null.
        String data = sp.getString("Account", "");
        if (!data.equals("")) {
            currentAccount = gson.fromJson(data, AccountList.class);
        }

        payment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedButton = (RadioButton) findViewById(selectedId);
                // The branch is chosen by the checked button's visible text, not its id, so this
                // label must match the buy button's layout text exactly.
                if (selectedButton.getText().toString().equals("خرید امتیاز")) {
                    Intent intent = new Intent(InviteActivity.this, PaymentActivity.class);
                    // currentAccount is passed even when it is null because no account was saved.
                    intent.putExtra("account", currentAccount);
                    intent.putExtra("type", "company");
                    startActivity(intent);
                } else {
                    // The invite code shared is the account id; with no saved account none is shared.
                    String shareBody = "اپلیکیشن نوین تجارت را دانلود کنید و کسب و کار / محصولات خود را به صورت کاملا رایگان معرفی کنید."+(currentAccount != null ? "\n\n کد دعوت : "+ currentAccount.getId() : "") + "\n\n دانلود اپلیکیشن نوین تجارت برای اندروید از کافه بازار\n https://cafebazaar.ir/app/ir.caldedex/?l=fa";
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    // The chooser lets the user pick the receiving app rather than sending to a
                    // default one.
                    startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با"));
                }
            }
        });
    }



}
