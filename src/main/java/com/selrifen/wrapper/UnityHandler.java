/*
 * Static entry points that let Unity drive the SelriFen SDK on Android. Calls that change SDK
 * settings or open SDK views post a Runnable to the UI thread of UnityPlayer.currentActivity, so
 * they return before the SDK acts. IsUserLoggedIn, GetUserInfo, LogEvent and SendStateToWrapper
 * instead run on the caller's thread. Init configures the SDK with a UnityReceiver, which carries
 * SDK events back to Unity. A payment state that Unity stores through SendStateToWrapper sits in
 * the singleton until UnityReceiver.getPaymentState hands it to the SDK.
 */
package com.selrifen.wrapper;

import android.util.Log;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.unity3d.player.UnityPlayer;

public class UnityHandler {

    private static UnityHandler defaultInstance;
    /**
     * Package-private so UnityReceiver, in the same package, can read it. It stays null until
     * SendStateToWrapper is called, and each call overwrites it; nothing here clears it after a
     * payment.
     */
    String wrapperPaymentState = null;

    /**
     * Lazy singleton with a second null check under the class lock, so concurrent first calls
     * create only one instance. Only SendStateToWrapper and UnityReceiver.getPaymentState use the
     * instance.
     */
    public static UnityHandler getInstance() {

        if (defaultInstance == null) {
            synchronized (UnityHandler.class) {
                if (defaultInstance == null) {
                    defaultInstance = new UnityHandler();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Called off the UI thread, this returns before configure runs, so the SDK is not yet
     * configured at the moment Init returns.
     */
    public static void Init() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelriFen.getInstance().configure(UnityPlayer.currentActivity, new UnityReceiver());
                Log.d("Unity", "SelriFen: UnityHandler:  Init completed");
                Log.d("Unity", "SelriFen: UnityHandler: Wrapper Ver: 1.0.1");
            }
        });
    }

    /**
     * The parameter is final so the anonymous Runnable can capture it; the other setters and view
     * methods below follow the same post-to-UI-thread pattern.
     */
    public static void SetKeepLoginSession(final boolean isKeepLoginSession) {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SetKeepLoginSession " + isKeepLoginSession);
                SelriFen.getInstance().setKeepLoginSession(isKeepLoginSession);
            }
        });
    }

    public static void SetAutoShowLoginDialog(final boolean autoShowlogin) {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SetAutoShowLoginDialog " + autoShowlogin);
                SelriFen.getInstance().setAutoShowLoginDialog(autoShowlogin);
            }
        });
    }

    public static void SetSDKButtonVisibility(final boolean isVisibility) {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SetSDKButtonVisibility " + isVisibility);
                SelriFen.getInstance().setSDKButtonVisibility(isVisibility);
            }
        });
    }

    /**
     * All four strings reach the SDK unchanged, in the order roleName, roleID, serverName,
     * serverID.
     */
    public static void SetRoleWithRoleName(final String roleName, final String roleID, final String serverName, final String serverID) {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SetRoleWithRoleName Android");
                SelriFen.getInstance().setRoleWithRoleName(roleName, roleID, serverName, serverID);
            }
        });
    }

    /**
     * Runs on the caller's thread. A login or logout posted to the UI thread a moment earlier may
     * not be reflected yet.
     */
    public static boolean IsUserLoggedIn() {
        return SelriFen.getInstance().isUserLoggedIn();
    }

    /**
     * Returns the current user as a JSON string with the same keys as the OnLoginSuccess payload
     * in UnityReceiver.
     */
    public static String GetUserInfo() {
        return GMOSessionToJson(SelriFen.getInstance().getUserInfo());
    }

    public static void Logout() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SelriFen: UnityHandler: Start logout");
                SelriFen.getInstance().logout();
            }
        });
    }

    public static void SwitchAccount() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SelriFen: UnityHandler: Start SwitchAccount");
                SelriFen.getInstance().switchAccount();
            }
        });
    }

    public static void ShowAccountLinkView() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SelriFen: UnityHandler: Start ShowAccountLinkView");
                SelriFen.getInstance().showAccountLinkView();
            }
        });
    }

    /**
     * The payment state the SDK later gets through UnityReceiver.getPaymentState is whatever
     * SendStateToWrapper stored last, not anything passed here.
     */
    public static void MakePaymentWithProductId(final String packageID) {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "ShowPaymentViewWithPackageID Android");
                SelriFen.getInstance().makePaymentWithProductId(packageID);
            }
        });
    }

    public static void ShowRegisterView() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "ShowRegisterView Android");
                SelriFen.getInstance().showRegisterView();
            }
        });
    }

    public static void ShowUserInfoView() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "ShowUserInfoView Android");
                SelriFen.getInstance().showUserInfoView();
            }
        });
    }

    public static void ShowLoginView() {
        // Run on Main thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "SelriFen: UnityHandler: ShowLoginView Android");
                SelriFen.getInstance().showLoginView();
            }
        });
    }

    /**
     * Unlike the view methods, both LogEvent overloads call the SDK directly on the caller's
     * thread.
     */
    public static void LogEvent(final String eventName) {
        Log.d("Unity", "LogEvent " + eventName);
        SelriFen.getInstance().trackCustomEvent(eventName);
    }

    public static void LogEvent(final String eventName, final String eventValue) {
        Log.d("Unity", "LogEvent " + eventName + "| " + eventValue);
        SelriFen.getInstance().trackCustomEvent(eventName, eventValue);
    }

    /**
     * The parameter has the same name as the field, which is why the assignment goes through
     * getInstance() explicitly.
     */
    public static void SendStateToWrapper(final String wrapperPaymentState) {

        Log.d("Android-UnityHandler", "PaymentState:" + wrapperPaymentState);
        getInstance().wrapperPaymentState = wrapperPaymentState;
    }

    /**
     * Builds JSON by plain concatenation, so each getter value is placed between quotes exactly as
     * returned, and a null value appears as the text null. For example, userId 42 and email a@b
     * gives {"userId":"42",...,"email":"a@b"}. UnityReceiver holds an identical private copy, so
     * Unity can parse both payloads the same way only while the two copies produce the same keys.
     */
    private static String GMOSessionToJson(GMOUserLoginResult info) {

        String mJson = "{\"userId\":\"" + info.getUserId() + "\",";
        mJson += "\"verifyToken\":\"" + info.getVerifyToken() + "\",";
        mJson += "\"accessToken\":\"" + info.getAccessToken() + "\",";
        mJson += "\"userName\":\"" + info.getUserName() + "\",";
        mJson += "\"loginType\":\"" + info.getLoginType() + "\",";
        mJson += "\"email\":\"" + info.getEmail() + "\"";
        mJson = mJson + "}";

        return mJson;
    }
}
