/*
 * Shows the device's current network details and refreshes them whenever connectivity changes.
 * onCreate sets up the toolbar, an optional banner ad and the text views, then registers a
 * connectivity receiver; every broadcast or explicit refresh goes through start_conn_thread, which
 * stops the previous worker and starts a new onConnectionThread. That thread classifies the link
 * with get_network_status, waits on Wi-Fi until InterfaceSelector reports a netmask prefix other
 * than 32, and then runs show_network_info, which gathers values off the UI thread and posts every
 * view change through setText and showView. Location permission requests queue runnables in a
 * static list that onRequestPermissionsResult drains when the permission is granted.
 */
package all.router.admin.router.setup;

import all.router.admin.router.setup.Common.ChangeConsent_Activity;
import all.router.admin.router.setup.Common.GreyWoodAppsLLC_Const;
import all.router.admin.router.setup.Common.Privacy_Policy_activity;
import all.router.admin.router.setup.network.InterfaceSelector;
import all.router.admin.router.setup.network.UpnpControl;
import all.router.admin.router.setup.network.Utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.util.LinkedList;

public class NetworkInfoActivity extends AppCompatActivity {
    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, so it is removed at most
     * once.
     */
    BroadcastReceiver net_receiver = null;
    /**
     * The latest worker thread. start_conn_thread marks it stopped before replacing it, so an
     * older thread that has not yet reached show_network_info skips the display step, and postUI
     * drops what an older thread already inside it posts.
     */
    onConnectionThread conn_thread = null;

    TextView externalIP;
    TextView lanIP;
    TextView localhost;
    TextView ssid;
    TextView bssid;
    TextView freq;
    TextView chenel;
    TextView signal;
    TextView speed;

    TextView netmask;
    TextView dns1;
    TextView dns2;
    TextView dhcp;
    TextView dhcplease;
    TextView connection;
    TextView gateway;
    TextView mac;
    TextView mobileClass;

    RelativeLayout layout;
    LinearLayout wifiInfo;
    LinearLayout mobileInfo;
    LinearLayout dhcpCard;


    /**
     * Written by get_network_status as a side effect: it holds the connected NetworkInfo, or null
     * when nothing is connected. The mobile case of show_network_info reads its subtype.
     */
    NetworkInfo networkInfo;
    SharedPreferences spref;
    /**
     * Read from the "pref_ads" preferences. 0 means a plain ad request, and any other value adds
     * the non-personalized extras bundle.
     */
    int ads_const;
    /**
     * The network extras bundle sets "npa" to "1", which tells the AdMob adapter to serve
     * non-personalized ads. It is attached only when ads_const is nonzero.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
    /**
     * Builds an anchored adaptive banner that is as wide as the screen in density-independent
     * pixels. For example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        ads_const = spref.getInt("ads_const", 0);


        this.layout = findViewById(R.id.adView);
        // Ads are set up only when the constants flag enables AdMob. Any exception is swallowed,
        // so a failing ad never stops the rest of onCreate from running.
        if (GreyWoodAppsLLC_Const.isActive_adMob == true) {
            try {
                // Both branches add an identical banner view and differ only in the request: the
                // else branch adds the non-personalized extras.
                if (ads_const == 0) {
                    AdView mAdView = new AdView(this);
                    mAdView.setAdSize(getAdSize());
                    mAdView.setAdUnitId(GreyWoodAppsLLC_Const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();

                    mAdView.loadAd(adRequest);
                } else {
                    AdView mAdView = new AdView(this);
                    mAdView.setAdSize(getAdSize());
                    mAdView.setAdUnitId(GreyWoodAppsLLC_Const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();
                    mAdView.loadAd(adRequest);
                }

            } catch (Exception e) {
            }
        }

        externalIP  = findViewById(R.id.externalIP);
        lanIP       = findViewById(R.id.lanIP);
        localhost   = findViewById(R.id.localhost);
        ssid        = findViewById(R.id.ssid);
        bssid       = findViewById(R.id.bssid);
        freq       = findViewById(R.id.freq);
        chenel       = findViewById(R.id.chenel);
        signal       = findViewById(R.id.signal);
        speed       = findViewById(R.id.speed);
        netmask     = findViewById(R.id.netmask);
        dns1        = findViewById(R.id.dns1);
        dns2        = findViewById(R.id.dns2);
        dhcp        = findViewById(R.id.dhcp);
        dhcplease   = findViewById(R.id.dhcplease);
        connection  = findViewById(R.id.connection);
        gateway     = findViewById(R.id.gateway);
        mac         = findViewById(R.id.mac);
        mobileClass = findViewById(R.id.mobileClass);

        wifiInfo     = findViewById(R.id.wifiInfo);
        mobileInfo   = findViewById(R.id.mobileInfo);
        dhcpCard     = findViewById(R.id.linear3);

        IntentFilter intf = new IntentFilter();
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Any connectivity change restarts the worker. It then rereads every value, including
        // whether Wi-Fi, Ethernet or mobile is now active.
        net_receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {

                start_conn_thread();
            }
        };
        registerReceiver(net_receiver, intf);

        // On API 27 and above, a missing fine location permission is requested, and a second
        // refresh is queued to run once the user grants it.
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
        // This refresh runs immediately whatever the permission outcome, so the screen fills while
        // any permission dialog is still open.
        updateNetworkInfo();
    }

    /**
     * Public entry point for a refresh. It behaves exactly like a received connectivity broadcast.
     */
    public void updateNetworkInfo() {

        start_conn_thread();
    }

    /**
     * Performs one refresh in the background. As an inner class it reaches the activity's views
     * and helpers directly.
     */
    public class onConnectionThread extends Thread{

        /**
         * Set by start_conn_thread when a newer thread replaces this one, and by onDestroy. It is
         * checked in the wait loop and again before anything is displayed.
         */
        private volatile boolean stoped = false;

        private onConnectionThread() {}

        public void setStoped() {
            stoped = true;
        }

        @Override
        public void run() {

            // Only on Wi-Fi, the thread waits in 100 ms steps while InterfaceSelector reports a
            // prefix of WRONG_NETMASK. It leaves the loop when another prefix appears or when the
            // thread is marked stopped.
            if(get_network_status() == 0){
                while(!stoped){
                    if(InterfaceSelector.getNetmaskPrefix()==InterfaceSelector.WRONG_NETMASK){
                        try {
                            // The interrupt from start_conn_thread lands here and is ignored. The
                            // loop condition then sees the stop flag, which was set before the
                            // interrupt, and exits.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}
                    }else
                        break;
                }
            }

            // Errors while gathering values are only printed, so a failure ends this thread
            // without touching the views it has not reached yet.
            if(!stoped){
                try {
                    show_network_info();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Runs on the UI thread, from onCreate, updateNetworkInfo and the receiver. Failures while
     * stopping the old thread are ignored, and a new thread always starts.
     */
    private void start_conn_thread(){

        if(conn_thread != null){
            try {
                conn_thread.setStoped();
                conn_thread.interrupt();
            } catch (Exception e) {
            }

        }
        conn_thread = new onConnectionThread();
        conn_thread.start();
    }

    /**
     * Every value starts as "unknown" and is overwritten only in the branch for the current
     * connection type, so fields that do not apply display "unknown". All view changes are posted
     * to the UI thread.
     */
    private void show_network_info() throws Throwable {
        String nmask = "unknown";
        String pubIP     = "unknown";
        String internalIP = "unknown";
        String localhost = "unknown";
        String connection = "unknown";
        String ssid = "unknown";
        String bssid = "unknown";
        String dns1 = "unknown";
        String dns2 = "unknown";
        String gateway = "unknown";
        String dhcp = "unknown";
        String dhcplease = "unknown";
        String speed = "unknown";
        String signal = "unknown";
        String frequency     = "unknown";
        String channel       = "unknown";
        String myMobileClass = "unknown";

        // These flags decide whether the slower public-address lookup and the UPnP step run after
        // the local fields are shown.
        boolean show_externalIP     = true;
        boolean show_UPNP           = true;

        // The status is computed again here, so it can differ from the one used in the thread's
        // wait loop if the link changed in between.
        switch(get_network_status()){
            case 0: // wifi
                showView(wifiInfo, true);
                showView(mobileInfo, false);
                showView(dhcpCard, true);

                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // On the first failing value the remaining DHCP and link values stay "unknown"
                dhcp_info: {
                    DhcpInfo d;
                    try{
                        // A null DhcpInfo resets the DHCP and link fields to "unknown" and skips
                        // to after the block.
                        d = wm.getDhcpInfo();
                        if (d == null)
                        {
                            nmask = "unknown";
                            gateway = "unknown";
                            dhcp = "unknown";
                            dhcplease = "unknown";
                            dns1 = "unknown";
                            dns2 = "unknown";
                            speed = "unknown";
                            signal = "unknown";
                            break dhcp_info;
                        }else{
                            dhcp = Formatter.formatIpAddress(d.serverAddress);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("nnnn", " Host  d "+dhcplease);
                        break dhcp_info;
                    }

                    try{
                        // The lease duration is shown as a raw number of seconds, with no unit.
                        dhcplease = Integer.toString(d.leaseDuration);
                        Log.e("nnnn", " Host  C"+dhcplease);
                    }
                    catch (Exception e)
                    {
                        dhcplease = "unknown";
                        Log.e("nnnn", " Host  d "+dhcplease);
                        break dhcp_info;
                    }

                    try{
                        dns1 = Formatter.formatIpAddress(d.dns1);
                    }
                    catch (Exception e)
                    {
                        Log.e("nnnn", " Host  d "+dhcplease);
                        break dhcp_info;
                    }
                    try{
                        dns2 = Formatter.formatIpAddress(d.dns2);
                    }
                    catch (Exception e)
                    {
                        Log.e("nnnn", " Host  d "+dhcplease);
                        break dhcp_info;
                    }
                    try{
                        gateway = Formatter.formatIpAddress(d.gateway);
                    }
                    catch (Exception e)
                    {
                        Log.e("nnnn", " Host  d 1 "+dhcplease);
                        Log.e("nnnn", " Host  d "+dhcplease);
                        break dhcp_info;
                    }
                    try{
                        nmask = Formatter.formatIpAddress(d.netmask);
                    }
                    catch (Exception e)
                    {
                        break dhcp_info;
                    }
                    try{
                        // Link speed as reported by WifiInfo, with " Mbps" appended.
                        speed = Integer.toString(wm.getConnectionInfo().getLinkSpeed()) + " Mbps";
                    }
                    catch (Exception e)
                    {
                        break dhcp_info;
                    }
                    try{
                        int rssi = wm.getConnectionInfo().getRssi();
                        // calculateSignalLevel with 100 levels returns 0 to 99, and adding 1 shows
                        // the signal as 1 to 100 percent, followed by the raw RSSI in dBm.
                        signal = Integer.toString(WifiManager.calculateSignalLevel(rssi,100)+ 1) + " % (" + Integer.toString(rssi) + " dBm)";
                    }
                    catch (Exception e)
                    {
                        break dhcp_info;
                    }
                }

                // The LAN address comes from InterfaceSelector rather than DhcpInfo, so it is
                // filled even when the DHCP block broke early.
                internalIP = InterfaceSelector.getHostAddress();
                // SSID and BSSID are displayed exactly as WifiInfo returns them; a UTF-8 SSID
                // comes wrapped in double quotes.
                ssid = wm.getConnectionInfo().getSSID();
                bssid = wm.getConnectionInfo().getBSSID();

                // broadcast address, not displayed
                long ipaddress = InterfaceSelector.getIpAddress();
                Utils.ip_to_str((~InterfaceSelector.getNetmask()) | ipaddress);

                // Frequency is read only on API 22 and above. On older devices it stays "unknown".
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    int frequency1 = wm.getConnectionInfo().getFrequency();
                    // For example, 2437 MHz is displayed as "2437 MHz (channel 6)".
                    frequency = Integer.toString(frequency1) + " MHz (channel "+Integer.toString(getChenel(frequency1))+")";
                    channel = Integer.toString(getChenel(frequency1));
                }

                connection = "WIFI";
                show_externalIP = true;
                show_UPNP = true;

                break;
            // Ethernet has no DhcpInfo here, so both the address and the netmask come from
            // InterfaceSelector. Utils.ip_to_str formats them.
            case 2: // ethernet
                showView(wifiInfo, false);
                showView(mobileInfo, false);
                showView(dhcpCard, false);

                internalIP = InterfaceSelector.getIpAddressStr();
                Log.e("nnnn", " Host  A"+internalIP);
                nmask      = Utils.ip_to_str(InterfaceSelector.getNetmask());

                // broadcast address, not displayed
                long inetmask = InterfaceSelector.getIpAddress() | (~InterfaceSelector.getNetmask());
                Utils.ip_to_str(inetmask);

                connection = "Ethernet";

                show_externalIP = true;
                show_UPNP = true;

                break;
            // Mobile data: networkInfo was set by the get_network_status call in the switch
            // header, so it is non-null here. UPnP is skipped for this case.
            case 1:
                showView(wifiInfo, false);
                showView(mobileInfo, true);
                showView(dhcpCard, false);
                myMobileClass = getMobileType(networkInfo.getSubtype());
                Log.e("nnnn", " Mobile class "+myMobileClass);
                internalIP = InterfaceSelector.getHostAddress();
                connection = "Mobile";
                show_externalIP = true;
                show_UPNP = false;

                break;
            // No connection: every field stays "unknown" and neither network lookup runs.
            case 3:
                showView(wifiInfo, false);
                showView(mobileInfo, false);
                showView(dhcpCard, false);
                connection = "Not connected";
                show_externalIP = false;
                show_UPNP = false;
                break;

        }

        try{
            // InetAddress.getLocalHost usually resolves to a loopback address. Any failure leaves
            // "unknown".
            localhost =InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception e){localhost = "unknown"; }

        // The external field shows "unknown" at first. It is filled only after the network lookup
        // below, so the local fields appear without waiting for it.
        setText (externalIP, pubIP);
        setText(lanIP, internalIP);
        setText(this.localhost, localhost);
        setText(this.connection, connection);
        setText(this.ssid, ssid);
        setText(this.bssid, bssid);
        setText(this.signal, signal);
        setText(this.speed, speed);
        setText(this.freq, frequency);
        setText(this.chenel, channel);
        setText(netmask, nmask);
        setText(this.gateway,gateway);
        setText(this.dns1,dns1);
        setText(this.dns2,dns2);
        setText(this.dhcp,dhcp);
        setText(this.dhcplease,dhcplease);
        // The MAC address is read from InterfaceSelector for every connection type, including
        // none.
        setText(this.mac, InterfaceSelector.getMacAddr());
        setText(this.mobileClass, myMobileClass);

        if(show_externalIP){
            // This blocking lookup runs on the worker thread, after all local fields have already
            // been posted.
            pubIP = NetworkDetailsScreen.getAddress();
            setText (externalIP, pubIP);
        }
        // Runs only for Wi-Fi and Ethernet, because show_UPNP is false for mobile and for no
        // connection.
        if(show_UPNP){
            UpnpControl upnp = new UpnpControl();

            upnp.getExternalIp();

        }
    }

    /**
     * Checks Wi-Fi first, then Ethernet, then mobile, so a device with both Wi-Fi and mobile
     * connected returns 0. The codes are 0 for Wi-Fi, 2 for Ethernet, 1 for mobile and 3 for none.
     */
    private int get_network_status()
    {
        ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernet = conMan.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isConnected()){
            networkInfo = wifi;
            return 0; // wifi connected
        }
        if (ethernet != null && ethernet.isConnected()){
            networkInfo = ethernet;
            return 2; // ethernet connected
        }
        if (mobile != null && mobile.isConnected()){
            networkInfo = mobile;
            return 1; // mobile connected
        }
        networkInfo = null;

        return 3;
    }

    /**
     * Can be called from the worker thread, because the text is set in a single UI-thread step.
     */
    private void setText(final TextView elem, final String value){
        postUI(
            new Runnable(){
                @Override
                public void run() {
                    elem.setText(value);
                }
            });
    }

    /**
     * runOnUiThread runs the action at once when called on the UI thread and otherwise queues it
     * there. The action runs only if the posting thread is still the latest worker.
     */
    public void postUI(final Runnable runnable){
        final Thread worker = Thread.currentThread();
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(worker == conn_thread) runnable.run();
            }
        });
    }

    /**
     * Hiding uses GONE, so a hidden card also gives up its space in the layout.
     */
    private void showView(final View elem, final boolean visible){
        postUI(
                new Runnable(){
                    @Override
                    public void run() {
                        if(visible)
                            elem.setVisibility(View.VISIBLE);
                        else
                            elem.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Converts a frequency in MHz to a channel number. 5180 gives (5180-5000)/5 = 36, and 2437
     * gives (2437-2412)/5+1 = 6.
     */
    private static int getChenel(int freq)
    {
        if (freq > 5000)
        {
            // 5 GHz band: channel == (freq - 5000)/5
            return (freq - 5000)/5;
        }
        // 2484 MHz breaks the 5 MHz spacing, which would give 15, so it is mapped to 14 directly.
        if (freq == 2484) return 14;

        // 2.4 GHz band: channel 1 at 2412 MHz, +5 MHz on each channel
        return (freq - 2412)/5 + 1;
    }
    /**
     * Unregistering stops further broadcasts from starting new worker threads after the activity
     * is gone, and the current worker is told to stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(net_receiver != null){
            unregisterReceiver(net_receiver);
            net_receiver = null;
        }
        if(conn_thread != null) conn_thread.setStoped();
    }

    /**
     * Static, so it is shared by all instances. It holds actions waiting for location permission,
     * and an empty list means no request is pending.
     */
    private static final LinkedList<Runnable> onGetPermLocation = new LinkedList<Runnable>();

    /**
     * Before API 23 permissions are granted at install, so the action runs at once. Only the first
     * waiting action triggers a system request; later ones just join the queue.
     */
    public void locationActionWithPermRequest(Runnable action){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            action.run();
            return;
        }
        if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            action.run();
        else
            if(onGetPermLocation.isEmpty())
                requestPermission(onGetPermLocation, action, Manifest.permission.ACCESS_FINE_LOCATION);
            else
                synchronized (onGetPermLocation){
                    onGetPermLocation.add(action);
                }
    }

    /**
     * Actions waiting for storage permission. They are drained the same way when that permission
     * is granted.
     */
    private static final LinkedList<Runnable> onGetPermStorage = new LinkedList<>();
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            for(int i = 0; i < permissions.length; i++){
                if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        synchronized (onGetPermLocation){
                            while(!onGetPermLocation.isEmpty())
                                onGetPermLocation.removeFirst().run();
                        }
                    } else
                        // A denial empties the queue, so the next screen asks again.
                        synchronized (onGetPermLocation){
                            onGetPermLocation.clear();
                        }
                } else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        synchronized (onGetPermStorage){
                            while(!onGetPermStorage.isEmpty())
                                onGetPermStorage.removeFirst().run();
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermission(LinkedList<Runnable> queue, Runnable action, String perm){
        synchronized (queue){
            queue.add(action);
        }
        requestPermissions(new String[]{perm}, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Home acts like back. Rate and share first check isOnline, while contact, consent and privacy
     * open without that check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.rate:
                // When offline, a centered short toast is shown instead of opening the store page.
                if (isOnline())
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else
                {
                    Toast toast =Toast.makeText(getApplicationContext(),"No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();


                }

                return true;
            case R.id.contact:
                // Opens a mail chooser. If no app can handle it, the ActivityNotFoundException is
                // ignored and nothing is shown.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try
                {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                }
                catch (ActivityNotFoundException ex){ }
                return true;
            case R.id.share:

                if (isOnline())
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a All Router Admin Application. Check it out:"  + "http://play.google.com/store/apps/details?id=" + this.getPackageName());
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendIntent.setType("text/plain");
                    this.startActivity(Intent.createChooser(sendIntent, "Share with Friends"));
                }
                else
                {
                    Toast toast =Toast.makeText(getApplicationContext(),"No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;
            case R.id.change_consent:
                Intent intents = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents);
                return true;
            case R.id.privacy:
                Intent intentp = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                intentp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentp);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
    /**
     * A network that is still connecting counts as online, not only one that is fully connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Maps the TelephonyManager subtype stored in networkInfo to a label. Unlisted values fall
     * through and return "unknown".
     */
    private static String getMobileType(int networkType)
    {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
        }
        return "unknown";
    }
}
