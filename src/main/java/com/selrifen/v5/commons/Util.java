/*
 * Static helpers that build the encrypted preferences holding the session, and that create and
 * keep a random device id. They also turn the stored session into a GMOUserLoginResult and save a
 * server login reply as that session, alongside network, resource, density and locale lookups.
 * createLoginResult and saveUserInfoLoginSuccess share one set of keys (loginType, userId,
 * userName, email, accessToken, verifyToken), so a key renamed in one must be renamed in the
 * other.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * The preferences that hold the session and the role; Tracking builds the same ones.
     */
    public static EncryptedPreferences getEncryptedPreferences(Context context) {
        // Builds a new wrapper on each call; values written through one read back through another
        // only because both use this same password.
        return new EncryptedPreferences.Builder(context)
                .withEncryptionPassword("CHANGE_ME_ENCRYPTION_PASSWORD")
                .build();
    }

    /**
     * A random id made on first use and kept from then on.
     */
    public static String getGMODeviceId(GamotaPreferencesHelper preference) {
        String deviceId = preference.getGMODeviceId();
        // An empty string means no id has been saved yet; once one is saved, every later call
        // returns it.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            preference.setGMODeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * The context is not used; any key never stored comes back as an empty string.
     */
    public static GMOUserLoginResult createLoginResult(Context context, EncryptedPreferences encryptedPreferences) {
        return new GMOUserLoginResult(encryptedPreferences.getString("userId", ""),
                encryptedPreferences.getString("verifyToken", ""),
                encryptedPreferences.getString("accessToken", ""),
                encryptedPreferences.getString("userName", ""),
                encryptedPreferences.getString("loginType", ""),
                encryptedPreferences.getString("email", ""));
    }

    /**
     * Stores the user the server answered with as the session, with isLogin true.
     */
    public static void saveUserInfoLoginSuccess(EncryptedPreferences encryptedPreferences, String loginType, JSONObject result, Context context) throws JSONException {
        // getString throws JSONException when user_id, username or access_token is missing, and
        // this happens while the chain is built, so nothing is applied. email and verify_token
        // default to empty text.
        encryptedPreferences.edit()
                .putBoolean("isLogin", true)
                .putString("loginType", loginType)
                .putString("userId", result.getString("user_id"))
                .putString("userName", result.getString("username"))
                .putString("email", result.optString("email"))
                .putString("accessToken", result.getString("access_token"))
                .putString("verifyToken", result.optString("verify_token"))
                .apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getStringFromResource(Context context, int id) {
        return context.getString(id);
    }

    public static int convertDPToPixels(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDeviceLanguage() {
        // Only the language code of the default locale, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }
}
