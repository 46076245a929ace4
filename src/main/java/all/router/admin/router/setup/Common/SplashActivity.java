package all.router.admin.router.setup.Common;

import all.router.admin.router.setup.NetworkInfoActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: sets up the interstitial helper, opens the network info screen and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    public static RouterAdsClass router_ads_class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        router_ads_class = new RouterAdsClass();
        startActivity(new Intent(this, NetworkInfoActivity.class));
        finish();
    }
}
