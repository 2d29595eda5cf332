/*
 * Collects analytics events and sends each one to up to three destinations: Adjust, Firebase
 * Analytics and the GMOLogSDK log server. A lazily created singleton must receive a Context
 * through init before any instance method runs, because those methods read the context, encrypted
 * store and preferences helper that init sets. Most public track methods start from the Bundle
 * built by getEventValueGeneral, add event-specific keys, and hand it to doTrackEvent, which
 * checks each destination's switch. trackLevel bypasses doTrackEvent and logs to Firebase and
 * Adjust directly.
 */
package com.selrifen.v5.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.DebugMode;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.NetworkOperator;
import com.gmolog.sdk.GMOLogSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracking {

    public static String TAG = "Tracking";
    private Context context;
    private static Tracking defaultInstance;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    private NetworkOperator networkOperator;

    /**
     * Creates the shared instance on first call and checks again inside the class lock, so two
     * threads that both pass the first null check still get one instance. The instance has no
     * context until init runs.
     */
    public static Tracking getInstance() {
        if (Tracking.defaultInstance == null) {
            synchronized (Tracking.class) {
                if (defaultInstance == null) {
                    defaultInstance = new Tracking();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Must be called before any instance track method, because it stores the context and the
     * encrypted store that login and role fields are read from. It returns this so a call can be
     * chained off getInstance(), and calling it again replaces all four fields.
     */
    public Tracking init(Context context) {
        // Shared Preference
        encryptedPreferences = new EncryptedPreferences.Builder(context)
                .withEncryptionPassword("CHANGE_ME_ENCRYPTION_PASSWORD")
                .build();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        networkOperator = NetworkOperator.getInstance().init(context);
        this.context = context;
        return this;
    }


    public void trackEvent(String event) {
        // Sends only the general fields: device id, plus user and role fields when they are
        // stored.
        doTrackEvent(event, getEventValueGeneral(context, encryptedPreferences));
    }

    // Custom event; eventValue is a JSON object whose fields are added as parameters
    public void trackCustomEvent(String event, String eventValue) {
        doTrackEvent(event, getEventValueCustom(context, encryptedPreferences, eventValue));
    }

    /**
     * Each top-level key of eventValue is added as a string, so {"stage":"boss"} adds stage="boss"
     * next to the general fields. Any custom key equal to a general key, such as user_id,
     * overwrites the general value. Malformed JSON is caught, and the bundle comes back with only
     * the general fields.
     */
    public static Bundle getEventValueCustom(Context activity, EncryptedPreferences encryptedPreferences, String eventValue) {
        Bundle bundle = getEventValueGeneral(activity, encryptedPreferences);
        // On Android an empty object {} makes names() return null, and the NullPointerException
        // that follows is caught by the handler below.
        try {
            if (eventValue != null && !eventValue.isEmpty()) {
                JSONObject jsn = new JSONObject(eventValue);
                JSONArray names = jsn.names();
                if (names.length() > 0) {
                    for (int i = 0; i < names.length(); i++) {
                        String name = names.getString(i);
                        String value = jsn.getString(name);
                        bundle.putString(name, value);
                    }
                }
            }
        } catch (NullPointerException | JSONException ex) {
            ex.printStackTrace();
        }

        return bundle;
    }


    // Popup
    public void trackEventPopup(String event, String popupId) {
        try {
            // Nothing is sent at all when popupId is null or empty.
            if (popupId != null && !popupId.isEmpty()) {
                Log.e("popupId", popupId);
                Bundle bundle = getEventValueGeneral(context, encryptedPreferences);
                bundle.putString("popup_id", popupId);
                doTrackEvent(event, bundle);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each destination is checked on its own, so a missing Adjust token does not stop the Firebase
     * or log server sends. Firebase and the log server are sent only when their stored switch
     * reads "on".
     */
    private void doTrackEvent(String eventName,Bundle bundle) {
        // Debug
        DebugMode.run(context,"TrackEvent",eventName);
        // ADJUST
        if(SelriFen.adjustConfigObj != null)
            if(SelriFen.adjustConfigObj.has(eventName)) {
                try {
                    // SelriFen.adjustConfigObj maps an event name to its Adjust token, and events
                    // without an entry never reach Adjust. A JSONException is caught here, so the
                    // later destinations still run.
                    AdjustEvent adjustEvent = createAdjustEvent(bundle, SelriFen.adjustConfigObj.getString(eventName));
                    Adjust.trackEvent(adjustEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // FIREBASE
        if(preferenceHelper.getTrackingFirebase().equals("on"))
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        // LOG SERVER
        if(preferenceHelper.getTrackingLogServer().equals("on"))
            if(!eventName.equals("app_open")) {
                // Bundle values keep their own types in the map, and the JSONObject is used only
                // to turn them into a string for GMOLogSDK.
                JSONObject json = new JSONObject(createGMOLogEvent(bundle));
                GMOLogSDK.getInstance().logEvent(eventName, json.toString());
            }
    }

    /**
     *  Login Event
     */
    public void trackLoginSuccess(String provide) {
        // login_success, and login_success_unique when applicable, are always sent first. A
        // provider event follows only when provide exactly matches one of the four names, so any
        // other value sends none.
        Log.e(TAG,"trackLoginSuccess");
        trackLoginComplete();

        if(provide.equals("login_normal"))
            trackEvent("login_normal");

        if(provide.equals("login_quick"))
            trackEvent("login_quick");

        if(provide.equals("login_facebook"))
            trackEvent("login_facebook");

        if(provide.equals("login_google"))
            trackEvent("login_google");

    }
    /**
     * The persisted flag makes login_success_unique go out once per stored preference set. It is
     * set only after the event has been sent.
     */
    private void trackLoginComplete() {
        trackEvent("login_success");
        // track first login
        boolean isLoginSuccessUnique = GamotaPreferencesHelper.getInstance().init(context).getIsLoginSuccessUnique();
        if (!isLoginSuccessUnique) {
            Log.e("LOGIN_SUCCESS_UNIQUE", "true");
            trackEvent("login_success_unique");
            GamotaPreferencesHelper.getInstance().init(context).setLoginSuccessUnique(true);
        }

    }

    //level
    public void trackLevel(int level) {
        // These Firebase calls ignore the Firebase switch checked in doTrackEvent. For level 5,
        // both level_up_5 and level_up are logged, each with level="5".
        Log.e(TAG,"trackLevel");
        // paramsRole always carries role and server keys, filled with "00000" when nothing is
        // stored.
        Bundle params = paramsRole(context, encryptedPreferences);
        params.putString("level", String.valueOf(level));
        String event = "level_up_" + level;
        Log.e(TAG,"trackLevel1"+event);

        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        FirebaseAnalytics.getInstance(context).logEvent("level_up", params);

        JSONObject parmeter = getParamsRole();
        try {
            parmeter.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(SelriFen.adjustConfigObj != null)
            if(SelriFen.adjustConfigObj.has("level_up"))
                try {
                    // When the user is not logged in, the bundle has no user_id key, so null is
                    // passed as the user id.
                    AdjustTracking.trackLevelUp(SelriFen.adjustConfigObj.getString("level_up"),String.valueOf(level),params.getString("user_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }

    /**
     * The same cached session user ID is used both as the Firebase user ID and as a user property.
     */
    public static void setUserProperty(FirebaseAnalytics firebaseAnalytics, GamotaPreferencesHelper preferenceHelper) {
        firebaseAnalytics.setUserProperty("setCustomerUserId", preferenceHelper.getCacheLoginSessionUserID());
        firebaseAnalytics.setUserId(preferenceHelper.getCacheLoginSessionUserID());
    }


    /**
     * This static method takes the FirebaseAnalytics instance from the caller, so it works without
     * init and ignores the Firebase switch.
     */
    public static void trackAPIError(FirebaseAnalytics firebaseAnalytics, String endpoint, int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        bundle.putInt("code", code);
        bundle.putString("message", message);

        firebaseAnalytics.logEvent("api_error_code", bundle);
    }

    /**
     * Reuses the key "code" for the HTTP status but logs it under a separate event name.
     */
    public static void trackAPIErrorHttp(FirebaseAnalytics firebaseAnalytics, String endpoint, int status) {
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endpoint);
        bundle.putInt("code", status);
        firebaseAnalytics.logEvent("api_error_http_status", bundle);
    }

    public void trackRetention(String event){
        // Sends the same bundle as trackEvent.
        doTrackEvent(event, getEventValueGeneral(context, encryptedPreferences));
    }

    public void trackPackageClick(String packageId, String packageName){
        // Passes a null transaction id, so no partner_transaction_id key is added.
        doTrackEvent("package_click", getEventValuePackage(context, encryptedPreferences, packageId ,packageName,null));
    }

    public void trackPaymentSuccess(String packageId, String packageName,String partnerTransactionId){
        // Unlike package_click, this event carries partner_transaction_id when it is non-null.
        doTrackEvent("payment_success", getEventValuePackage(context, encryptedPreferences,packageId ,packageName,partnerTransactionId));
    }

    public void trackVIPArchived(String vipLevel){
        Bundle bundle = getEventValueGeneral(context, encryptedPreferences);
        bundle.putString("vip_level",vipLevel);
        doTrackEvent("vip_archived", bundle);
    }

    /**
     * gmo_device_id is always present, while user_id and user_name are added only when isLogin is
     * true. "00000" is the default read for missing role data, so role and server keys are added
     * only when both roleId and roleName are stored. In that case serverName or serverId can still
     * come out as "00000".
     */
    public static Bundle getEventValueGeneral(Context activity, EncryptedPreferences encryptedPreferences) {
        Bundle bundle = new Bundle();
        GamotaPreferencesHelper preference = GamotaPreferencesHelper.getInstance().init(activity);
        String gmoDeviceId = Util.getGMODeviceId(preference);

        bundle.putString("gmo_device_id", gmoDeviceId);
        if (encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult gmoUserLoginResult = Util.createLoginResult(activity, encryptedPreferences);
            String userId = gmoUserLoginResult.getUserId();
            String userName = gmoUserLoginResult.getUserName();

            bundle.putString("user_id", userId);
            bundle.putString("user_name", userName);
        }

        if (!encryptedPreferences.getString("roleId", "00000").equals("00000") && !encryptedPreferences.getString("roleName", "00000").equals("00000")) {
            bundle.putString("role_id",  encryptedPreferences.getString("roleId", "00000"));
            bundle.putString("role_name", encryptedPreferences.getString("roleName", "00000"));
            bundle.putString("server_name",  encryptedPreferences.getString("serverName", "00000"));
            bundle.putString("server_id",  encryptedPreferences.getString("serverId", "00000"));
        }

        return bundle;
    }

    public static AdjustEvent createAdjustEvent(Bundle bundle, String eventToken) {
        // Every bundle entry becomes an Adjust partner parameter through toString, so an int of 3
        // is sent as "3". A null bundle gives an event with no parameters.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        if(bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                Log.d("AdjustEvent", "eventToken: "+eventToken+" Key: " + key + " Value: " + value.toString());
                adjustEvent.addPartnerParameter(key, value.toString());
            }
        }

        return adjustEvent;
    }

    public static ConcurrentHashMap createGMOLogEvent(Bundle bundle) {
        // Copies every bundle entry into a map with its original value type.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                params.put(key, value);
            }
        }

        return params;
    }

    /**
     * Builds on the general fields and adds package_id and package_name, even when they are null.
     */
    public static Bundle getEventValuePackage(Context activity,EncryptedPreferences encryptedPreferences, String packageId ,String packageName,String partnerTransactionId){
        Bundle bundle = getEventValueGeneral(activity,encryptedPreferences);
        bundle.putString("package_id",packageId);
        bundle.putString("package_name",packageName);

        if(partnerTransactionId != null)
            bundle.putString("partner_transaction_id",partnerTransactionId);

        return bundle;
    }


    /**
     * Unlike getEventValueGeneral, this always writes the four role and server keys, using "00000"
     * for any value that is not stored.
     */
    public static Bundle paramsRole(Context activity, EncryptedPreferences encryptedPreferences) {
        Bundle bundle = getEventValueGeneral(activity,encryptedPreferences);
        bundle.putString("role_id", encryptedPreferences.getString("roleId", "00000"));
        bundle.putString("role_name", encryptedPreferences.getString("roleName", "00000"));
        bundle.putString("server_name", encryptedPreferences.getString("serverName", "00000"));
        bundle.putString("server_id", encryptedPreferences.getString("serverId", "00000"));

        return bundle;
    }

    /**
     * JSON form of the device and login fields from getEventValueGeneral, without the role fields.
     * It reads from the encrypted store, so init must have run first.
     */
    public JSONObject getParams(){
        JSONObject params = new JSONObject();
        try {
            String gmoDeviceId = Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(context));
            params.put("gmo_device_id", gmoDeviceId);

            if (encryptedPreferences.getBoolean("isLogin", false)) {
                GMOUserLoginResult gmoUserLoginResult = Util.createLoginResult(context, encryptedPreferences);
                String userId = gmoUserLoginResult.getUserId();
                String userName = gmoUserLoginResult.getUserName();

                params.put("user_id", userId);
                params.put("user_name", userName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    public JSONObject getParamsRole(){
        // Adds the four role and server keys without any condition, using "00000" as the default
        // for each.
        JSONObject params = getParams();
        try {
            params.put("role_id", encryptedPreferences.getString("roleId", "00000"));
            params.put("role_name", encryptedPreferences.getString("roleName", "00000"));
            params.put("server_name", encryptedPreferences.getString("serverName", "00000"));
            params.put("server_id", encryptedPreferences.getString("serverId", "00000"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
