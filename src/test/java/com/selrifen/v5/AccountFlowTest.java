/*
 * Drives the SDK through UnityHandler the way a game would, then checks the outcome from outside:
 * messages sent to Unity, toasts, views on the SDK activity, and events recorded by Adjust,
 * GMOLogSDK and firebaseLogged. Each test starts with init(). Steps are typed, clicked and awaited
 * through the base class's helpers, because several of them finish only after a server answer.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.gmolog.sdk.GMOLogSDK;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.SDKActivity;
import com.selrifen.wrapper.UnityHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class AccountFlowTest extends SdkTestBase {

    /**
     * After init, the profile url is built on the test server's url, the inbox button is on,
     * Adjust has recorded its first event, and nothing has gone to GMOLogSDK.
     */
    @Test
    public void initReadsTheConfigAndKeepsAppOpenOffTheLogServer() {
        init();
        assertEquals(server.url() + "page/profile", GamotaPreferencesHelper.getInstance().getProfileUrl());
        assertTrue(GamotaPreferencesHelper.getInstance().getFloatButtonInboxStatus());
        assertEquals("ao1tkn", Adjust.trackedEvents.get(0).eventToken);
        assertTrue(GMOLogSDK.getInstance().loggedEvents.isEmpty());
    }

    /**
     * Waits for the next step's layout instead of asserting at once, because a step may move on
     * only after a server check.
     */
    private static void next(SDKActivity register, int stepLayout) {
        click(register, R.id.com_gamota_btn_step_next);
        await(() -> register.findViewById(stepLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * Valid step-2 values, shared by both register tests.
     */
    private static void fillStep2(SDKActivity register) {
        type(register, R.id.com_gamota_edit_fullname, "Ann Lee");
        type(register, R.id.com_gamota_edit_birthday, "5/1/1990");
        type(register, R.id.com_gamota_edit_phone, "0123456789");
        type(register, R.id.com_gamota_edit_address, "1 Main Street");
    }

    @Test
    public void registerThroughFourStepsLogsIn() throws Exception {
        init();
        UnityHandler.ShowRegisterView();
        SDKActivity register = sdkScreen();
        // Registration opens on step 1 with the back button hidden.
        assertEquals(View.VISIBLE, register.findViewById(R.id.com_gamota_layout_step1).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.com_gamota_btn_step_prev).getVisibility());

        type(register, R.id.com_gamota_edit_email, "ann@example.com");
        next(register, R.id.com_gamota_layout_step2);
        fillStep2(register);
        next(register, R.id.com_gamota_layout_step3);
        type(register, R.id.com_gamota_edit_username, "ann_lee");
        next(register, R.id.com_gamota_layout_step4);
        type(register, R.id.com_gamota_edit_password, "abc12!");
        type(register, R.id.com_gamota_edit_repassword, "abc12!");
        // The last next submits the form instead of changing step, so the test waits for
        // OnLoginSuccess.
        click(register, R.id.com_gamota_btn_step_next);
        await(() -> unity("OnLoginSuccess") != null);

        JSONObject user = new JSONObject(unity("OnLoginSuccess"));
        assertEquals("ann_lee", user.getString("userName"));
        assertEquals("ann@example.com", user.getString("email"));
        assertTrue(UnityHandler.IsUserLoggedIn());
        // A successful registration logs the user in and closes the screen.
        assertTrue(register.isFinishing());

        // the same email again stays on step 1 with its error
        UnityHandler.ShowRegisterView();
        // A fresh screen is needed because the first one has finished.
        SDKActivity again = sdkScreen();
        type(again, R.id.com_gamota_edit_email, "ann@example.com");
        click(again, R.id.com_gamota_btn_step_next);
        await(() -> again.findViewById(R.id.com_gamota_input_view_email_error).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.com_gamota_register_validate_email_exists),
                ((TextView) again.findViewById(R.id.com_gamota_input_email_text_error)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.com_gamota_layout_step1).getVisibility());
    }

    @Test
    public void registerRulesStopAShortUsernameAndUnmatchedPasswords() {
        init();
        UnityHandler.ShowRegisterView();
        SDKActivity register = sdkScreen();
        // a subdomain, capitals, a digit, a hyphen and a plus make an ordinary address
        type(register, R.id.com_gamota_edit_email, "dee+1@Mail.example-2.com");
        next(register, R.id.com_gamota_layout_step2);
        // Next on an empty step 2 is answered at once with the full-name error, so no await is
        // needed.
        click(register, R.id.com_gamota_btn_step_next);
        assertEquals(register.getString(R.string.com_gamota_register_validate_fullname),
                ((TextView) register.findViewById(R.id.com_gamota_input_fullname_text_error)).getText().toString());
        fillStep2(register);
        next(register, R.id.com_gamota_layout_step3);
        // The username error appears while typing, before any click: "dee" has 3 characters, fewer
        // than 6.
        type(register, R.id.com_gamota_edit_username, "dee");
        assertEquals(register.getString(R.string.username_characters),
                ((TextView) register.findViewById(R.id.com_gamota_input_username_text_error)).getText().toString());
        type(register, R.id.com_gamota_edit_username, "dee_lee");
        next(register, R.id.com_gamota_layout_step4);
        type(register, R.id.com_gamota_edit_password, "abc12!");
        // Passwords that differ in one character keep the form on step 4, and no login reaches
        // Unity.
        type(register, R.id.com_gamota_edit_repassword, "abc12?");
        click(register, R.id.com_gamota_btn_step_next);
        assertEquals(View.VISIBLE, register.findViewById(R.id.com_gamota_input_view_repassword_error).getVisibility());
        assertNull(unity("OnLoginSuccess"));
    }

    @Test
    public void quickPlayLogsInAndOutAndLoginShowsTheServersError() throws Exception {
        init();
        // login(null, null) takes the quick-play path, as the loginType asserted below shows.
        SDKActivity quick = login(null, null);
        assertTrue(quick.isFinishing());
        assertEquals("login_quick", new JSONObject(unity("OnLoginSuccess")).getString("loginType"));
        assertTrue(firebaseLogged("login_quick"));
        UnityHandler.Logout();
        await(() -> unity("OnLogoutSuccess") != null);
        assertFalse(UnityHandler.IsUserLoggedIn());

        // Clearing the messages makes later unity() lookups see only what comes after this point.
        UnityPlayer.messages.clear();
        SDKActivity empty = login("", "");
        // Empty fields are refused on the device with the login_empty toast.
        assertEquals(empty.getString(R.string.com_gamota_login_empty), toast());
        registerOnServer("carl_one", "abc12!");
        SDKActivity wrong = login("carl_one", "abc13!");
        // The wrong password gets the server's message as a toast, and the screen stays open.
        assertEquals("Wrong username or password", toast());
        assertFalse(wrong.isFinishing());
        assertNull(unity("OnLoginSuccess"));
        click(wrong, R.id.com_gamota_btn_close);
        // Closing without a login sends OnCloseLoginView with an empty payload.
        assertEquals("", unity("OnCloseLoginView"));
        login("carl_one", "abc12!");
        assertEquals("carl_one", new JSONObject(unity("OnLoginSuccess")).getString("userName"));
        assertTrue(firebaseLogged("login_normal"));
    }

    /**
     * With SetKeepLoginSession(true), a second init reports the stored user again through
     * OnLoginSuccess, and that user matches GetUserInfo.
     */
    @Test
    public void keptSessionIsReportedOnNextInitAndSwitchAccountOpensLogin() throws Exception {
        init();
        login(null, null);
        UnityHandler.SetKeepLoginSession(true);
        UnityPlayer.messages.clear();
        init();
        String userId = new JSONObject(unity("OnLoginSuccess")).getString("userId");
        assertEquals(userId, new JSONObject(UnityHandler.GetUserInfo()).getString("userId"));

        // SwitchAccount logs out with "success" and opens the login screen, quick play included.
        UnityHandler.SwitchAccount();
        SDKActivity login = sdkScreen();
        assertEquals("success", unity("OnLogoutSuccess"));
        assertEquals(SDKActivity.SCREEN_LOGIN, screenName(login));
        assertNotNull(login.findViewById(R.id.com_gamota_btn_quick_play));
    }

    /**
     * Without SetKeepLoginSession, the session ends at the next Init, and
     * SetAutoShowLoginDialog(true) makes that Init open the login screen.
     */
    @Test
    public void sessionNotKeptEndsAtInitAndAutoShowOpensLogin() {
        init();
        login(null, null);
        UnityPlayer.messages.clear();
        UnityHandler.SetAutoShowLoginDialog(true);
        UnityHandler.Init();
        assertFalse(UnityHandler.IsUserLoggedIn());
        assertNull(unity("OnLoginSuccess"));
        assertEquals(SDKActivity.SCREEN_LOGIN, screenName(sdkScreen()));
    }

    @Test
    public void roleIsInTrackedEventParameters() {
        init();
        // The arguments are role name, role id, server name and server id; the test checks the id
        // and the server name among the logged parameters.
        UnityHandler.SetRoleWithRoleName("Knight", "r42", "Asia 1", "s7");
        UnityHandler.LogEvent("quest_done");
        await(() -> firebaseLogged("quest_done"));
        // Each logged entry holds the event name followed by its parameters as a JSON string.
        String[] logged = GMOLogSDK.getInstance().loggedEvents.get(0);
        assertEquals("quest_done", logged[0]);
        assertTrue(logged[1].contains("\"role_id\":\"r42\""));
        assertTrue(logged[1].contains("\"server_name\":\"Asia 1\""));
    }
}
