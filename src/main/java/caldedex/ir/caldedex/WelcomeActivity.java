/*
 * Welcome screen whose only button opens the home list and finishes this activity, so Back from
 * the list does not return here.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ir.caldedex.R;

/**
 * First-launch screen opened by SplashActivity; its start button opens the home list.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, ListActivity.class));
                // Finishing here takes the welcome screen off the back stack once the list is
                // open.
                finish();
            }
        });
    }
}
