package all.router.admin.router.setup.Common;

/**
 * Ad settings shared by the screens. The unit ids are Google's public sample units.
 */
public class GreyWoodAppsLLC_Const {
    public static boolean isActive_adMob = true;
    public static final String BANNER_AD_PUB_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL_AD_PUB_ID = "ca-app-pub-3940256099942544/1033173712";
}
