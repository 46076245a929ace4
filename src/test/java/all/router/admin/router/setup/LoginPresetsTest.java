/*
 * Robolectric tests for LoginSettingsActivity and LoginSettingsScreen, driven through their
 * widgets against the shared "routeradmin" preferences. Before each test a Wi-Fi connection to
 * HomeNet is faked. Small helpers open a screen, pick a spinner preset, type credentials, click a
 * button and answer the newest dialog, idling the main looper after each step so posted work has
 * run. The asserts pin a two-way layout: loginN and passN hold a preset's credentials, key N holds
 * its linked quoted SSID, and the SSID key holds N back.
 */
package all.router.admin.router.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.router.admin.router.setup.Common.RouterAdsClass;
import all.router.admin.router.setup.Common.SplashActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginPresetsTest {

    /**
     * The shadow is given HomeNet unquoted, but the screens are expected to store and show it in
     * this quoted form.
     */
    private static final String SSID = "\"HomeNet\"";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the screens use. Robolectric gives each test a fresh
     * application, so every test starts with no presets saved.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("routeradmin", Context.MODE_PRIVATE);
    private WifiManager wifi;

    @Before
    public void connectToWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setNetworkId(3);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be on for a save to offer linking. With it off, the tests below expect a
        // plain save with no link dialog.
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so dialogs, toasts and selection callbacks
        // posted by an action exist before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static void select(Activity activity, int preset) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(preset);
        idle();
    }

    private static void type(Activity activity, String login, String pass) {
        ((TextView) activity.findViewById(R.id.login)).setText(login);
        ((TextView) activity.findViewById(R.id.pass)).setText(pass);
    }

    private static void click(Activity activity, int id) {
        // Resetting first makes getLatestAlertDialog return only a dialog that this click opened,
        // or null when it opened none, which two tests rely on.
        ShadowAlertDialog.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    private static void answer(int button) {
        // A dialog must have been opened since the last reset. Otherwise getLatestAlertDialog is
        // null and this call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This scenario is shared by both screens. Preset 2 starts with admin as its login. Saving
     * while connected asks whether to link the Wi-Fi, and Yes writes both the forward key "2" and
     * the reverse SSID key. Switching away and back reloads the saved login. Clearing restores
     * admin/admin and removes both link keys.
     */
    private void selectSaveLinkAndClear(Class<? extends Activity> screen) {
        Activity activity = open(screen);
        select(activity, 2);
        // The chosen spinner position is expected to be stored under "selected" as soon as it
        // changes.
        assertEquals(2, prefs.getInt("selected", -1));
        assertEquals("admin", text(activity, R.id.login));

        type(activity, "root", "secret");
        click(activity, R.id.relSave);
        assertEquals("Save Router's Wifi?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("root", prefs.getString("login2", null));
        assertEquals("secret", prefs.getString("pass2", null));
        assertEquals(SSID, prefs.getString("2", null));
        assertEquals(2, prefs.getInt(SSID, -1));
        assertEquals("Router's Wifi " + SSID + " is Linked/saved to this preset", text(activity, R.id.wifiap));

        // Leaving the preset and coming back proves the login is read back from preferences, not
        // just left in the field.
        select(activity, 0);
        select(activity, 2);
        assertEquals("root", text(activity, R.id.login));

        click(activity, R.id.relClear);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("admin", prefs.getString("login2", null));
        assertEquals("admin", prefs.getString("pass2", null));
        assertFalse(prefs.contains("2"));
        assertFalse(prefs.contains(SSID));
    }

    @Test
    public void loginSettingsActivitySelectsSavesLinksAndClears() {
        selectSaveLinkAndClear(LoginSettingsActivity.class);
    }

    @Test
    public void loginSettingsScreenSelectsSavesLinksAndClearsAndLogsItsOpening() {
        ShadowLog.clear();
        selectSaveLinkAndClear(LoginSettingsScreen.class);
        // The first FirebaseAnalytics log line must be the opening event, which is why the log is
        // cleared before the screen starts.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ARAdminLoginSettingsScreenOpen"));
    }

    /**
     * Runs on both screens. A preset already linked to OldNet is relinked to HomeNet, and its old
     * reverse key must be dropped. Clearing then runs with Wi-Fi off, so the links must be removed
     * using the stored values rather than the current connection.
     */
    @Test
    public void relinkingAndClearingWithWifiOffDropThePresetsOldReverseLinks() {
        for (Class<? extends Activity> screen : java.util.List.of(LoginSettingsActivity.class, LoginSettingsScreen.class)) {
            // Wi-Fi is switched back on for each pass, because the previous pass ended with it
            // off.
            wifi.setWifiEnabled(true);
            // commit writes synchronously, so the seeded old link is in place before the screen
            // opens.
            prefs.edit().putString("2", "\"OldNet\"").putInt("\"OldNet\"", 2).commit();
            Activity activity = open(screen);
            select(activity, 2);
            click(activity, R.id.relSave);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(SSID, prefs.getString("2", null));
            assertFalse(prefs.contains("\"OldNet\""));

            wifi.setWifiEnabled(false);
            click(activity, R.id.relClear);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertFalse(prefs.contains("2"));
            assertFalse(prefs.contains(SSID));
        }
    }

    /**
     * Answering No saves only the credentials. When the current SSID is already linked to another
     * preset, saving shows a toast instead of the dialog. Clearing preset 1 must then leave that
     * other preset's link untouched.
     */
    @Test
    public void justSaveAndAnSsidLinkedElsewhereKeepTheLinksAsTheyAre() {
        Activity activity = open(LoginSettingsActivity.class);
        select(activity, 1);
        type(activity, "user", "pw");
        click(activity, R.id.relSave);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("user", prefs.getString("login1", null));
        assertFalse(prefs.contains("1"));
        assertFalse(prefs.contains(SSID));

        // Links HomeNet to preset 4 behind the open screen. The next save must find this link and
        // skip the link question.
        prefs.edit().putString("4", SSID).putInt(SSID, 4).commit();
        type(activity, "other", "pw2");
        click(activity, R.id.relSave);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.showedToast("The current connected Router's Wifi " + SSID + " is already saved to Preset 4 !"));
        assertEquals("other", prefs.getString("login1", null));

        click(activity, R.id.relClear);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, prefs.getInt(SSID, -1));
        assertEquals(SSID, prefs.getString("4", null));
    }

    @Test
    public void wifiOffSwitchesReopeningAndBack() {
        // With Wi-Fi off, saving is expected to store the credentials straight away, with a toast
        // and no dialog.
        wifi.setWifiEnabled(false);
        Activity activity = open(LoginSettingsScreen.class);
        select(activity, 3);
        type(activity, "three", "pw3");
        click(activity, R.id.relSave);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.showedToast("Login/Password saved to this preset."));
        assertEquals("three", prefs.getString("login3", null));
        assertFalse(prefs.contains("3"));

        String[] keys = {"autologin", "autoselect", "autofill"};
        int[] switches = {R.id.switchAutoLogin, R.id.switchAutoLink, R.id.switchAutoFill};
        // Each switch starts on, and clicking it must store false under its key. The default of
        // true in getBoolean makes a missing key fail the check.
        for (int i = 0; i < keys.length; i++) {
            Switch view = activity.findViewById(switches[i]);
            assertTrue(view.isChecked());
            view.performClick();
            assertFalse(prefs.getBoolean(keys[i], true));
        }

        // A fresh instance must restore preset 3, its login and the switched-off auto-fill setting
        // from preferences.
        Activity reopened = open(LoginSettingsScreen.class);
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("three", text(reopened, R.id.login));
        assertFalse(((Switch) reopened.findViewById(R.id.switchAutoFill)).isChecked());

        // With a helper set, back must finish the screen and reach an interstitial show. The
        // second InterstitialAd log line is expected to be that show.
        SplashActivity.router_ads_class = new RouterAdsClass();
        ShadowLog.clear();
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(1).msg.startsWith("show"));

        // With no helper, back must still finish without throwing.
        SplashActivity.router_ads_class = null;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
