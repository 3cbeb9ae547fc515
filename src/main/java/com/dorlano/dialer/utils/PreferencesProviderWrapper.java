/*
 * Reads and writes the app's default shared preferences. From connectivity and two boolean
 * settings, it decides whether incoming calls may use the current network.
 */
package com.dorlano.dialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The app's settings, kept in its default shared preferences.
 */
@SuppressWarnings("deprecation")
public class PreferencesProviderWrapper {
    private final Context context;
    private final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPreferenceStringValue(String key) {
        // Null when the key is absent.
        return prefs.getString(key, null);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        // commit writes synchronously before returning.
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * True when the active network is connected and its type ("WIFI" or "MOBILE") takes incoming
     * calls.
     */
    public boolean isValidConnectionForIncoming() {
        // Needs the stored context for the connectivity service; a missing or unconnected active
        // network gives false.
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        int type = netInfo.getType();
        // Example with defaults: Wi-Fi maps to "WIFI", which is listed, so true; mobile maps to
        // "MOBILE", not listed, so false; any other type maps to "", which is never listed.
        return getAllIncomingNetworks().contains(type == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "");
    }

    public ArrayList<String> getAllIncomingNetworks() {
        ArrayList<String> networks = new ArrayList<String>();
        // Defaults: Wi-Fi on, mobile off.
        if (prefs.getBoolean("use_wifi_in", true)) {
            networks.add("WIFI");
        }
        if (prefs.getBoolean("use_mobile_in", false)) {
            networks.add("MOBILE");
        }
        return networks;
    }
}
