/*
 * Checks that events logged through UnityHandler and Tracking reach the Firebase, Adjust and
 * log-SDK recorders with the expected parameters, and that each UnityReceiver callback becomes a
 * SelriFenReceiver message with a fixed method name and text. Tracking tests first run init, and
 * log in when they need a user id, so that the config and the session exist. Receiver tests call
 * the callbacks directly, without init.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.gmolog.sdk.GMOLogSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.wrapper.UnityHandler;
import com.selrifen.wrapper.UnityReceiver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class TrackingTest extends SdkTestBase {

    /**
     * Parameters of the last event with that name, or null when none was logged; tests use the
     * null to prove an event was not sent.
     */
    private static Bundle firebaseParams(String event) {
        Bundle params = null;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(null).loggedEvents) {
            if (e.name.equals(event)) {
                params = e.params;
            }
        }
        return params;
    }

    /**
     * Counts every occurrence, so repeated sends show up.
     */
    private static int firebaseCount(String event) {
        int count = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(null).loggedEvents) {
            count += e.name.equals(event) ? 1 : 0;
        }
        return count;
    }

    private static AdjustEvent lastAdjust() {
        // Throws when no Adjust event was tracked, so callers must have caused at least one.
        return Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
    }

    @Test
    public void logEventWithValueReachesEverySinkWithGeneralAndCustomParameters() throws Exception {
        init();
        // Quick play creates a guest account on the server, which gives the user id that the
        // general parameters carry.
        login(null, null);
        String userId = new JSONObject(UnityHandler.GetUserInfo()).getString("userId");
        // The number 3 arrives as the string "3", and the custom user_name "custom" is expected to
        // win over the general one.
        UnityHandler.LogEvent("tutorial_done", "{\"step\":3,\"user_name\":\"custom\"}");

        Bundle firebase = firebaseParams("tutorial_done");
        assertEquals("3", firebase.getString("step"));
        assertEquals(userId, firebase.getString("user_id"));
        assertEquals("custom", firebase.getString("user_name"));
        // The device id is one of the general fields added to every event.
        assertEquals(GamotaPreferencesHelper.getInstance().getGMODeviceId(), firebase.getString("gmo_device_id"));
        String[] logged = GMOLogSDK.getInstance().loggedEvents.get(GMOLogSDK.getInstance().loggedEvents.size() - 1);
        assertEquals("tutorial_done", logged[0]);
        assertEquals("3", new JSONObject(logged[1]).getString("step"));
        // Adjust gets the token mapped for tutorial_done, with user_id added as a partner
        // parameter.
        assertEquals("td5tkn", lastAdjust().eventToken);
        assertEquals(userId, lastAdjust().partnerParameters.get("user_id"));

        // unparsable JSON keeps the general fields only; an unmapped event skips Adjust
        int adjustCount = Adjust.trackedEvents.size();
        UnityHandler.LogEvent("shop_open", "{not json");
        assertEquals(userId, firebaseParams("shop_open").getString("user_id"));
        assertFalse(firebaseParams("shop_open").containsKey("step"));
        assertEquals(adjustCount, Adjust.trackedEvents.size());
    }

    @Test
    public void flagOffKeepsFirebaseSilent() throws Exception {
        init();
        // Saved after init, so the flag is in place when the event is logged.
        GamotaPreferencesHelper.getInstance().saveConfig(new JSONObject("{\"tracking_firebase\":\"off\"}"));
        UnityHandler.LogEvent("quest_done");
        assertNull(firebaseParams("quest_done"));
        // Index 0 relies on init putting nothing into the log SDK's list, which setUpHost emptied.
        assertEquals("quest_done", GMOLogSDK.getInstance().loggedEvents.get(0)[0]);
    }

    @Test
    public void trackLevelSendsLevelUpEvents() {
        init();
        // One call yields two Firebase events, level_up_5 and level_up; with no role set, role_id
        // is expected as "00000".
        Tracking.getInstance().trackLevel(5);
        assertEquals("5", firebaseParams("level_up_5").getString("level"));
        assertEquals("00000", firebaseParams("level_up").getString("role_id"));
        assertEquals("lu3tkn", lastAdjust().eventToken);
        assertEquals("5", lastAdjust().partnerParameters.get("level"));
    }

    @Test
    public void loginSuccessUniqueIsSentOnce() {
        init();
        login(null, null);
        // Logging out in between makes the second login run the full success path again.
        UnityHandler.Logout();
        login(null, null);
        // login_success is sent on each login, while login_success_unique is sent only once even
        // after a logout; Firebase's user id is expected to match the cached session user id.
        assertEquals(2, firebaseCount("login_success"));
        assertEquals(1, firebaseCount("login_success_unique"));
        assertEquals(GamotaPreferencesHelper.getInstance().getCacheLoginSessionUserID(),
                FirebaseAnalytics.getInstance(null).userId);
    }

    @Test
    public void popupWithoutIdSendsNothing() {
        init();
        // An empty popup id sends nothing, so the count of 1 comes from the "p9" call alone.
        Tracking.getInstance().trackEventPopup("popup_show", "");
        Tracking.getInstance().trackEventPopup("popup_show", "p9");
        assertEquals(1, firebaseCount("popup_show"));
        assertEquals("p9", firebaseParams("popup_show").getString("popup_id"));
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh receiver and user.
     */
    private final UnityReceiver receiver = new UnityReceiver();
    /**
     * Arguments in the order userId, verifyToken, accessToken, userName, loginType, email, as the
     * expected JSON in receiverLogin shows.
     */
    private final GMOUserLoginResult user = new GMOUserLoginResult("42", "v", "a", "ann", "login_normal", "a@b.c");

    private static String[] lastMessage() {
        // Receiver tests rely on each callback adding its message at once, without the looper.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void receiverLogin() {
        receiver.onUserLoginSuccess(user);
        assertEquals("OnLoginSuccess", lastMessage()[1]);
        // The text is compared exactly, so the key order is part of what is checked.
        assertEquals("{\"userId\":\"42\",\"verifyToken\":\"v\",\"accessToken\":\"a\",\"userName\":\"ann\","
                + "\"loginType\":\"login_normal\",\"email\":\"a@b.c\"}", lastMessage()[2]);
    }

    @Test
    public void receiverLogout() {
        receiver.onUserLogout("success");
        assertEquals("OnLogoutSuccess", lastMessage()[1]);
        assertEquals("success", lastMessage()[2]);
    }

    @Test
    public void receiverPayment() {
        receiver.onPaymentSuccess(new GMOPaymentResult("com.game", "gem", 1000, 0), "s1");
        assertEquals("OnPaymentSuccess", lastMessage()[1]);
        // The numbers 1000 and 0 arrive as JSON strings, and paymentState comes from the
        // callback's second argument.
        assertEquals("{\"packageName\":\"com.game\",\"productId\":\"gem\",\"purchaseTime\":\"1000\","
                + "\"purchaseState\":\"0\",\"paymentState\":\"s1\"}", lastMessage()[2]);
        receiver.onPaymentFailed("no", "gem");
        assertEquals("OnPaymentFailed", lastMessage()[1]);
        // The product id "gem" is sent under the key packageID.
        assertEquals("{\"errorMessage\":\"no\",\"packageID\":\"gem\"}", lastMessage()[2]);
    }

    @Test
    public void receiverShare() {
        receiver.onShareFacebookSuccess(user);
        assertEquals("OnShareFacebookSuccess", lastMessage()[1]);
        receiver.onShareFacebookFail(user);
        assertEquals("OnShareFacebookFail", lastMessage()[1]);
        // The fail callback still carries the user's JSON.
        assertTrue(lastMessage()[2].contains("\"userId\":\"42\""));
    }

    @Test
    public void receiverPhone() {
        receiver.onUpdatePhonenumber("0123");
        assertEquals("OnUpdatePhonenumber", lastMessage()[1]);
        receiver.onGetPhonenumber("0456");
        assertEquals("OnGetPhonenumber", lastMessage()[1]);
        assertEquals("0456", lastMessage()[2]);
    }

    @Test
    public void receiverClose() {
        receiver.onClosePaymentView();
        assertEquals("OnClosePaymentView", lastMessage()[1]);
        receiver.onCloseLoginView();
        assertEquals("OnCloseLoginView", lastMessage()[1]);
        // Close callbacks send empty text.
        assertEquals("", lastMessage()[2]);
    }

    @Test
    public void receiverAccountLink() {
        receiver.onAccountLinkSuccess();
        // The object name is the same one SdkTestBase.unity filters on.
        assertEquals("SelriFenReceiver", lastMessage()[0]);
        assertEquals("OnAccountLinkSuccess", lastMessage()[1]);
    }
}
