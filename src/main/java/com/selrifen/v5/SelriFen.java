/*
 * Keeps one shared SDK instance that the game configures with its activity and callback. The other
 * calls read and write the encrypted session preferences, start SDKActivity on a chosen screen, or
 * launch a store purchase. The session is the isLogin flag in those preferences:
 * Util.saveUserInfoLoginSuccess sets it, and logout clears it. Screens reach back through EventBus
 * tags handled by the private @Subscriber methods, which forward to the game callback and to
 * tracking. setKeepLoginSession and setAutoShowLoginDialog only take effect if called before
 * configure, which is where both flags are read.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.SDKActivity;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The SDK's entry point: configure() once with the game's activity and callback, then the calls
 * the game makes. Screens report back through the EventBus.
 */
public class SelriFen {

    /**
     * Event name to Adjust token, from the SDK config.
     */
    public static JSONObject adjustConfigObj;
    /**
     * Created lazily by getInstance, one per process.
     */
    private static SelriFen defaultInstance;

    /**
     * activity, callback and both preference stores stay null until configure sets them, so
     * configure must run before any other instance call.
     */
    private Activity activity;
    private GMOSDKCallback callback;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Read only in configure: when false, a stored login is cleared before the session check, so
     * each launch starts logged out.
     */
    private boolean isKeepLoginSession;
    /**
     * When true and no session survives configure, the login screen opens without the game asking.
     */
    private boolean isAutoShowLoginDialog;
    /**
     * Made by the first setSDKButtonVisibility; configure resets it so a new activity gets its own
     * button.
     */
    private View sdkButton;

    public static synchronized SelriFen getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new SelriFen();
        }
        return defaultInstance;
    }

    /**
     * Sets the SDK up over the game's activity, fetches the SDK config and tracks "app_open" once it
     * has arrived. A kept session is reported at once; a stored one that is not kept ends here, and
     * with no session the login view opens when auto-show is on.
     */
    public void configure(Activity activity, GMOSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        sdkButton = null;
        Tracking.getInstance().init(activity);
        encryptedPreferences = Util.getEncryptedPreferences(activity);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(activity);
        // register skips an object already registered, so calling configure again does not double
        // deliveries.
        EventBus.getDefault().register(this);
        // The config request is asynchronous; the session checks below run before its answer
        // arrives.
        NetworkOperator.getInstance().init(activity).getConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = JsonUtil.getResponseData(response);
                // Only a reply with error_code 0 and a data field is saved; any other reply keeps
                // the config stored earlier, and app_open is tracked either way.
                if (json != null && json.optInt("error_code", -1) == 0 && json.has("data")) {
                    JSONObject config = json.optJSONObject("data");
                    preferenceHelper.saveConfig(config);
                    adjustConfigObj = config.optJSONObject("adjust_config");
                }
                Tracking.getInstance().trackEvent("app_open");
            }

            @Override
            public void onFailure(Throwable t) {
                Tracking.getInstance().trackEvent("app_open");
            }
        });
        // Clearing isLogin before isUserLoggedIn is checked is what ends a stored session that
        // should not be kept.
        if (!isKeepLoginSession) {
            encryptedPreferences.edit().putBoolean("isLogin", false).apply();
        }
        // With a session, the game hears onUserLoginSuccess at once and no screen opens.
        if (isUserLoggedIn()) {
            callback.onUserLoginSuccess(getUserInfo());
        } else if (isAutoShowLoginDialog) {
            showLoginView();
        }
    }

    public void setKeepLoginSession(boolean isKeepLoginSession) {
        this.isKeepLoginSession = isKeepLoginSession;
    }

    public void setAutoShowLoginDialog(boolean isAutoShowLoginDialog) {
        this.isAutoShowLoginDialog = isAutoShowLoginDialog;
    }

    /**
     * A floating button over the game that opens the user center.
     */
    public void setSDKButtonVisibility(boolean isVisible) {
        // Only the first call builds and adds the button; later calls just toggle it, and GONE
        // removes it from layout rather than leaving a blank space.
        if (sdkButton == null) {
            Button button = new Button(activity);
            button.setText(R.string.com_gamota_sdk_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserInfoView();
                }
            });
            // START with CENTER_VERTICAL places the button midway down the leading edge of the
            // game's content.
            activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            sdkButton = button;
        }
        sdkButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call overwrites the previous role in the encrypted preferences; nothing here sends it
     * to the server.
     */
    public void setRoleWithRoleName(String roleName, String roleId, String serverName, String serverId) {
        encryptedPreferences.edit()
                .putString("roleName", roleName)
                .putString("roleId", roleId)
                .putString("serverName", serverName)
                .putString("serverId", serverId)
                .apply();
    }

    public boolean isUserLoggedIn() {
        return encryptedPreferences.getBoolean("isLogin", false);
    }

    /**
     * The stored session, or null when no one is logged in.
     */
    public GMOUserLoginResult getUserInfo() {
        // Rebuilt from the preferences on every call, so any field never stored comes back as an
        // empty string.
        return isUserLoggedIn() ? Util.createLoginResult(activity, encryptedPreferences) : null;
    }

    /**
     * Clears only isLogin: the user id and tokens stay stored, and the game is told "success" with
     * no server call.
     */
    public void logout() {
        encryptedPreferences.edit().putBoolean("isLogin", false).apply();
        callback.onUserLogout("success");
    }

    /**
     * Logging out first means the game sees onUserLogout before the login screen appears.
     */
    public void switchAccount() {
        logout();
        showLoginView();
    }

    public void showLoginView() {
        showScreen(SDKActivity.SCREEN_LOGIN);
    }

    public void showRegisterView() {
        showScreen(SDKActivity.SCREEN_REGISTER);
    }

    public void showUserInfoView() {
        // Falls back to the login screen when no one is logged in, so the user centre never opens
        // without a session.
        showScreen(isUserLoggedIn() ? SDKActivity.SCREEN_USER : SDKActivity.SCREEN_LOGIN);
    }

    /**
     * Links a quick-play account to a username and password; with no login, the login view opens.
     */
    public void showAccountLinkView() {
        showScreen(isUserLoggedIn() ? SDKActivity.SCREEN_ACCOUNT_LINK : SDKActivity.SCREEN_LOGIN);
    }

    /**
     * Each call starts a fresh SDKActivity; the SCREEN extra tells it which view to show.
     */
    private void showScreen(String screen) {
        activity.startActivity(new Intent(activity, SDKActivity.class).putExtra(SDKActivity.SCREEN, screen));
    }

    /**
     * Buys the product in the store for the logged-in user, with the payment state the game gives.
     */
    public void makePaymentWithProductId(final String productId) {
        // Without a session, the login view opens, no purchase starts and the game gets no payment
        // callback.
        if (!isUserLoggedIn()) {
            showLoginView();
            return;
        }
        // The product id is passed as both arguments.
        Tracking.getInstance().trackPackageClick(productId, productId);
        // Fetched once and captured by the listener, so every success for this purchase carries
        // the state the game gave at launch.
        final String paymentState = callback.getPaymentState(productId);
        // A new BillingClient is built for each purchase. Its listener reports OK with a purchase
        // list as one success per purchase, and a user cancel as a closed payment view. Any other
        // code, including OK with a null list, is reported as a failure naming the product id.
        BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        callback.onPaymentSuccess(new GMOPaymentResult(purchase.getPackageName(), purchase.getSku(),
                                purchase.getPurchaseTime(), purchase.getPurchaseState()), paymentState);
                        Tracking.getInstance().trackPaymentSuccess(purchase.getSku(), purchase.getSku(), purchase.getOrderId());
                    }
                } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                    callback.onClosePaymentView();
                } else {
                    callback.onPaymentFailed(activity.getString(R.string.com_gamota_payment_failed), productId);
                }
            }
        }).build();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(productId).build());
    }

    public void trackCustomEvent(String eventName) {
        Tracking.getInstance().trackEvent(eventName);
    }

    public void trackCustomEvent(String eventName, String eventValue) {
        Tracking.getInstance().trackCustomEvent(eventName, eventValue);
    }

    /**
     * Delivered on whichever thread posts LoginSuccess. The user id is cached and the analytics
     * user properties are set before the game is told, then the login type is tracked.
     */
    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult info) {
        preferenceHelper.setCacheLoginSessionUserID(info.getUserId());
        Tracking.setUserProperty(FirebaseAnalytics.getInstance(activity), preferenceHelper);
        callback.onUserLoginSuccess(info);
        Tracking.getInstance().trackLoginSuccess(info.getLoginType());
    }

    /**
     * The posted value is ignored: any EventLogout post logs out and notifies the game.
     */
    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        logout();
    }

    /**
     * The posted value is ignored; the game is only told that the login view closed.
     */
    @Subscriber(tag = "CloseLoginView")
    private void onCloseLoginView(boolean isClosed) {
        callback.onCloseLoginView();
    }

    /**
     * Only notifies the game; the linked account's info is neither stored nor passed on.
     */
    @Subscriber(tag = "AccountLinkSuccess")
    private void onAccountLinkSuccess(GMOUserLoginResult info) {
        callback.onAccountLinkSuccess();
    }
}
