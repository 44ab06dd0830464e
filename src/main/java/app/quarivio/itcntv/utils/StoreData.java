/*
 * A lazily created singleton over one private SharedPreferences file. Every getInstance call
 * rebinds the static preferences field to that file through the application context, so all
 * getters and setters read and write the same store. The static getters getDeviceID and
 * getLogInStatus need getInstance to have run once in the process, because the field starts null.
 * Setters use apply: a later read in the same process sees the new value at once, while the disk
 * write happens in the background.
 */
package app.quarivio.itcntv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and login state, kept in one SharedPreferences file.
 */
public class StoreData {

    /**
     * These strings are the on-disk file and key names; renaming one leaves values saved under the
     * old name out of reach.
     */
    private static final String PREFS_NAME = "itcntv_store";
    private static final String DARK_MODE = "dark_mode";
    private static final String DEVICE_ID = "device_id";
    private static final String REMEMBER_EMAIL = "remember_email";
    private static final String REMEMBER_PASSWORD = "remember_password";
    private static final String LOG_IN_STATUS = "log_in_status";

    private static StoreData instance;
    private static SharedPreferences preferences;

    private StoreData() {
    }

    public static synchronized StoreData getInstance(Context context) {
        if (instance == null) {
            instance = new StoreData();
        }
        // Runs on every call, not just the first.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    public boolean getDarkMode() {
        // Defaults to false, so dark mode is off until the user turns it on.
        return preferences.getBoolean(DARK_MODE, false);
    }

    public void setDarkMode(boolean darkMode) {
        preferences.edit().putBoolean(DARK_MODE, darkMode).apply();
    }

    public static String getDeviceID() {
        // Null until setDeviceID has stored a value.
        return preferences.getString(DEVICE_ID, null);
    }

    public void setDeviceID(String deviceID) {
        preferences.edit().putString(DEVICE_ID, deviceID).apply();
    }

    public String getRememberEmail() {
        return preferences.getString(REMEMBER_EMAIL, null);
    }

    public void setRememberEmail(String email) {
        preferences.edit().putString(REMEMBER_EMAIL, email).apply();
    }

    public void setRememberPassword(String password) {
        preferences.edit().putString(REMEMBER_PASSWORD, password).apply();
    }

    public static boolean getLogInStatus() {
        // False until setLogInStatus(true) has been called.
        return preferences.getBoolean(LOG_IN_STATUS, false);
    }

    public void setLogInStatus(boolean logInStatus) {
        preferences.edit().putBoolean(LOG_IN_STATUS, logInStatus).apply();
    }
}
