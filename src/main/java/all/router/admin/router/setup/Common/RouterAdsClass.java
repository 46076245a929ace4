package all.router.admin.router.setup.Common;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The app's interstitial helper, kept in SplashActivity.router_ads_class.
 */
public class RouterAdsClass {

    /**
     * Loads an interstitial and shows it over the given activity, when AdMob is active.
     */
    public void Show_Inter(final Activity activity) {
        if (!GreyWoodAppsLLC_Const.isActive_adMob) return;
        InterstitialAd.load(activity, GreyWoodAppsLLC_Const.INTERSTITIAL_AD_PUB_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });
    }
}
