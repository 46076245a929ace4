/*
 * Lets the user edit up to five login/password presets kept in the private "routeradmin"
 * SharedPreferences file, and tie the Wi-Fi network they are connected to to one of them. Picking
 * a spinner entry loads that preset into the text fields through getpreset, and savepreset writes
 * the fields back. Save can also store a two-way link: the preset index as a string key holds the
 * SSID, and the SSID as a key holds the preset index as an int. Clear resets a preset to
 * admin/admin and drops its link. Three switches store booleans, and the options menu opens
 * contact, privacy, rate and share actions.
 */
package all.router.admin.router.setup;

import all.router.admin.router.setup.Common.Privacy_Policy_activity;
import all.router.admin.router.setup.Common.SplashActivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * All state outside the views lives in mypref, so each handler reads the preferences again rather
 * than keeping its own copy.
 */
public class LoginSettingsScreen extends AppCompatActivity {

    Switch switchAutoLogin, switchAutoFill, switchAutoLink;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Key scheme used here: "login<N>"/"pass<N>" hold preset N's credentials, "<N>" holds preset
     * N's linked SSID, "<SSID>" holds the preset index as an int, and "selected", "autologin",
     * "autoselect" and "autofill" hold settings.
     */
    SharedPreferences mypref;
    Spinner myspinner;
    RelativeLayout relSave, relClear;
    /**
     * login and pass are filled by getpreset and read by savepreset, so they always hold whichever
     * preset the spinner last loaded or the user typed.
     */
    TextView login = null;
    TextView pass = null;
    TextView wifiap_txt;
    /**
     * Written on each spinner selection.
     */
    int selected_pos_global = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_settings);

        // Logs one analytics event with a fixed id each time the screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle logbundle = new Bundle();
        logbundle.putInt("ARAdminLoginSettingsScreenOpenId", 6);
        mFirebaseAnalytics.logEvent("ARAdminLoginSettingsScreenOpen", logbundle);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow shown here is handled by the android.R.id.home case in
        // onOptionsItemSelected, which goes through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // ARouter Login and Password
        mypref = getSharedPreferences("routeradmin", MODE_PRIVATE);
        login = findViewById(R.id.login);
        pass = findViewById(R.id.pass);
        myspinner = findViewById(R.id.spinner);
        wifiap_txt = findViewById(R.id.wifiap);
        relClear = findViewById(R.id.relClear);
        relSave = findViewById(R.id.relSave);
        switchAutoLogin = findViewById(R.id.switchAutoLogin);
        switchAutoFill = findViewById(R.id.switchAutoFill);
        switchAutoLink = findViewById(R.id.switchAutoLink);

        // Spinner positions are the preset indexes; getpreset and savepreset handle positions 0 to
        // 4, and any other position falls back to preset 0.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.preset_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myspinner.setAdapter(adapter);
        myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a preset loads its credentials and stores the position under
                // "selected", so the screen reopens on it.
                LoginSettingsScreen.this.selected_pos_global = position;
                getpreset(position);
                mypref.edit().putInt("selected", position).apply();

                // The forward link is keyed by the position as a string, e.g. "3". A missing key
                // gives "N/A", which fails the test below; only a stored value longer than one
                // character counts as a linked SSID.
                String checkiifSSID = mypref.getString(myspinner.getSelectedItemPosition() + "","N/A");
                if (checkiifSSID.length() > 1 && !checkiifSSID.contains("N/A")){
                    wifiap_txt.setText("Router's Wifi " + checkiifSSID + " is Linked/saved to this preset");
                    wifiap_txt.setTextColor(getResources().getColor(R.color.sky_blue));
                }else{
                    wifiap_txt.setText("No Wifi linked/saved to this Preset.");
                    wifiap_txt.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // These read the unindexed "login"/"pass" keys; when the selection listener fires for the
        // restored position, getpreset replaces them with that preset's values.
        login.setText(mypref.getString("login", "admin"));
        pass.setText(mypref.getString("pass", "admin"));
        // Restores the last preset, which drives the onItemSelected handler above.
        myspinner.setSelection(mypref.getInt("selected", 0));


        // we edit this preset {myspinner.getSelectedItemPosition()} and link the router wifi {findSSIDForWifiInfo()} to it !
        relSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Guards against building a dialog while the activity is closing.
                if (!LoginSettingsScreen.this.isFinishing()) {



                // Holds "None" when Wi-Fi is off or not connected, otherwise the value of
                // WifiInfo.getSSID, which Android may report as "<unknown ssid>" when the name is
                // not available.
                final String findSSIDForWifiInfo = findSSIDForWifiInfo();

                Log.e("gggggg"," sssid " + findSSIDForWifiInfo);

                String checkiifSSID = mypref.getString(myspinner.getSelectedItemPosition() + "", "N/A");
                // is_wifi_inspinner also shows a toast when the SSID is already linked to some
                // preset; that toast is the user's only notice in that case.
                boolean is_wifi_inspinner_is_connected_wifi = is_wifi_inspinner(findSSIDForWifiInfo);
                // The link dialog appears only when Wi-Fi is connected, this preset does not
                // already hold the SSID, the name is known, and no preset links it. Example:
                // preset 1 holds nothing ("N/A") and no preset links the current network, so the
                // dialog opens.
                if (checkWifiOnAndConnected() && !checkiifSSID.contains(findSSIDForWifiInfo) && !findSSIDForWifiInfo.contains("unknown") && !is_wifi_inspinner_is_connected_wifi){

                    AlertDialog.Builder builder;
                    // On API 21 and up the dialog uses the Material alert theme; older versions
                    // use the default builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(LoginSettingsScreen.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(LoginSettingsScreen.this);
                    }
                    builder.setTitle("Save Router's Wifi?")
                            .setMessage("Would you like to link and save this Router's Wifi (" + findSSIDForWifiInfo + ") to " +
                                    "the selected login/password preset?," +"\n\u2713 " +
                                    "This mean when this wifi is detected we'll use the linked preset login/pass for autologin.\n" +
                                    "You can clear/unlink that later..")

                            .setPositiveButton("Yes Link it!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                    // Checks again before writing, so an SSID already held by any
                                    // preset never gets a second forward link.
                                    if (  !is_wifi_inspinner(findSSIDForWifiInfo) ){
                                        // The SSID this preset held until now no longer maps back to it
                                        // once the forward link below is replaced.
                                        String oldSSID = mypref.getString(myspinner.getSelectedItemPosition() + "", "");
                                        if (findSSIDForWifiInfo.length() > 1 && mypref.getInt(oldSSID, -1) == myspinner.getSelectedItemPosition()) mypref.edit().remove(oldSSID).apply();
                                        mypref.edit().putInt(findSSIDForWifiInfo, myspinner.getSelectedItemPosition()).apply();
                                        // The forward link is written only for names longer than
                                        // one character, while the reverse link above is always
                                        // written.
                                        if (findSSIDForWifiInfo.length() > 1)  mypref.edit().putString(myspinner.getSelectedItemPosition() + "",findSSIDForWifiInfo).apply();
                                    }

                                    // Credentials are saved whether or not a link was written in
                                    // this branch.
                                    savepreset(myspinner.getSelectedItemPosition());


                                    wifiap_txt.setText("Router's Wifi " + findSSIDForWifiInfo + " is Linked/saved to this preset");
                                    wifiap_txt.setTextColor(getResources().getColor(R.color.sky_blue));
                                    Toast.makeText(LoginSettingsScreen.this, "Login/Password and Wifi are linked and saved to this preset.", Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton("Just save Login/Pass", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saves the credentials without touching any Wi-Fi link.
                                    savepreset(myspinner.getSelectedItemPosition());
                                }

                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();

                }else{

                        // When the network is already linked, is_wifi_inspinner has shown its
                        // toast, so this message is skipped; savepreset still shows its own.
                        if ( !is_wifi_inspinner_is_connected_wifi ){
                            Toast.makeText(getApplicationContext(), "Login/Password saved to this preset.", Toast.LENGTH_LONG).show();
                        }
                    savepreset(myspinner.getSelectedItemPosition());
                }

            }

            }
        });


// we clear this preset {myspinner.getSelectedItemPosition()} and remove its linked wifi (or this wifi {findSSIDForWifiInfo()} when it stores none) if that is saved to this preset
        relClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Captured when Clear is tapped and used only as the fallback SSID if this preset
                // stores no link.
                final String findSSIDForWifiInfo = findSSIDForWifiInfo();
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(LoginSettingsScreen.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(LoginSettingsScreen.this);
                    }
                    builder.setTitle("Clear Preset ?")
                            .setMessage("Are you sure you want to clear selected preset to default admin/admin and delete it's linked AutoLogin Wifi AP ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences.Editor editor = mypref.edit();
                                    // The preset's stored SSID, or the current network when none
                                    // is stored, is the one whose reverse link may be removed.
                                    String linkedSSID = mypref.getString(myspinner.getSelectedItemPosition() + "", findSSIDForWifiInfo);
                                    // Each apply commits the edits made on this editor so far; the
                                    // removals here are later overwritten by the admin/admin puts,
                                    // while the forward-link removal stays.
                                    editor.remove("login" + myspinner.getSelectedItemPosition()).apply();
                                    editor.remove("pass" + myspinner.getSelectedItemPosition()).apply();
                                    editor.remove( myspinner.getSelectedItemPosition()+ "").apply();

                                    // The reverse link of the preset's linked SSID is removed
                                    // only if it points at this preset. Reverse links of other
                                    // SSIDs to this preset stay in place.
                                    if (  mypref.getInt( linkedSSID, -1) ==  myspinner.getSelectedItemPosition() ){
                                        mypref.edit().remove(linkedSSID).apply();
                                    }

                                    // The fields and the stored preset are both reset, so a later
                                    // Save or selection sees admin/admin.
                                    login.setText("admin");
                                    pass.setText("admin");

                                    editor.putString("login" + myspinner.getSelectedItemPosition(), "admin").apply();
                                    editor.putString("pass" + myspinner.getSelectedItemPosition(), "admin").apply();

                                    // A BadTokenException from the toast is caught and printed so
                                    // the handler can finish.
                                    try{
                                        Toast.makeText(LoginSettingsScreen.this, "Done, login/Pass cleared to default 'admin/admin' ", Toast.LENGTH_SHORT).show();
                                        wifiap_txt.setText("No Wifi linked/saved to this Preset.");
                                        wifiap_txt.setTextColor(getResources().getColor(R.color.text_black));
                                    }catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();


            }
        });


        // Each switch starts from its stored value, true when the key is missing, and every click
        // writes the switch's new checked state.
        switchAutoLogin.setChecked( mypref.getBoolean("autologin", true) );
        switchAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (switchAutoLogin.isChecked() ){
                       mypref.edit().putBoolean("autologin", true).apply();
                }else{
                    mypref.edit().putBoolean("autologin", false).apply();
                }
            }
        });

        // This switch's state is stored under "autoselect".
        switchAutoLink.setChecked( mypref.getBoolean("autoselect", true) );
        switchAutoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (switchAutoLink.isChecked() ){
                    mypref.edit().putBoolean("autoselect", true).apply();
                }else{
                    mypref.edit().putBoolean("autoselect", false).apply();
                }
            }
        });


        // This switch's state is stored under "autofill".
        switchAutoFill.setChecked( mypref.getBoolean("autofill", true) );
        switchAutoFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (switchAutoFill.isChecked()){
                    mypref.edit().putBoolean("autofill", true).apply();
                }else{
                    mypref.edit().putBoolean("autofill", false).apply();
                }
            }
        });


        // Startup status uses the reverse link of the current SSID from get_wifissid_name, which
        // is empty when the supplicant has not completed, compared with the position restored
        // above.
        if (  mypref.getInt( get_wifissid_name(), -1) ==  myspinner.getSelectedItemPosition() ){
            wifiap_txt.setText("Router's Wifi " + get_wifissid_name() + " is Linked/saved to this preset");
        }else{
            wifiap_txt.setText("No Wifi linked/saved to this Preset.");
        }



    }

    /**
     * Maps positions 0 to 4 to keys "login<N>"/"pass<N>", defaulting to "admin"; any other
     * position loads preset 0. Example: position 3 reads "login3" and "pass3".
     */
    public void getpreset(int position) {

        switch (position) {
            case 0:
                login.setText(mypref.getString("login0", "admin"));
                pass.setText(mypref.getString("pass0", "admin"));
                break;
            case 1:
                login.setText(mypref.getString("login1", "admin"));
                pass.setText(mypref.getString("pass1", "admin"));
                break;
            case 2:
                login.setText(mypref.getString("login2", "admin"));
                pass.setText(mypref.getString("pass2", "admin"));
                break;
            case 3:
                login.setText(mypref.getString("login3", "admin"));
                pass.setText(mypref.getString("pass3", "admin"));
                break;
            case 4:
                login.setText(mypref.getString("login4", "admin"));
                pass.setText(mypref.getString("pass4", "admin"));
                break;
            default:
                login.setText(mypref.getString("login0", "admin"));
                pass.setText(mypref.getString("pass0", "admin"));
                break;
        }


    }

    /**
     * Returns the SSID only when the supplicant state maps to CONNECTED or OBTAINING_IPADDR; Wi-Fi
     * off, no connection info or any other state gives "None".
     */
    public String findSSIDForWifiInfo(){

        WifiManager wifiManager= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled())
            return "None";

        WifiInfo winfo = wifiManager.getConnectionInfo();
        if (winfo == null)
            return "None";

        NetworkInfo.DetailedState dstate = WifiInfo.getDetailedStateOf(winfo.getSupplicantState());

        if (dstate == NetworkInfo.DetailedState.CONNECTED || dstate == NetworkInfo.DetailedState.OBTAINING_IPADDR)
            return winfo.getSSID();


        return "None";
    }

    /**
     * Checks forward keys "0" to "4" with exact string equality, so the name must match the stored
     * form, quotes included. It does not stop at the first match, so it shows one toast per preset
     * holding the SSID and returns true if any does.
     */
    public boolean is_wifi_inspinner(String findSSIDForWifiInfo){

        boolean is_wifi_inspinner_is_connected_wifi = false;

            for (int i = 0; i <5; i++) {
                String checkiifSSID = mypref.getString(i + "", "");
                if (  checkiifSSID.equals(findSSIDForWifiInfo)  ){
                    Toast.makeText(getApplicationContext(), "The current connected Router's Wifi " + findSSIDForWifiInfo +" is already saved to Preset " + i + " !", Toast.LENGTH_LONG).show();
                    is_wifi_inspinner_is_connected_wifi = true;
                }


            }


            return is_wifi_inspinner_is_connected_wifi;
    }


    /**
     * A network id of -1 means the adapter is on but not associated with an access point.
     */
    public boolean checkWifiOnAndConnected() {

        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo.getNetworkId() == -1) {
                return false; // Not connected to an access point
            }
            return true; // Connected to an access point
        } else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * Writes the current text fields to "login<N>"/"pass<N>" for positions 0 to 4, and to preset 0
     * for any other position, then records the position as selected.
     */
    public void savepreset(int position) {

        switch (position) {
            case 0:
                mypref.edit().putString("login0", login.getText().toString()).apply();
                mypref.edit().putString("pass0", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 1:
                mypref.edit().putString("login1", login.getText().toString()).apply();
                mypref.edit().putString("pass1", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 2:
                mypref.edit().putString("login2", login.getText().toString()).apply();
                mypref.edit().putString("pass2", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 3:
                mypref.edit().putString("login3", login.getText().toString()).apply();
                mypref.edit().putString("pass3", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 4:
                mypref.edit().putString("login4", login.getText().toString()).apply();
                mypref.edit().putString("pass4", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            default:
                mypref.edit().putString("login0", login.getText().toString()).apply();
                mypref.edit().putString("pass0", pass.getText().toString()).apply();
                Toast.makeText(LoginSettingsScreen.this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
        }

        // Keeping "selected" in step means the screen reopens on the preset that was just saved.
        mypref.edit().putInt("selected", position).apply();

    }

    /**
     * Returns the SSID only in the COMPLETED supplicant state and an empty string otherwise, so
     * callers can look up its reverse link directly.
     */
    public String get_wifissid_name(){
        String ssid = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = wifiInfo.getSSID();
        }else{
            ssid = "";
        }
        return ssid;

    }

    /**
     * Finishes the screen first, then asks SplashActivity.router_ads_class to show Show_Inter; any
     * exception from that call is printed so back navigation still completes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        try {
            SplashActivity.router_ads_class.Show_Inter(LoginSettingsScreen.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles the toolbar's up arrow and the four menu actions; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.contact:
                // Opens a mail chooser; if no activity can handle it, the
                // ActivityNotFoundException is swallowed and nothing is shown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@router-app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                }
                catch (ActivityNotFoundException anfe){}
                return true;

            case R.id.privacy:
                Intent intent2 = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                return true;

            case R.id.rate:
                // Rate and share run only when isOnline reports a network; otherwise a centered
                // toast is shown instead.
                if(isOnline()) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;

            case R.id.share:
                if(isOnline()) {
                    Intent intent3 = new Intent(Intent.ACTION_SEND);
                    intent3.setType("text/plain");
                    intent3.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a All Router Admin Application. Check it out:" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent3, "Share with Friends"));
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns false when there is no active network, otherwise whether it is connected or
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Looks for an interface named "wlan0", ignoring case, and formats each byte as two uppercase
     * hex digits followed by a colon, then drops the last colon. Example: bytes 0x0A,0x1B give
     * "0A:1B". Returns null when there is no such interface, no hardware address or an exception.
     */
    private String getMACAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if ( networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null)
                        return null;
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < mac.length; idx++)
                        buf.append(String.format("%02X:", mac[idx]));
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getGateway(){
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = wm.getDhcpInfo();
        String gateway = String.format("%d.%d.%d.%d",(d.gateway & 0xff),(d.gateway >> 8 & 0xff),(d.gateway >> 16 & 0xff),(d.gateway >> 24 & 0xff));
        return gateway;
    }
}
