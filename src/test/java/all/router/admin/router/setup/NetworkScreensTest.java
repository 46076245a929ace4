/*
 * Robolectric tests for NetworkInfoActivity and NetworkDetailsScreen. Each test starts a local
 * external-address lookup server, points the screens at it through the external.address.url system
 * property, and fakes connectivity, Wi-Fi and DHCP state with shadows. The screens refresh on a
 * background thread kept in their conn_thread field. The tests read that field by reflection and
 * join it, then idle the main looper so the UI updates it posted are applied. Cases cover Wi-Fi,
 * Ethernet and mobile display, banner consent, the permission flow, and a stale refresh racing a
 * newer one.
 */
package all.router.admin.router.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import server.ExternalAddressServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkScreensTest {

    private HttpServer lookup;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startLookup() throws Exception {
        // The server is started with port 0, and the port it actually bound is read back from
        // getAddress to build the URL.
        lookup = ExternalAddressServer.start(0);
        System.setProperty("external.address.url", "http://127.0.0.1:" + lookup.getAddress().getPort() + "/");
    }

    @After
    public void stopLookup() {
        // Cleared so the property does not carry over to other test classes in the same JVM.
        System.clearProperty("external.address.url");
        lookup.stop(0);
    }

    /** Makes one link type the connected and active one. */
    private void connect(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every type is cleared first, so only the one given type is reported connected.
        disconnect(cm);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Package-private so MenuTest can also start from no link. It leaves WIFI, ETHERNET and MOBILE
     * without info and no network active.
     */
    static void disconnect(ConnectivityManager cm) {
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(t, null);
        }
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void connectWifi(Context app) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setRssi(-55);
        shadowOf(wifi).setLinkSpeed(144);
        shadowOf(wifi).setFrequency(2437);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0101A8C0; // 192.168.1.1, little-endian as DhcpInfo keeps it
        dhcp.gateway = 0x0101A8C0;
        dhcp.dns1 = 0x0808_0808;
        dhcp.dns2 = 0x0404_0808;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.leaseDuration = 86400;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    private Activity open(Class<? extends Activity> screen, boolean locationGranted) {
        // Permission is only ever granted here. Because each test gets a fresh application, false
        // means it stays missing.
        if (locationGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * conn_thread must be declared on the screen's own class, since getDeclaredField ignores
     * superclasses. It must also be non-private, because field.get is called without setAccessible
     * and would otherwise throw.
     */
    private static Thread worker(Activity activity) {
        try {
            Field field = activity.getClass().getDeclaredField("conn_thread");
            return (Thread) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the refresh worker, then runs what it posted to the UI thread. */
    static void settle(Activity activity) {
        try {
            // The wait is bounded: a hung lookup makes join return after 20 seconds instead of
            // blocking, and the asserts then fail. The idle that follows runs what the worker
            // posted.
            worker(activity).join(20000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the connectivity broadcast that makes a screen refresh, and waits for the refresh. */
    private void linkChanged(Activity activity) {
        // The broadcast reaches the receiver through the main looper, so idling comes first. That
        // lets settle read the replaced conn_thread and wait on the new worker rather than the old
        // one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        settle(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertWifiShown(Class<? extends Activity> screen) {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        connectWifi(app);
        Activity activity = open(screen, true);

        assertEquals("WIFI", text(activity, R.id.connection));
        assertEquals("\"HomeNet\"", text(activity, R.id.ssid));
        assertEquals("aa:bb:cc:dd:ee:ff", text(activity, R.id.bssid));
        assertEquals("100 % (-55 dBm)", text(activity, R.id.signal));
        assertEquals("144 Mbps", text(activity, R.id.speed));
        assertEquals("2437 MHz (channel 6)", text(activity, R.id.freq));
        // The DHCP server, gateway, DNS and netmask strings are expected to be decoded from the
        // DhcpInfo ints set in connectWifi.
        assertEquals("192.168.1.1", text(activity, R.id.dhcp));
        assertEquals("192.168.1.1", text(activity, R.id.gateway));
        assertEquals("8.8.8.8", text(activity, R.id.dns1));
        assertEquals("8.8.4.4", text(activity, R.id.dns2));
        assertEquals("255.255.255.0", text(activity, R.id.netmask));
        assertEquals("86400", text(activity, R.id.dhcplease));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiInfo).getVisibility());
        // The external address shown is the one the local lookup server returned for this loopback
        // request.
        assertEquals("127.0.0.1", text(activity, R.id.externalIP));
    }

    @Test
    public void networkInfoShowsTheWifiLinkAndTheExternalAddress() {
        assertWifiShown(NetworkInfoActivity.class);
    }

    @Test
    public void networkDetailsShowsTheWifiLinkAndTheExternalAddressAndLogsItsOpening() {
        ShadowLog.clear();
        assertWifiShown(NetworkDetailsScreen.class);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ARAdminNetworkDetailsScreenOpen"));
    }

    @Test
    public void ethernetThenMobileThenNoLinkShowTheirOwnFieldsOnEachBroadcast() {
        // Each screen goes from Ethernet to mobile LTE to no link on one instance. This checks
        // that each broadcast-driven refresh hides the cards of the previous link type.
        for (Class<? extends Activity> screen : java.util.List.of(NetworkInfoActivity.class, NetworkDetailsScreen.class)) {
            connect(ConnectivityManager.TYPE_ETHERNET, 0);
            Activity activity = open(screen, true);
            assertEquals("Ethernet", text(activity, R.id.connection));
            // The Ethernet netmask is not faked, so only its dotted four-part form is checked.
            assertTrue(text(activity, R.id.netmask).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
            assertEquals(View.GONE, activity.findViewById(R.id.wifiInfo).getVisibility());
            assertEquals("127.0.0.1", text(activity, R.id.externalIP));

            connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            linkChanged(activity);
            assertEquals("Mobile", text(activity, R.id.connection));
            assertEquals("LTE", text(activity, R.id.mobileClass));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mobileInfo).getVisibility());

            disconnect((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
            linkChanged(activity);
            assertEquals("Not connected", text(activity, R.id.connection));
            // With no link, "unknown" is expected even though the lookup server is still up.
            assertEquals("unknown", text(activity, R.id.externalIP));
            for (int card : new int[]{R.id.wifiInfo, R.id.mobileInfo, R.id.linear3}) {
                assertEquals(View.GONE, activity.findViewById(card).getVisibility());
            }
        }
    }

    @Test
    public void bannerRequestFollowsTheStoredConsent() {
        for (int consent = 0; consent <= 1; consent++) {
            // commit stores the consent before the screen's banner request reads it.
            app.getSharedPreferences("pref_ads", 0).edit().putInt("ads_const", consent).commit();
            ShadowLog.clear();
            Activity activity = open(NetworkInfoActivity.class, true);
            ShadowLog.LogItem load = ShadowLog.getLogsForTag("AdView").get(0);
            assertEquals(consent == 1, load.msg.contains("npa=1"));
            // The adView container must hold exactly one banner view on each pass.
            assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
        }
    }

    @Test
    public void missingLocationPermissionIsRequestedAgainAfterADenialAndAGrantRefreshes() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        connectWifi(app);
        for (Class<? extends Activity> screen : java.util.List.of(NetworkInfoActivity.class, NetworkDetailsScreen.class)) {
            // The first open has the permission missing and then receives a denial. The second
            // open must ask again rather than give up after that denial.
            open(screen, false).onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            Activity activity = open(screen, false);
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The current worker is captured so the grant below can be shown to start a new one.
            Thread before = worker(activity);

            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // A grant must replace conn_thread with a fresh refresh, and that refresh is then
            // expected to read the SSID.
            assertNotSame(before, worker(activity));
            settle(activity);
            assertEquals("\"HomeNet\"", text(activity, R.id.ssid));
        }
    }

    @Test
    public void anOlderRefreshStillWaitingForTheLookupDoesNotOverwriteANewerOne() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        for (Class<? extends Activity> screen : java.util.List.of(NetworkInfoActivity.class, NetworkDetailsScreen.class)) {
            CountDownLatch asked = new CountDownLatch(1);
            HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            slow.createContext("/", exchange -> {
                // The latch count tells the first request apart from later ones, and every later
                // request gets the quick reply.
                boolean first = asked.getCount() == 1;
                asked.countDown();
                try {
                    if (first) Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                byte[] body = (first ? "198.51.100.1" : "198.51.100.2").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            // A thread pool lets the second request be served while the first handler sleeps.
            // HttpServer's default executor would handle the two one after the other.
            slow.setExecutor(Executors.newCachedThreadPool());
            slow.start();
            // This overrides the address set in startLookup for this pass only; stopLookup still
            // clears the property afterwards.
            System.setProperty("external.address.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
            // The screen is opened without settle, so its first worker is still waiting on the
            // slow reply.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Thread older = worker(activity);
            // Waits until the first request has reached the server before triggering the second
            // refresh.
            assertTrue(asked.await(20, TimeUnit.SECONDS));
            linkChanged(activity);
            // Joining the older worker and then idling lets its late result post. The assert
            // checks that this result did not overwrite the newer one.
            older.join(20000);
            shadowOf(Looper.getMainLooper()).idle();
            slow.stop(0);
            assertEquals("198.51.100.2", text(activity, R.id.externalIP));
        }
    }
}
