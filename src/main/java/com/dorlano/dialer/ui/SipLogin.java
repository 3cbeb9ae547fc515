/*
 * Login screen that checks an account against a server and then opens either the setup wizard or
 * the dialpad. onCreate merges stored preferences with extras from Welcome ("server", "type",
 * "pin"), and sends the user back to Welcome when no server or pin is known. The login button runs
 * the Login task in the background, and onPostExecute then picks the next screen from the
 * isfromwelcome flag and from the stored prefid, prefpass and prefsrvr values. The pref editor is
 * shared by every step that commits values. The exit menu item broadcasts an unregister action
 * instead of showing a dialog.
 */
package com.dorlano.dialer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlano.dialer.R;
import com.dorlano.dialer.utils.PreferencesProviderWrapper;
import com.dorlano.dialer.wizards.BasePrefsWizard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

/**
 * Login screen that checks the account and then opens the wizard or the dialpad.
 * @category UI
 *
 */

@SuppressWarnings("deprecation")
public class SipLogin extends Activity implements View.OnClickListener {
    private PreferencesProviderWrapper prefProviderWrapper;

    /** Menu item to quit. **/
    private static final int MENU_EXIT = 1;
    /**
     * True when the launching intent carries a "server" extra. It decides both which values
     * replace the stored ones and whether a successful login opens the wizard or the dialpad.
     */
    private boolean isfromwelcome;
    private TextView demoHdr, demoUrl, srvrtv, porttv;
    private EditText id, pass, phone, srvr, port;
    private Button login, back;
    private CheckBox rem, restore;
    private ProgressBar pb;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Read once in onCreate; onPostExecute compares prefid, prefpass and prefsrvr with the form to
     * decide whether the dialpad opens.
     */
    private String prefpass, prefid, prefsrvr, prefApi, prefPhone, apifrom1;
    LayoutInflater factory;
    String appType = "pro";
    /**
     * Sent in the login query and passed on to the wizard.
     */
    String pin = "";
    String accType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isfromwelcome = intent.hasExtra("server");
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();
        prefApi = prefProviderWrapper.getPreferenceStringValue("api");
        prefid = prefProviderWrapper.getPreferenceStringValue("username");
        prefpass = prefProviderWrapper.getPreferenceStringValue("password");
        prefsrvr = prefProviderWrapper.getPreferenceStringValue("server");
        prefPhone = prefProviderWrapper.getPreferenceStringValue("phone");
        pin = prefProviderWrapper.getPreferenceStringValue("opcod");
        accType = pref.getString("acccount_type", null);
        // A stored value with a port keeps only the host, e.g. "host:5060" becomes "host", so it
        // can be compared with the hidden server field.
        if (prefsrvr != null && !prefsrvr.equals("")) {
            prefsrvr = prefsrvr.split(":")[0];
        }
        // Extras from Welcome replace the stored server, type and pin. Pin and type are committed
        // at once, so they persist even if the login never succeeds.
        if (isfromwelcome) {
            prefsrvr = intent.getStringExtra("server");
            accType = intent.getStringExtra("type");
            editor.putString("pin", intent.getStringExtra("pin"));
            editor.putString("acccount_type", intent.getStringExtra("type"));
            editor.commit();
            pin = intent.getStringExtra("pin");
        }
        // Without a server or a pin there is nothing to log in against, unless the values just
        // arrived from Welcome.
        if (((prefsrvr == null || prefsrvr.equals("")) || (pin == null || pin.equals(""))) && !isfromwelcome) {
            goWelcome();
            finish();
        }
        setContentView(R.layout.siplogin);
        pass = (EditText) findViewById(R.id.passet);
        srvr = (EditText) findViewById(R.id.srvret);
        phone = (EditText) findViewById(R.id.phoneet);
        port = (EditText) findViewById(R.id.portet);
        pb = (ProgressBar) findViewById(R.id.pb);
        rem = (CheckBox) findViewById(R.id.remcb);
        restore = (CheckBox) findViewById(R.id.actype);
        id = (EditText) findViewById(R.id.idet);
        login = (Button) findViewById(R.id.login);
        srvrtv = (TextView) findViewById(R.id.srvrtv);
        // Server and port widgets stay hidden, but the server field still gets the stored host for
        // the match in onPostExecute.
        srvrtv.setVisibility(View.GONE);
        porttv = (TextView) findViewById(R.id.porttv);
        porttv.setVisibility(View.GONE);
        demoHdr = (TextView) findViewById(R.id.demoHeader);
        demoUrl = (TextView) findViewById(R.id.demourl);
        back = (Button) findViewById(R.id.back);
        pb.setVisibility(View.GONE);
        restore.setText("Change API");
        restore.setChecked(false);
        back.setVisibility(View.GONE);
        demoHdr.setText("000SIPDialer");
        demoUrl.setVisibility(View.GONE);
        restore.setVisibility(View.GONE);
        srvr.setVisibility(View.GONE);
        port.setVisibility(View.GONE);
        back.setOnClickListener(this);
        // The remember flag is committed on every toggle, whether or not a login follows.
        rem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("rem", true);
                } else {
                    editor.putBoolean("rem", false);
                }
                editor.commit();
            }
        });
        boolean rempref = pref.getBoolean("rem", false);
        // Defaults for when no server is stored: an empty host and port "5060".
        String[] serverpart = {"", "5060"};
        if (prefsrvr != null && !prefsrvr.equals("")) {
            serverpart = prefsrvr.split(":");
        }
        // Fields are prefilled only for a returning user who chose to be remembered; a launch from
        // Welcome starts with empty fields. The hidden server field always holds the stored host.
        if (rempref && !isfromwelcome) {
            id.setText(prefid);
            pass.setText(prefpass);
            phone.setText(prefPhone);
            // The host was already stripped of its port, so split(":") gives one element and
            // serverpart[1] throws. The catch leaves the port field empty after the host has been
            // set.
            try {
                srvr.setText(serverpart[0]);
                prefsrvr = serverpart[0];
                port.setText(serverpart[1]);
            }
            catch (ArrayIndexOutOfBoundsException ae) {

            }
            rem.setChecked(true);
        }
        else {
            srvr.setText(serverpart[0]);
            rem.setChecked(false);
        }
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A login starts only when a network is active or connecting; otherwise an alert
                // is shown and nothing is sent.
                if (isOnline()) {
                    new Login().execute("");
                }
                else {
                    CustomAlertDialog.showAlert(SipLogin.this, null, null, "No network Found", "Please check your internet connection.", false, "", true, "", true, null);
                }
            }

        });
    }

    /**
     * Locks the inputs while a request runs, so the fields read in onPostExecute still hold what
     * was sent.
     */
    private void toggleEnable(boolean value) {
        login.setEnabled(value);
        id.setEnabled(value);
        pass.setEnabled(value);
        rem.setEnabled(value);
        phone.setEnabled(value);
    }

    /**
     * True only for an active network that is connected or connecting; false when there is no
     * active network.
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
     * Runs the login off the UI thread. The result map is read through its "bal" key, and "--.--"
     * marks a failure.
     */
    private class Login extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
            toggleEnable(false);
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg0) {
            HashMap<String, String> hm = new HashMap<String, String>();
            try {
                // The URL is R.string.serverurl_c plus the pin and Credit=1, e.g. pin "1234" gives
                // "?pin=1234&Credit=1". The id, password and phone are trimmed, just as in the
                // comparisons in onPostExecute.
                hm.putAll(Balance.getLogin(SipLogin.this, id.getText().toString().trim(), pass.getText().toString().trim(), getResources().getString(R.string.serverurl_c) + "?pin=" + pin + "&Credit=1", phone.getText().toString().trim()));
            }
            catch (ParseException e) {
                hm.put("bal", "--.--");
            }
            catch (UnsupportedEncodingException e) {
                hm.put("bal", "--.--");
            }
            catch (ClientProtocolException e) {
                hm.put("bal", "--.--");
            }
            catch (IOException e) {
                hm.put("bal", "--.--");
            }
            catch (Exception e) {
                hm.put("bal", "--.--");

            }
            return hm;
        }

        protected void onPostExecute(HashMap<String, String> result) {

            if (result != null) {
                // Success needs a non-empty id and password and a balance other than "--.--".
                // Otherwise the alert shows the "bal" text as its message.
                if (!pass.getText().toString().trim().equals("") && !id.getText().toString().trim().equals("") && result.get("bal") != null && !result.get("bal").equals("--.--")) {
                    // A returning user (stored id, password and server all non-empty, not from
                    // Welcome) reaches the dialpad only when the trimmed form matches all three
                    // stored values. On a mismatch no screen opens and the form is simply
                    // re-enabled below.
                    if (prefid != null && prefpass != null && prefsrvr != null && !prefid.equals("") && !prefpass.equals("") && !prefsrvr.equals("") && !isfromwelcome) {
                        if (prefid.equals(id.getText().toString().trim()) && prefpass.equals(pass.getText().toString().trim()) && prefsrvr.equals(srvr.getText().toString().trim())) {
                            goToDialpad(result);
                        }
                    }
                    else if (isfromwelcome) {
                        // Coming from Welcome, the entered credentials go to the wizard.
                        goToSetting(result);
                    }
                }
                else {
                    CustomAlertDialog.showAlert(SipLogin.this, null, null, "Authentication failed", result.get("bal"), false, "", true, "Try Again", true, null);
                    pb.setVisibility(View.GONE);
                }
            }
            else {
                CustomAlertDialog.showAlert(SipLogin.this, null, null, "Error", "Null Recieved from server", false, "", true, "Ok", true, null);
            }
            // Runs on every outcome, including after a navigation that has already called finish.
            pb.setVisibility(View.GONE);
            toggleEnable(true);
            super.onPostExecute(result);
        }
    }

    private void goToSetting(HashMap<String, String> result) {
        Intent wizard = new Intent();
        wizard.setClass(this, BasePrefsWizard.class);
        // Account type "C" selects the EXPERT wizard; any other type selects BASIC.
        if (accType.equals("C")) {
            wizard.putExtra("wizard", "EXPERT");
        }
        else {
            wizard.putExtra("wizard", "BASIC");

        }
        // The balance is stored trimmed with a prefix, e.g. " 12.50 " becomes "Credit : 12.50".
        editor.putString("acccount_bal", "Credit : " + result.get("bal").trim());
        editor.commit();
        wizard.putExtra("id", 1L);
        wizard.putExtra("usrid", id.getText().toString().trim());
        wizard.putExtra("pass", pass.getText().toString().trim());
        wizard.putExtra("opcod", pin);
        // The host comes from prefsrvr, which holds the Welcome server extra here, and the port is
        // fixed at "5060".
        wizard.putExtra("server", prefsrvr);
        wizard.putExtra("phone", phone.getText().toString().trim());
        wizard.putExtra("port", "5060");
        wizard.putExtra("api", "wtwer");
        wizard.putExtra("fl", true);
        startActivity(wizard);
        finish();
    }

    private void goToDialpad(HashMap<String, String> result) {
        Intent dialpad = new Intent(SipLogin.this, SipHome.class);
        // Stores the balance in the same format as goToSetting before SipHome opens.
        editor.putString("acccount_bal", "Credit : " + result.get("bal").trim());
        editor.commit();
        startActivity(dialpad);
        finish();
    }

    private void goWelcome() {
        Intent intent = new Intent(this, Welcome.class);
        startActivity(intent);
        finish();

    }

    /**
     * Listener for the back button, which stays hidden; clicks do nothing.
     */
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Hides menu group 1 and leaves the other items, such as exit.
        menu.setGroupVisible(1, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.exit:
                showDialog(MENU_EXIT);
                break;
            default:
                break;
        }
        // Returns true for every item, including unhandled ones.
        return true;
    }

    /**
     * Broadcasts the unregister action with SipHome named as the outgoing activity; finishes only
     * when andExit is true.
     */
    private void disconnect(boolean andExit) {
        Intent intent = new Intent("com.dorlano.dialer.service.ACTION_OUTGOING_UNREGISTER");
        intent.putExtra("outgoing_activity", new ComponentName(this, SipHome.class));
        sendBroadcast(intent);
        if (andExit) finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case (MENU_EXIT): {
                // The exit runs right here, and null is returned, so no dialog ever shows. With a
                // valid incoming connection, "has_been_quit" is set first. Otherwise a toast lists
                // the incoming networks.
                if (prefProviderWrapper.isValidConnectionForIncoming()) {
                    prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
                    disconnect(true);

                }
                else {

                    ArrayList<String> networks = prefProviderWrapper.getAllIncomingNetworks();
                    if (networks.size() > 0) {
                        // The networks are joined with ", ", e.g. two entries "a" and "b" give "a,
                        // b" in the message.
                        String connection_msg = getString(R.string.disconnect_and_will_restart, TextUtils.join(", ", networks));
                        Toast.makeText(this, connection_msg, Toast.LENGTH_LONG).show();
                    }
                    disconnect(true);
                }
                break;
            }

        }
        return null;
    }
}
