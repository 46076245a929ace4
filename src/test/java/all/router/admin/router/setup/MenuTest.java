/*
 * Robolectric tests for the options menu on the four screens. Share and rate need a network and
 * otherwise toast. Contact builds an email chooser. Privacy and consent open their activities, and
 * home finishes the screen. Before each test, location permission is granted and all links are
 * cleared through NetworkScreensTest.disconnect. The consent test also follows the stored value
 * from ChangeConsent_Activity to the next banner request.
 */
package all.router.admin.router.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.router.admin.router.setup.Common.ChangeConsent_Activity;
import all.router.admin.router.setup.Common.Privacy_Policy_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * This is the store page expected for this package: share text must end with it, and rate must
     * open it as its data.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=all.router.admin.router.setup";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void noLinkYet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NetworkScreensTest.disconnect(cm);
    }

    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The two network screens are settled, which waits on their conn_thread worker. The login
        // screens are only idled.
        if (screen == NetworkInfoActivity.class || screen == NetworkDetailsScreen.class) {
            NetworkScreensTest.settle(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Share and contact must wrap their intent in a chooser, so the intent the user would pick is
     * read back from EXTRA_INTENT.
     */
    private static Intent choose(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String opened(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void privacyItemOpensThePrivacyPolicy() {
        assertEquals(Privacy_Policy_activity.class.getName(), opened(open(LoginSettingsScreen.class), R.id.privacy));

        Activity privacy = Robolectric.buildActivity(Privacy_Policy_activity.class).setup().get();
        ViewGroup content = privacy.findViewById(android.R.id.content);
        // The policy text is expected in the first child of the first view under the content root.
        String text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text.contains("Privacy policy"));
        assertTrue(text.contains("external address"));
    }

    @Test
    public void changeConsentStoresTheChoiceThatTheNextBannerFollows() {
        assertEquals(ChangeConsent_Activity.class.getName(), opened(open(NetworkInfoActivity.class), R.id.change_consent));

        // Non-personalised comes first, then personalised, so each pass changes the stored value
        // and the banner check sees the switch in both directions.
        for (int choice : new int[]{R.id.non_personalized, R.id.personalized}) {
            Activity consent = Robolectric.buildActivity(ChangeConsent_Activity.class).setup().get();
            consent.findViewById(choice).performClick();
            assertTrue(consent.isFinishing());
            // A default of -1 makes a missing write fail against both 0 and 1.
            int stored = app.getSharedPreferences("pref_ads", 0).getInt("ads_const", -1);
            assertEquals(choice == R.id.non_personalized ? 1 : 0, stored);

            ShadowLog.clear();
            open(NetworkInfoActivity.class);
            // The first AdView log line records the banner request. npa=1 must appear exactly when
            // the stored value is 1.
            assertEquals(stored == 1, ShadowLog.getLogsForTag("AdView").get(0).msg.contains("npa=1"));
        }
    }

    @Test
    public void shareRateContactPrivacyConsentAndHomeOnEachScreen() {
        for (Class<? extends Activity> screen : List.of(NetworkInfoActivity.class, NetworkDetailsScreen.class,
                LoginSettingsActivity.class, LoginSettingsScreen.class)) {
            Activity activity = open(screen);

            // With no active network, share and rate must start nothing and show a centred toast.
            for (int item : new int[]{R.id.share, R.id.rate}) {
                ShadowToast.reset();
                shadowOf(activity).clickMenuItem(item);
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
                assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
            }

            // A CONNECTING network is enough for share and rate to proceed. The check is therefore
            // not for a completed connection.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
            Intent share = choose(activity, R.id.share);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
            shadowOf(activity).clickMenuItem(R.id.rate);
            Intent rate = shadowOf(activity).getNextStartedActivity();
            assertEquals(STORE_PAGE, rate.getDataString());
            // Rate must add FLAG_ACTIVITY_NEW_TASK to the intent it starts.
            assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The network is removed again so that contact and the remaining items are shown to
            // work without one.
            shadowOf(cm).setActiveNetworkInfo(null);

            Intent mail = choose(activity, R.id.contact);
            assertEquals("message/rfc822", mail.getType());
            assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].startsWith("support@"));

            assertEquals(Privacy_Policy_activity.class.getName(), opened(activity, R.id.privacy));
            // Only these two screens are checked for change consent. The other two are not asked
            // to offer it.
            if (screen == NetworkInfoActivity.class || screen == LoginSettingsActivity.class) {
                assertEquals(ChangeConsent_Activity.class.getName(), opened(activity, R.id.change_consent));
            }

            // android.R.id.home is the action bar's up button, and selecting it must finish the
            // screen.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
