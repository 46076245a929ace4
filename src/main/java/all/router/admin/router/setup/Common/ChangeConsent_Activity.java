/*
 * Shows the ad consent choice and stores it. Both buttons route a fixed value into saveConsent,
 * which writes it to the preferences and closes the screen, so each click is a single step with no
 * confirmation.
 */
package all.router.admin.router.setup.Common;

import all.router.admin.router.setup.R;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick personalised or non-personalised ads. The choice is stored as "ads_const" in
 * the "pref_ads" preferences: 0 personalised, 1 non-personalised.
 */
public class ChangeConsent_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both button ids. Otherwise findViewById returns null and the
        // next two calls throw.
        setContentView(R.layout.activity_change_consent);
        findViewById(R.id.personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(0);
            }
        });
        findViewById(R.id.non_personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(1);
            }
        });
    }

    private void saveConsent(int ads_const) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // value. Finishing at once therefore still leaves it readable by the next screen.
        getSharedPreferences("pref_ads", MODE_PRIVATE).edit().putInt("ads_const", ads_const).apply();
        finish();
    }
}
