/*
 * Keeps up to five router login/password presets in the private "routeradmin" preferences and can
 * link the connected Wi-Fi network to one of them. Choosing a spinner entry loads that preset into
 * the login and pass fields through getpreset. The Save and Clear buttons then write the preset
 * back, or reset it to admin/admin. A link is stored twice: key "N" holds the SSID linked to
 * preset N, and a key equal to that SSID holds the int N. Save and Clear drop a reverse entry only
 * when it points at the preset being changed. Three switches mirror the autologin, autoselect and
 * autofill flags, and the options menu opens consent, privacy, share, rate and mail screens.
 */
package all.router.admin.router.setup;

import all.router.admin.router.setup.Common.ChangeConsent_Activity;
import all.router.admin.router.setup.Common.Privacy_Policy_activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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

/**
 * Every handler reads the spinner's current position rather than selected_pos_global, so reads and
 * writes go to the preset the spinner shows.
 */
public class LoginSettingsActivity extends AppCompatActivity {

    /**
     * Editable fields for the preset being worked on; savepreset reads their text when it writes
     * the preset.
     */
    TextView login = null;
    TextView pass = null;
    Spinner myspinner;
    /**
     * Shared by all handlers; keys used here are "loginN", "passN", "N" (linked SSID), the SSID
     * itself (preset index), "selected", and the three switch flags.
     */
    SharedPreferences mypref;
    TextView wifiap_txt;
    RelativeLayout relClear, relSave;
    /**
     * Set by the spinner listener to the last reported position.
     */
    int selected_pos_global = 0;
    Switch switchAutoLogin, switchAutoFill, switchAutoLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // MODE_PRIVATE keeps this preferences file to this app.
        mypref = getSharedPreferences("routeradmin", Context.MODE_PRIVATE);
        login = findViewById(R.id.login);
        pass = findViewById(R.id.pass);
        myspinner = findViewById(R.id.spinner);
        wifiap_txt = findViewById(R.id.wifiap);

        relClear = findViewById(R.id.relClear);
        relSave = findViewById(R.id.relSave);

        switchAutoLogin = findViewById(R.id.switchAutoLogin);
        switchAutoFill = findViewById(R.id.switchAutoFill);
        switchAutoLink = findViewById(R.id.switchAutoLink);

        // Entries come from preset_array, but getpreset, savepreset and is_wifi_inspinner cover
        // positions 0 to 4 only, so any extra entry would load and save preset 0's keys.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.preset_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myspinner.setAdapter(adapter);
        myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selected_pos_global = pos;
                // Loads preset pos into the fields, replacing any edits that were not saved.
                getpreset(pos);
                // Persisting here lets the next launch reopen this preset even if Save is never
                // tapped.
                mypref.edit().putInt("selected", pos).apply();
                String temp = mypref.getString("" + myspinner.getSelectedItemPosition(), "N/A");
                // A link is shown only for a stored value longer than one character that is not
                // the "N/A" default. For example, key "2" holding "Home" shows the linked label
                // for preset 2.
                if (temp.length() > 1 && !temp.contains("N/A")) {
                    wifiap_txt.setText("Router's Wifi " + temp + " is Linked/saved to this preset");
                    wifiap_txt.setTextColor(getResources().getColor(R.color.sky_blue));
                } else {
                    wifiap_txt.setText("No Wifi linked/saved to this Preset.");
                    wifiap_txt.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Start-up values from the unsuffixed "login" and "pass" keys, defaulting to admin;
        // getpreset replaces them when the spinner reports its selection.
        login.setText(mypref.getString("login", "admin"));
        pass.setText(mypref.getString("pass", "admin"));
        // Restores the position last stored under "selected", or preset 0 when none is stored.
        myspinner.setSelection(mypref.getInt("selected", 0));

        relSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the work while the activity is finishing, since the dialog below needs a
                // live window.
                if (!isFinishing()) {
                    // Holds "None" when Wi-Fi is off or not in a connected state.
                    final String ssid = findSSIDForWifiInfo();
                    Log.e("gggggg", " sssid " + ssid);
                    String savedssid = mypref.getString("" + myspinner.getSelectedItemPosition(), "N/A");
                    // Called before the branch because it raises its own "already saved" toast.
                    // The extra toast below is therefore skipped when that one already showed.
                    boolean myssidinspinner = is_wifi_inspinner(ssid);
                    // Saves without asking if Wi-Fi is off or not associated, the preset's stored
                    // SSID already contains the current one, the name can't be read (Android
                    // reports "<unknown ssid>"), or the SSID is linked to any preset. Example:
                    // preset 1 stores nothing, so savedssid is "N/A", and "Office" is linked
                    // nowhere; none of the four cases holds, so the dialog opens.
                    if (!checkWifiOnAndConnected() || savedssid.contains(ssid) || ssid.contains("unknown") || myssidinspinner) {
                        if (!myssidinspinner) {
                            Toast.makeText(getApplicationContext(), "Login/Password saved to this preset.", Toast.LENGTH_LONG).show();
                        }
                        // savepreset raises its own toast and also records the position under
                        // "selected".
                        savepreset(myspinner.getSelectedItemPosition());
                    } else {
                        // Ask whether to link the connected Wifi to this preset
                        AlertDialog.Builder alertDialogBuilder = null;
                        // Material alert theme on Lollipop and later, the default dialog theme
                        // before.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialogBuilder = new AlertDialog.Builder(LoginSettingsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(LoginSettingsActivity.this);
                        }
                        alertDialogBuilder
                                .setTitle("Save Router's Wifi?")
                                .setMessage("Would you like to link and save this Router's Wifi (" + ssid + ") to the selected login/password preset?," +
                                        "\n\u2713 This mean when this wifi is detected we'll use the linked preset login/pass for autologin.\nYou can clear/unlink that later..")
                                .setPositiveButton("Yes Link it!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-reads the forward entries when Yes is tapped; on a
                                        // match it shows the same already-saved toast and writes
                                        // no link, but the credentials are still saved below.
                                        if (!is_wifi_inspinner(ssid)) {
                                            // Reverse entry: the SSID key maps to the selected
                                            // index, for example "Office" -> 1.
                                            mypref.edit().putInt(ssid, myspinner.getSelectedItemPosition()).apply();
                                            // Only the SSID-to-index entry is written for
                                            // one-character names. This matches the length check
                                            // in the spinner listener, which would not show such
                                            // a name anyway.
                                            if (ssid.length() > 1) {
                                                // The SSID this preset held until now no longer maps back to it.
                                                String oldssid = mypref.getString("" + myspinner.getSelectedItemPosition(), "");
                                                // Example: preset 1 held "Cafe" with "Cafe" -> 1, so
                                                // "Cafe" is removed before "1" is set to "Office".
                                                // If "Cafe" maps to another preset instead, that
                                                // mapping stays.
                                                if (mypref.getInt(oldssid, -1) == myspinner.getSelectedItemPosition()) mypref.edit().remove(oldssid).apply();
                                                mypref.edit().putString("" + myspinner.getSelectedItemPosition(), ssid).apply();
                                            }
                                        }
                                        // Credentials are saved whether or not a link was written.
                                        savepreset(myspinner.getSelectedItemPosition());
                                        wifiap_txt.setText("Router's Wifi " + ssid + " is Linked/saved to this preset");
                                        wifiap_txt.setTextColor(getResources().getColor(R.color.sky_blue));
                                        Toast.makeText(LoginSettingsActivity.this, "Login/Password and Wifi are linked and saved to this preset.", Toast.LENGTH_LONG).show();
                                    }

                                })
                                .setNegativeButton("Just save Login/Pass", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining keeps any earlier link and stores only login
                                        // and pass.
                                        savepreset(myspinner.getSelectedItemPosition());
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    }
                }
            }
        });

        relClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSID is read when Clear is tapped. It stands in for the preset's linked SSID
                // only when the preset stores none, as with a one-character name.
                final String ssid = findSSIDForWifiInfo();

                AlertDialog.Builder alertDialogBuilder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(LoginSettingsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(LoginSettingsActivity.this);
                }

                alertDialogBuilder
                        .setTitle("Clear Preset ?")
                        .setMessage("Are you sure you want to clear selected preset to default admin/admin and delete it's linked AutoLogin Wifi AP ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = mypref.edit();
                                // Read before the removals below, because the forward entry is one
                                // of the keys they delete.
                                String linked = mypref.getString("" + myspinner.getSelectedItemPosition(), ssid);
                                // The removals and the later puts share one editor; each apply
                                // commits whatever is pending on it at that point.
                                editor.remove("login" + myspinner.getSelectedItemPosition()).apply();
                                editor.remove("pass" + myspinner.getSelectedItemPosition()).apply();
                                editor.remove("" + myspinner.getSelectedItemPosition()).apply();
                                // The linked SSID's reverse entry is dropped only if it points at
                                // this preset. Links from other presets are left alone.
                                if (mypref.getInt(linked, -1) == myspinner.getSelectedItemPosition()) {
                                    mypref.edit().remove(linked).apply();
                                }
                                // Fields and stored keys are reset to admin/admin rather than
                                // emptied, the same value getpreset uses when a key is missing.
                                login.setText("admin");
                                pass.setText("admin");
                                editor.putString("login" + myspinner.getSelectedItemPosition(), "admin").apply();
                                editor.putString("pass" + myspinner.getSelectedItemPosition(), "admin").apply();
                                // A BadTokenException here is only printed; the preference changes
                                // above are already applied by then.
                                try {
                                    Toast.makeText(LoginSettingsActivity.this, "Done, login/Pass cleared to default 'admin/admin' ", Toast.LENGTH_SHORT).show();
                                    wifiap_txt.setText("No Wifi linked/saved to this Preset.");
                                    wifiap_txt.setTextColor(getResources().getColor(R.color.text_black));
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        });

        // Each flag defaults to true when absent, and its switch listener writes the checked state
        // back under the same key on every tap.
        switchAutoLogin.setChecked(mypref.getBoolean("autologin", true));
        switchAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchAutoLogin.isChecked()) {
                    mypref.edit().putBoolean("autologin", true).apply();
                } else {
                    mypref.edit().putBoolean("autologin", false).apply();
                }
            }
        });

        // The AutoLink switch is stored under the key "autoselect".
        switchAutoLink.setChecked(mypref.getBoolean("autoselect", true));
        switchAutoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchAutoLink.isChecked()) {
                    mypref.edit().putBoolean("autoselect", true).apply();
                } else {
                    mypref.edit().putBoolean("autoselect", false).apply();
                }
            }
        });

        switchAutoFill.setChecked(mypref.getBoolean("autofill", true));
        switchAutoFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchAutoFill.isChecked()) {
                    mypref.edit().putBoolean("autofill", true).apply();
                } else {
                    mypref.edit().putBoolean("autofill", false).apply();
                }
            }
        });
        // Initial label checks the reverse map with the SSID from get_wifissid_name and shows a
        // link only if the current network maps to the selected preset. When not connected the
        // lookup key is "" and the default -1 never matches a position. The spinner listener
        // rewrites this label from the forward entry whenever it reports a selection.
        if (mypref.getInt(get_wifissid_name(), -1) == myspinner.getSelectedItemPosition()) {
            wifiap_txt.setText("Router's Wifi " + get_wifissid_name() + " is Linked/saved to this preset");
        } else {
            wifiap_txt.setText("No Wifi linked/saved to this Preset.");
        }
    }

    /**
     * Positions 0 to 4 read their own "loginN"/"passN" keys, and any other position reads preset
     * 0's; each missing key reads as "admin".
     */
    public void getpreset(int pos) {
        switch (pos) {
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
     * Treats the network as connected in the CONNECTED or OBTAINING_IPADDR detailed states, so an
     * SSID is returned before an address is assigned. Otherwise, or when Wi-Fi is off or there is
     * no connection info, it returns "None".
     */
    public String findSSIDForWifiInfo() {
        String result = "None";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled())
            return result;
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
            if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                result = connectionInfo.getSSID();
        }

        return result;
    }

    /**
     * Compares all five forward entries by exact equality, unlike the contains test in Save, and
     * raises one toast per matching preset, so every caller also shows feedback. Example: "Office"
     * stored under "1" and "3" gives two toasts and returns true.
     */
    public boolean is_wifi_inspinner(String ssid) {
        boolean foundmatch = false;
        for (int z = 0; z < 5; z++) {
            String temp = mypref.getString("" + z, "");
            if (temp.equals(ssid)) {
                Toast.makeText(getApplicationContext(), "The current connected Router's Wifi " + ssid + " is already saved to Preset " + z + " !", Toast.LENGTH_LONG).show();
                foundmatch = true;
            }
        }
        return foundmatch;
    }

    /**
     * A network id of -1 means the adapter is on but not associated with a configured network.
     */
    public boolean checkWifiOnAndConnected() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            return wifiInfo.getNetworkId() != -1;
        } else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * Positions outside 0 to 4 write preset 0's keys, while "selected" still records pos as
     * passed.
     */
    public void savepreset(int pos) {
        switch (pos) {
            case 0:
                mypref.edit().putString("login0", login.getText().toString()).apply();
                mypref.edit().putString("pass0", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 1:
                mypref.edit().putString("login1", login.getText().toString()).apply();
                mypref.edit().putString("pass1", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 2:
                mypref.edit().putString("login2", login.getText().toString()).apply();
                mypref.edit().putString("pass2", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 3:
                mypref.edit().putString("login3", login.getText().toString()).apply();
                mypref.edit().putString("pass3", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            case 4:
                mypref.edit().putString("login4", login.getText().toString()).apply();
                mypref.edit().putString("pass4", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
            default:
                mypref.edit().putString("login0", login.getText().toString()).apply();
                mypref.edit().putString("pass0", pass.getText().toString()).apply();
                Toast.makeText(this, "AutoLogin Default Login/Password saved", Toast.LENGTH_LONG).show();
                break;
        }
        mypref.edit().putInt("selected", pos).apply();
    }

    /**
     * Unlike findSSIDForWifiInfo, this needs supplicant state COMPLETED and returns "" rather than
     * "None" otherwise; the "" result can't match a stored preset index in onCreate.
     */
    public String get_wifissid_name() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return wifiInfo.getSSID();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
         super.onBackPressed();
        finish();
    }
    // Options

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_consent:
                Intent j = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // CLEAR_TOP reuses an instance of the target already in this task, finishing the
                // activities above it.
                j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(j);
                return true;
            case R.id.privacy:
                Intent i = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.share:
                // Share and rate both need a network; without one a centered toast is shown and
                // the item still counts as handled.
                if (isOnline()) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Hi! I'm using a All Router Admin Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;
            case R.id.rate:
                if (isOnline()) {
                    Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    rate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rate);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.contact:
                // Opens a mail chooser; if no app can take it the exception is caught, nothing is
                // shown, and the item still counts as handled.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "support@developer.example"
                });
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
        }
        // Ids not listed above go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
