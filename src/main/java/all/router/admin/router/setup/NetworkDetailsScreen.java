/*
 * Shows the device's current network details on one screen and refreshes them on a background
 * worker whenever connectivity changes. A connectivity broadcast, or a granted location
 * permission, calls start_conn_thread. That call retires any running worker and starts a new one.
 * The worker classifies the link, gathers Wi-Fi, DHCP, interface and external-address values, and
 * sends every view change through postUI, so only the newest worker's results reach the screen.
 * InterfaceSelector holds a static, lock-guarded choice of network interface that the worker
 * queries for addresses, prefix length and MAC, while location-permission callbacks wait in a
 * static queue until the request result arrives.
 */
package all.router.admin.router.setup;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import all.router.admin.router.setup.Common.Privacy_Policy_activity;
import all.router.admin.router.setup.network.Utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the view references found in onCreate, the single live worker in conn_thread, and the
 * permission queues shared by every instance of this screen.
 */
public class NetworkDetailsScreen extends AppCompatActivity {

    /**
     * Value views written only through setText, so each update is applied on the UI thread; chenel
     * shows the channel number worked out by getChenel.
     */
    TextView externalIP, lanIP, mac, mobileClass, localhost, ssid, bssid, freq, chenel, signal, speed, netmask, dns1,
            dns2, dhcp, dhcplease, connection, gateway;


    /**
     * Sections that showView toggles per link type: the Wi-Fi and DHCP cards appear only on Wi-Fi,
     * and the mobile card only on a cellular link.
     */
    LinearLayout wifiInfo, mobileInfo,dhcpCard;
    RelativeLayout layout;
    /**
     * Set by get_network_status on the worker thread to the NetworkInfo of the chosen link, or
     * null when nothing is connected; the mobile branch of show_network_info reads its subtype.
     */
    NetworkInfo networkInfo;
    /**
     * Whether the GPS provider is enabled, re-read on every onResume.
     */
    boolean GpsStatus;
    LocationManager locationManager;
    private ArrayList<String> devicesArrayList;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Actions waiting for the location grant. The list is static, so it is shared across instances
     * and outlives the activity that queued an action; access is guarded by synchronizing on the
     * list itself.
     */
    private static final LinkedList<Runnable> onGetPermLocation = new LinkedList<Runnable>();
    /**
     * Actions waiting for the storage grant; they run only if that permission is granted, and
     * nothing clears them on denial.
     */
    private static final LinkedList<Runnable> onGetPermStorage = new LinkedList<Runnable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_info);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one analytics event each time the screen is created.
        Bundle bundle = new Bundle();
        bundle.putInt("ARAdminNetworkDetailsScreenOpenId", 4);
        mFirebaseAnalytics.logEvent("ARAdminNetworkDetailsScreenOpen", bundle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists once the toolbar has been installed as it; taps on the up button
        // reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        layout = findViewById(R.id.adView);
        externalIP = findViewById(R.id.externalIP);
        lanIP = findViewById(R.id.lanIP);
        localhost = findViewById(R.id.localhost);
        ssid = findViewById(R.id.ssid);
        bssid = findViewById(R.id.bssid);
        freq = findViewById(R.id.freq);
        chenel = findViewById(R.id.chenel);
        signal = findViewById(R.id.signal);
        speed = findViewById(R.id.speed);
        netmask = findViewById(R.id.netmask);
        dns1 = findViewById(R.id.dns1);
        dns2 = findViewById(R.id.dns2);
        dhcp = findViewById(R.id.dhcp);
        dhcplease = findViewById(R.id.dhcplease);
        connection = findViewById(R.id.connection);
        gateway = findViewById(R.id.gateway);
        mac = findViewById(R.id.mac);
        mobileClass = findViewById(R.id.mobileClass);

        wifiInfo = findViewById(R.id.wifiInfo);
        mobileInfo = findViewById(R.id.mobileInfo);
        dhcpCard = findViewById(R.id.linear3);
        // Every connectivity change restarts the worker so the screen follows the new link;
        // onDestroy unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        net_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                start_conn_thread();
            }
        };
        registerReceiver(net_receiver, intentFilter);

        // On API 27 and later without fine location, a refresh is queued to run once the
        // permission is granted. The unconditional refresh below still runs straight away in every
        // case, so the screen fills in before the user answers the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationActionWithPermRequest(new Runnable() {
                    @Override
                    public void run() {
                        updateNetworkInfo();
                    }
                });
            }
        }

        updateNetworkInfo();
    }

    /**
     * Kept so that onDestroy can unregister it.
     */
    BroadcastReceiver net_receiver = null;
    /**
     * The only worker whose posts reach the UI; start_conn_thread replaces it and postUI compares
     * against it.
     */
    onConnectionThread conn_thread = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the GPS provider state each time the screen returns to the foreground.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Public entry point for a refresh; it simply restarts the worker.
     */
    public void updateNetworkInfo() {
        start_conn_thread();
    }

    /**
     * Flags the old worker as stopped and interrupts any sleep it is in, then starts a fresh one.
     * Because postUI checks against conn_thread, anything the old worker posts after this point is
     * dropped, even if it has already passed its last stop check. Errors while stopping the old
     * worker are ignored, so the new worker is still started.
     */
    private void start_conn_thread() {
        if (conn_thread != null) {
            try {
                conn_thread.setStoped();
                conn_thread.interrupt();
            } catch (Exception e) {
            }
        }
        conn_thread = new onConnectionThread();
        conn_thread.start();
    }

    public class onConnectionThread extends Thread {
        /**
         * Volatile so that a flag set from the UI thread is seen by the worker's loop without any
         * locking.
         */
        private volatile boolean stoped = false;

        private onConnectionThread() {
        }

        public void setStoped() {
            stoped = true;
        }

        @Override
        public void run() {
            // On Wi-Fi, polls in 100 ms steps until the selected interface reports an IPv4 prefix.
            // getNetmaskPrefix returns WRONG_NETMASK (32) both when no interface is up and when
            // the interface has no IPv4 address. An interrupt only ends the current sleep, after
            // which the loop re-checks the stop flag.
            if (get_network_status() == 0) {
                while (!stoped && InterfaceSelector.getNetmaskPrefix() == InterfaceSelector.WRONG_NETMASK) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // A worker that was stopped while waiting publishes nothing. A failure during
            // gathering is printed rather than ending the thread with an uncaught error.
            if (!stoped) {
                try {
                    show_network_info();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the worker thread. It classifies the link once, fills local strings that all start
     * as "unknown" according to the link type, and posts them. Only then does it make the blocking
     * external-address request, so the other fields appear first.
     */
    private void show_network_info() throws Throwable {
        boolean get_external_adrs = false;
        String network_info = "";
        String local_adrs = "unknown";
        String connected_service = "unknown";
        String ssid = "unknown";
        String bssid = "unknown";
        String net_mask = "unknown";
        String gateway_adrs = "unknown";
        String dns1_adrs = "unknown";
        String dns2_adrs = "unknown";
        String signal = "unknown";
        String link_speed = "unknown";
        String frequency = "unknown";
        String chenel = "unknown";
        String mobileClass = "unknown";

        String dhcp_adr = "unknown";
        String dhcp_lease = "unknown";

        // Codes from get_network_status are 0 for Wi-Fi, 1 for mobile, 2 for Ethernet and 3 for no
        // connection.
        int network_status = get_network_status();
        switch (network_status) {
            case 0: {
                showView(wifiInfo, true);
                showView(mobileInfo, false);
                showView(dhcpCard, true);

                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                connected_service = "WIFI";

                try {
                    // DHCP, DNS, gateway, mask, speed and signal all come from this lease record;
                    // if it is null, every one of them stays "unknown".
                    DhcpInfo dhcp_attr = wm.getDhcpInfo();
                    if (dhcp_attr != null) {
                        dhcp_adr = Formatter.formatIpAddress(dhcp_attr.serverAddress);
                        dhcp_lease = Integer.toString(dhcp_attr.leaseDuration);
                        Log.e("nnnn", " Host  C" + dhcp_lease);
                        dns1_adrs = Formatter.formatIpAddress(dhcp_attr.dns1);
                        dns2_adrs = Formatter.formatIpAddress(dhcp_attr.dns2);
                        try {
                            gateway_adrs = Formatter.formatIpAddress(dhcp_attr.gateway);
                        } catch (Exception e) {
                            Log.e("nnnn", " Host  d 1 " + dhcp_lease);
                            // Skips the remaining DHCP and link details
                            throw e;
                        }

                        // A failure here leaves the mask, link speed and signal at "unknown" but
                        // keeps the values already read above.
                        try {
                            net_mask = Formatter.formatIpAddress(dhcp_attr.netmask);
                            link_speed = Integer.toString(wm.getConnectionInfo().getLinkSpeed()) + " Mbps";

                            // calculateSignalLevel with 100 levels returns 0 to 99, so adding 1
                            // gives a 1 to 100 percentage; for example, level 59 with rssi -60
                            // shows "60 % (-60 dBm)".
                            int rssi = wm.getConnectionInfo().getRssi();
                            signal = Integer.toString(WifiManager.calculateSignalLevel(rssi, 100) + 1) + " %" + " (" + Integer.toString(rssi) + " dBm)";
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Log.e("nnnn", " Host  d " + dhcp_lease);
                }
                // The address comes from the interface InterfaceSelector has chosen, which is not
                // necessarily the Wi-Fi one. It can be empty when no interface is available, or
                // null when the interface has no dotted address.
                local_adrs = InterfaceSelector.getHostAddress();

                // SSID and BSSID are read outside the DHCP try, so they are filled in even when
                // the lease record failed.
                ssid = wm.getConnectionInfo().getSSID();
                bssid = wm.getConnectionInfo().getBSSID();

                {
                    long local_adrs_num = InterfaceSelector.getIpAddress();
                    Utils.ip_to_str(~InterfaceSelector.getNetmask() | local_adrs_num);
                }

                {
                    int frequency_int;
                    frequency_int = wm.getConnectionInfo().getFrequency();
                    // The channel is also folded into the frequency text, for example "2437 MHz
                    // (channel 6)".
                    frequency = Integer.toString(frequency_int) + " MHz" + " (channel " + Integer.toString(getChenel(frequency_int)) + ")";
                    chenel = Integer.toString(getChenel(frequency_int));
                }

                get_external_adrs = true;

                break;
            }
            case 1: {
                showView(wifiInfo, false);
                showView(mobileInfo, true);
                showView(dhcpCard, false);
                // networkInfo was set by the get_network_status call at the top of this method, so
                // this subtype belongs to the connected cellular link.
                mobileClass = getMobileType(networkInfo.getSubtype());
                Log.e("nnnn", " Mobile class " + mobileClass);
                local_adrs = InterfaceSelector.getHostAddress();
                connected_service = "Mobile";
                get_external_adrs = true;
                break;
            }
            case 2: {
                showView(wifiInfo, false);
                showView(mobileInfo, false);
                showView(dhcpCard, false);
                // Ethernet shows the packed IPv4 value of the selected interface and the mask
                // derived from its prefix length, both formatted by Utils.ip_to_str; prefix 24
                // gives the mask value 0xFFFFFF00.
                local_adrs = InterfaceSelector.getIpAddressStr();
                Log.e("nnnn", " Host  A" + local_adrs);
                net_mask = Utils.ip_to_str(InterfaceSelector.getNetmask());
                Utils.ip_to_str(InterfaceSelector.getIpAddress() | (~InterfaceSelector.getNetmask()));
                connected_service = "Ethernet";
                get_external_adrs = true;
                break;
            }
            case 3: {
                showView(wifiInfo, false);
                showView(mobileInfo, false);
                showView(dhcpCard, false);
                // Leaving get_external_adrs false means no external request is made and the
                // external address stays "unknown".
                connected_service = "Not connected";
                break;
            }
            default: {
                get_external_adrs = true;
                break;
            }
        }
        String localhost = "unknown";
        // InetAddress.getLocalHost can throw; in that case "unknown" is shown.
        try {
            localhost = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
        }


        // Reset first so that an external address from an earlier link does not stay on screen
        // during the slow request below.
        setText(externalIP, "unknown");
        setText(lanIP, local_adrs);
        setText(this.localhost, localhost);
        setText(connection, connected_service);
        setText(this.ssid, ssid);
        setText(this.bssid, bssid);
        setText(this.signal, signal);
        setText(this.speed, link_speed);
        setText(this.freq, frequency);
        setText(this.chenel, chenel);
        setText(netmask, net_mask);
        setText(gateway, gateway_adrs);
        setText(dns1, dns1_adrs);
        setText(dns2, dns2_adrs);
        setText(dhcp, dhcp_adr);
        setText(dhcplease, dhcp_lease);
        // The MAC is looked up on the interface named wlan0, whatever link is active.
        setText(this.mac, InterfaceSelector.getMacAddr());
        setText(this.mobileClass, mobileClass);

        // getAddress blocks on the network, which is why it runs here on the worker and not on the
        // UI thread; if the request fails, an empty string is posted.
        if (get_external_adrs) {
            network_info = getAddress();
            setText(externalIP, network_info);
        }
    }

    /**
     * Downloads the whole response body as text; the \A delimiter matches only at the start of
     * input, so next() returns everything. The URL comes from the external.address.url system
     * property when it is set, otherwise from a public IP echo service. Any failure is logged and
     * gives an empty string.
     */
    public static String getAddress() {
        String external_adrs = "";
        try (Scanner scanner = new Scanner(new URL(System.getProperty("external.address.url", "https://api.ipify.org")).openStream(), "UTF-8").useDelimiter("\\A")) {
            external_adrs = scanner.next();
        } catch (Exception e) {
            Log.e("nnnn", " Ext IP Errr  " + e.getMessage());
        }
        return external_adrs;
    }

    /**
     * Keeps one selected network interface in static state shared by all callers. The address
     * queries take lock, and if the current interface is missing or down they rescan and reselect
     * once before answering.
     */
    public static class InterfaceSelector {

        /**
         * Returned by getIpAddress when no IPv4 address can be found.
         */
        public static final long WRONG_IP = Utils.WRONG_IP;
        /**
         * 32 doubles as the "no netmask" marker; getNetmask turns it into an all-ones mask.
         */
        public static final int WRONG_NETMASK = 32;

        /**
         * Interfaces with a non-loopback IPv4 address. An interface is added once per such
         * address, so one with two IPv4 addresses appears twice.
         */
        private static ArrayList<NetworkInterface> interfaces = new ArrayList<NetworkInterface>();
        private static NetworkInterface current_interface;
        private static String current_interface_name = "";
        /**
         * Name requested through setInterface. It is kept even when no interface has that name, so
         * every rescan tries it again.
         */
        private static String selected_interface_name = "";
        /**
         * Broadcast address of the last interface address that getIpAddress scanned.
         */
        private static InetAddress BrAdrs;
        private static Object lock = new Object();

        static {
            // Builds the list and picks a default the first time the class is used, under the same
            // lock as later queries.
            synchronized (lock) {
                update_interfaces_list();
                set_interface_default();
            }
        }

        private static void update_interfaces_list() {

            interfaces.clear();
            // If listing fails part-way, the list keeps whatever had been added so far, which may
            // be nothing.
            try {
                ArrayList<NetworkInterface> net_interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface net_interface : net_interfaces) {
                    for (InetAddress adrsInterface : Collections.list(net_interface.getInetAddresses())) {
                        if (adrsInterface instanceof Inet4Address && !adrsInterface.isLoopbackAddress()) {
                            interfaces.add(net_interface);
                        }
                    }
                }

                // Sorting happens only when the system reports more than one interface. The
                // comparator puts names containing wlan or eth ahead of the rest, so
                // set_interface_default picks one of those when one exists.
                if (net_interfaces.size() > 1) {

                    Collections.sort(interfaces, new Comparator<NetworkInterface>() {
                        @Override
                        public int compare(NetworkInterface a, NetworkInterface b) {

                            if (a.getName().contains("wlan") || a.getName().contains("eth")) return -1;
                            if (b.getName().contains("wlan") || b.getName().contains("eth")) return 1;
                            return 0;
                        }
                    });
                }

            } catch (Exception e) {
            }
        }

        /**
         * With an empty list, the previous selection and name are left unchanged.
         */
        private static void set_interface_default() {
            if (!interfaces.isEmpty()) {
                current_interface = interfaces.get(0);
                current_interface_name = current_interface.getName();
            }
        }

        /**
         * Clears the selection first so that an interface which has vanished is not kept. The
         * user's chosen name wins if it is still present; otherwise the first sorted entry is
         * used. Callers hold lock.
         */
        private static void update() {
            current_interface = null;
            update_interfaces_list();
            if (!selected_interface_name.isEmpty()) {
                set_interface(selected_interface_name);
            }
            if (current_interface == null) set_interface_default();
        }

        /**
         * Returns a snapshot, so later rescans do not change an array already handed out.
         */
        public static String[] getInterfacesNamesList() {
            synchronized (lock) {
                String[] interfaces_names = new String[interfaces.size()];
                for (int i = 0, size = interfaces.size(); i < size; i++)
                    interfaces_names[i] = interfaces.get(i).getName();
                return interfaces_names;
            }
        }

        /**
         * isUp can throw a SocketException, which counts as unavailable here.
         */
        private static boolean isAvaliable() {
            boolean result = false;
            try {
                result = current_interface != null && current_interface.isUp();
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Makes at most one rescan before giving up, so a query never loops waiting for an
         * interface.
         */
        private static boolean interfaceIsAvaliable() {
            boolean result = isAvaliable();
            if (result == false) {
                update();
                result = isAvaliable();
            }
            return result;
        }

        /**
         * The last matching entry wins, and with no match the current interface is left as it was.
         * Callers must hold lock.
         */
        private static void set_interface(String name) {
            selected_interface_name = name;

            for (int i = 0, size = interfaces.size(); i < size; i++) {
                NetworkInterface nic = interfaces.get(i);
                if (nic.getName().equals(name)) {
                    current_interface = nic;
                    current_interface_name = name;
                }
            }
        }

        public static void setInterface(String name) {
            synchronized (lock) {
                set_interface(name);
            }
        }

        public static String getCurrentInterfaceName() {
            synchronized (lock) {
                if (!isAvaliable()) update();
                return current_interface_name;
            }
        }

        /**
         * Returns the field without locking or refreshing, so it can be null while no interface
         * has been found.
         */
        public static NetworkInterface getCurrentInterface() {
            return current_interface;
        }

        /**
         * Packs the first IPv4 address of the selected interface into the low 32 bits of a long,
         * most significant byte first.
         */
        public static long getIpAddress() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return WRONG_IP;
                }

                for (InterfaceAddress interface_address : current_interface.getInterfaceAddresses()) {
                    InetAddress inet_address = interface_address.getAddress();
                    BrAdrs = interface_address.getBroadcast();
                    Log.e("nnnn", " getIpAddress bbbb " + BrAdrs);

                    if (inet_address.getHostAddress().contains(".")) {
                        Log.e("nnnn", " getIpAddress " + inet_address.getHostAddress());
                    }

                    if (inet_address instanceof Inet4Address) {
                        byte[] bytes = inet_address.getAddress();
                        long val;
                        val  = (long) (bytes[0] & 0xFF) << 24;
                        val |= (bytes[1] & 0xFF) << 16;
                        val |= (bytes[2] & 0xFF) <<  8;
                        val |= (bytes[3] & 0xFF);
                        return val;
                    }
                }

                return WRONG_IP;
            }
        }

        /**
         * Keeps the last address whose text contains a dot, which picks IPv4 forms. The result is
         * null if the interface is up but has no such address, and empty if no interface is
         * available.
         */
        public static String getHostAddress() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return "";
                }
                String adrs = null;
                for (InterfaceAddress interface_address : current_interface.getInterfaceAddresses()) {
                    InetAddress inet_address = interface_address.getAddress();


                    if (inet_address.getHostAddress().contains(".")) {
                        adrs = inet_address.getHostAddress();
                        Log.e("nnnn", " getIpAddress " + inet_address.getHostAddress());
                    }
                }
                return adrs;
            }
        }

        /**
         * Uses the same scan as getHostAddress but keeps the last address whose text contains a
         * colon, which picks IPv6 forms.
         */
        public static String getMcAddress() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return "";
                }
                String adrs = null;
                for (InterfaceAddress interface_address : current_interface.getInterfaceAddresses()) {
                    InetAddress inet_address = interface_address.getAddress();


                    if (inet_address.getHostAddress().contains(":")) {
                        adrs = inet_address.getHostAddress();
                        Log.e("nnnn", " getIpAddress " + inet_address.getHostAddress());
                    }
                }
                return adrs;
            }
        }

        /**
         * Reads the value last recorded by getIpAddress without locking, so it is null until that
         * method has run.
         */
        public static InetAddress getBrAddress() {
            return BrAdrs;
        }


        public static String getBroadcastAddress() {
            String s[] = {};
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return "";
                }

                for (InterfaceAddress interface_address : current_interface.getInterfaceAddresses()) {
                    Log.e("nnnn", " brrrrrd " + interface_address.getBroadcast());

                    // IPv6 addresses have no broadcast
                    if (interface_address.getBroadcast() != null)
                        s = interface_address.getBroadcast().toString().split("/");
                }
                return s[1];
            }
        }

        /**
         * Prefix length of the first IPv4 address, for example 24 on a /24 network; returns
         * WRONG_NETMASK when there is none.
         */
        public static int getNetmaskPrefix() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return WRONG_NETMASK;
                }

                for (InterfaceAddress interface_address : current_interface.getInterfaceAddresses()) {

                    if (interface_address.getAddress() instanceof Inet4Address) {
                        return interface_address.getNetworkPrefixLength();
                    }
                }

                return WRONG_NETMASK;
            }
        }

        /**
         * Shifts the 32 ones right by the prefix and flips them. Prefix 24 gives 0xFF and then
         * 0xFFFFFF00. Prefix 32, which is also the marker value, gives 0 and then 0xFFFFFFFF.
         * Prefix 0 gives 0.
         */
        public static long getNetmask() {
            return (0xffffffffL >> getNetmaskPrefix()) ^ 0xffffffffL;
        }

        /**
         * The lock is reentrant, so the nested getIpAddress and getNetmask calls can take it again
         * while it is held here.
         */
        public static long[] getLanRange() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    return new long[]{0L, 0L};
                }
                return Utils.get_ip_range(getIpAddress(), getNetmask());
            }
        }

        /**
         * Never returns null: a missing interface, a null hardware address and an exception each
         * give six zero bytes.
         */
        public static byte[] getMacAddress() {
            synchronized (lock) {
                if (!interfaceIsAvaliable()) {
                    byte[] result = new byte[6];
                    for (int i = 0; i < 6; i++) result[i] = 0;
                    return result;
                }

                try {
                    byte[] mac = current_interface.getHardwareAddress();
                    if (mac == null) {
                        mac = new byte[6];
                        for (int i = 0, size = mac.length; i < size; i++) {
                            mac[i] = 0;
                        }
                    }
                    return mac;
                } catch (Exception e) {
                    byte[] result = new byte[6];
                    for (int i = 0; i < 6; i++) result[i] = 0;
                    return result;
                }
            }
        }

        public static String getIpAddressStr() {
            return Utils.ip_to_str(InterfaceSelector.getIpAddress());
        }

        public static String getMacAddressStr() {
            return Utils.mac_to_str(InterfaceSelector.getMacAddress());
        }

        /**
         * Joins the formatted address and the prefix length with a slash, for example ending in
         * "/24".
         */
        public static String getCidr() {
            return Utils.ip_to_str(InterfaceSelector.getIpAddress()) + '/' + Integer.toString(InterfaceSelector.getNetmaskPrefix());
        }

        /**
         * Looks only at the interface named wlan0, matched without regard to case. A null hardware
         * address gives an empty string, and a missing interface or any exception gives the fixed
         * fallback string below.
         */
        public static String getMacAddr() {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02x on a Byte formats its unsigned value, so -1 becomes "ff" and 10
                        // becomes "0a"; the colon after the last byte is removed below.
                        res1.append(String.format("%02x:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            } catch (Exception ex) {
                Log.e("nnnn ", "jfljjfjfkjdfj " + ex.getMessage());
            }
            return "02:00:00:00:00:00";
        }
    }

    /**
     * Checks Wi-Fi before Ethernet and mobile, so when Wi-Fi and cellular are both connected,
     * Wi-Fi is reported. It records the chosen NetworkInfo in the shared field as a side effect.
     */
    private int get_network_status() {
        int connection_status = 3;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo eth = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isConnected()) {
            connection_status = 0;
            networkInfo = wifi;
        } else if (eth != null && eth.isConnected()) {
            connection_status = 2;
            networkInfo = eth;
        } else if (mobile != null && mobile.isConnected()) {
            connection_status = 1;
            networkInfo = mobile;
        } else {
            connection_status = 3;
            networkInfo = null;
        }
        return connection_status;
    }

    /**
     * Only has an effect when called from the current worker thread; postUI drops updates that
     * come from any other thread.
     */
    private void setText(final TextView tv, final String text) {
        postUI(new Runnable() {
            @Override
            public void run() {
                tv.setText(text);
            }
        });
    }

    /**
     * Only the latest worker publishes: what a retired one posts is dropped on the UI thread.
     */
    public void postUI(final Runnable r) {
        // Captured here on the calling thread, because inside the UI runnable currentThread would
        // be the UI thread.
        final Thread worker = Thread.currentThread();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (worker == conn_thread) r.run();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden cards take up no space in the layout.
     */
    private void showView(final View v, final boolean visible) {
        postUI(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 5 GHz channels are (freq - 5000) / 5, so 5180 gives 36. 2484 is the special case channel 14.
     * Other 2.4 GHz values are counted from 2412, so 2437 gives (2437 - 2412) / 5 + 1 = 6.
     */
    private static int getChenel(int freq) {
        if (freq > 5000) {
            return ((freq - 5000) / 5);
        } else if (freq == 2484) {
            return 14;
        } else {
            return ((freq - 2412) / 5) + 1;
        }
    }

    /**
     * Unregisters the receiver so no further restarts happen, and flags the last worker as stopped
     * so that it ends its wait loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (net_receiver != null) {
            unregisterReceiver(net_receiver);
            net_receiver = null;
        }
        if (conn_thread != null) conn_thread.setStoped();
    }

    /**
     * Runs the action at once if fine location is already granted. Otherwise the first waiting
     * action triggers the system prompt, and later ones join the queue while that request is
     * pending. Every queued action runs together when the result arrives.
     */
    public void locationActionWithPermRequest(Runnable r) {
        // Check Android runtime permission
        if (checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted
            r.run();
        } else {
            // Request permission
            if (onGetPermLocation.isEmpty()) requestPermission(onGetPermLocation, r, ACCESS_FINE_LOCATION);
            else synchronized (onGetPermLocation) {
                onGetPermLocation.add(r);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is shared by each permission this screen asks for, so results are matched
        // by permission name instead.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Queued actions run on the UI thread in the order they were added, and
                        // the queue is empty afterwards.
                        synchronized (onGetPermLocation) {
                            while (!onGetPermLocation.isEmpty()) onGetPermLocation.removeFirst().run();
                        }
                    } else synchronized (onGetPermLocation) {
                        // A denial empties the queue, so the next screen asks again.
                        onGetPermLocation.clear();
                    }
                } else if (permissions[i].equals(WRITE_EXTERNAL_STORAGE)) {
                    // Unlike location, a storage denial leaves its queue untouched.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        synchronized (onGetPermStorage) {
                            while (!onGetPermStorage.isEmpty()) onGetPermStorage.removeFirst().run();
                        }
                    }
                }
            }
        }
    }

    /**
     * The action is queued before the request is made, so it is already in place when the result
     * arrives.
     */
    private void requestPermission(LinkedList<Runnable> list, Runnable r, String perm) {
        synchronized (list) {
            list.add(r);
        }

        requestPermissions(new String[]{perm}, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this screen explicitly after the default back handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Opens a mail chooser addressed to the app's support address; if no activity can take it,
        // the exception is swallowed and the tap does nothing.
        if (id == R.id.contact) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {

            }

            return true;
        }
        if (id == R.id.privacy) {

            Intent i = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        // Rating and sharing both require isOnline; without a connection a centred toast is shown
        // instead.
        if (id == R.id.rate) {
            if (isOnline()) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return true;
        }


        if (id == R.id.share) {
            if (isOnline()) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Hi! I'm using a All Router Admin Application. Check it out:" + "http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A network that is only connecting also counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Posts directly to the UI thread, not through postUI, so it is not tied to the current
     * worker; null views are ignored.
     */
    private void setEnabled(View v, boolean enabled) {
        runOnUiThread(() -> {
            if (v != null)
                v.setEnabled(enabled);
        });
    }

    private void addDevicesToList(String device) {
        Comparator<String> comparator = (a, b) -> convertDiscoveredIPToLong(a).compareTo(convertDiscoveredIPToLong(b));
        int location = Collections.binarySearch(devicesArrayList, device, comparator); // Finds the position where the device belongs
        devicesArrayList = new ArrayList<String>();
        runOnUiThread(() -> {
            // binarySearch returns -(p) - 1 for a missing key, so negating and subtracting 1
            // recovers the insertion point p; for example -3 gives index 2.
            devicesArrayList.add((location < 0 ? -1 * location - 1 : location), device);
        });
    }

    private static Long convertDiscoveredIPToLong(String ip) {
        Scanner sc = new Scanner(ip).useDelimiter("\\.|\\W\\|(|<=\\|).*$");
        return ((sc.nextLong() << 24) + (sc.nextLong() << 16) + (sc.nextLong() << 8) + sc.nextLong());
    }

    /**
     * Places the text on the system clipboard as plain text and confirms the copy with a short
     * toast.
     */
    private void copyToClipboard(String IPText) {
        android.content.ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText("Discord", (IPText));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this.getBaseContext(), "Copied to Clipboard: " + IPText, Toast.LENGTH_SHORT).show();
    }

    private void checkWiFiConnectivity() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mWifi.isConnectedOrConnecting();
    }

    class NetworkConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWiFiConnectivity();
        }
    }

    /**
     * Maps the mobile subtype codes to the TelephonyManager network type names. Other codes show
     * "unknown".
     */
    private static String getMobileType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            default:
                return "unknown";
        }
    }

}
