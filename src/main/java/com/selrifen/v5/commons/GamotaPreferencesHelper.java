/*
 * Wraps one private SharedPreferences file, com_gamota_sdk, behind a lazily made shared instance;
 * init must give it a context before any getter or setter runs. saveConfig writes the server's
 * config key by key. The typed getters read some of those keys back, with defaults for when no
 * config has arrived: "off" for tracking switches, empty text for links and false for flags. The
 * setters keep state the SDK owns: the badge flag, the unique-login flag, the cached user id and
 * the device id.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's plain settings: the config the server sends, the device id and the login flags.
 */
public class GamotaPreferencesHelper {

    private static GamotaPreferencesHelper defaultInstance;
    /**
     * Null until init; each init rebinds it to the given context.
     */
    private SharedPreferences preferences;

    public static synchronized GamotaPreferencesHelper getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new GamotaPreferencesHelper();
        }
        return defaultInstance;
    }

    public GamotaPreferencesHelper init(Context context) {
        preferences = context.getSharedPreferences("com_gamota_sdk", Context.MODE_PRIVATE);
        return this;
    }

    /**
     * Keeps each value of the SDK config under its own key: booleans as booleans, the rest as text.
     */
    public void saveConfig(JSONObject config) {
        SharedPreferences.Editor editor = preferences.edit();
        // Adds or overwrites only the keys present and removes none, so a key missing from a newer
        // config keeps its old value.
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.opt(key);
            // Booleans must stay booleans: getBoolean on a key stored as a string throws
            // ClassCastException.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // Everything else is stored as text: {"news_link":"x","limit":20} stores "x" and
                // "20", nested objects and arrays become their JSON text, and a JSON null becomes
                // "null".
                editor.putString(key, String.valueOf(value));
            }
        }
        // apply writes to disk in the background, but the new values are readable through this
        // SharedPreferences at once.
        editor.apply();
    }

    /**
     * Stays "off" until a saved config contains tracking_firebase.
     */
    public String getTrackingFirebase() {
        return preferences.getString("tracking_firebase", "off");
    }

    public String getTrackingLogServer() {
        return preferences.getString("tracking_log_server", "off");
    }

    public String getSDKLogo() {
        return preferences.getString("sdk_logo", "");
    }

    public String getProfileUrl() {
        return preferences.getString("profile_url", "");
    }

    public String getFloatButtonICLink() {
        return preferences.getString("invite_code_link", "");
    }

    public String getNewsLink() {
        return preferences.getString("news_link", "");
    }

    public String getEventLink() {
        return preferences.getString("event_link", "");
    }

    public String getSupportLink() {
        return preferences.getString("support_link", "");
    }

    /**
     * Read with getBoolean, so the config must send the float_button_* keys as JSON booleans to be
     * readable here.
     */
    public boolean getFloatButtonInboxStatus() {
        return preferences.getBoolean("float_button_inbox", false);
    }

    public boolean getFloatButtonNewsStatus() {
        return preferences.getBoolean("float_button_news", false);
    }

    public boolean getFloatButtonEventStatus() {
        return preferences.getBoolean("float_button_event", false);
    }

    public boolean getFloatButtonInviteCodeStatus() {
        return preferences.getBoolean("float_button_invite_code", false);
    }

    public boolean getFloatButtonSupportStatus() {
        return preferences.getBoolean("float_button_support", false);
    }

    public boolean isShowBadge() {
        return preferences.getBoolean("show_badge", false);
    }

    public void setShowBadge(boolean showBadge) {
        preferences.edit().putBoolean("show_badge", showBadge).apply();
    }

    public boolean getIsLoginSuccessUnique() {
        return preferences.getBoolean("login_success_unique", false);
    }

    public void setLoginSuccessUnique(boolean loginSuccessUnique) {
        preferences.edit().putBoolean("login_success_unique", loginSuccessUnique).apply();
    }

    public String getCacheLoginSessionUserID() {
        return preferences.getString("cache_login_session_user_id", "");
    }

    /**
     * Overwritten on each login success.
     */
    public void setCacheLoginSessionUserID(String userId) {
        preferences.edit().putString("cache_login_session_user_id", userId).apply();
    }

    public String getGMODeviceId() {
        return preferences.getString("gmo_device_id", "");
    }

    /**
     * Written on first use by Util.getGMODeviceId.
     */
    public void setGMODeviceId(String deviceId) {
        preferences.edit().putString("gmo_device_id", deviceId).apply();
    }
}
