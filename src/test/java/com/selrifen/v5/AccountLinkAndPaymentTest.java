/*
 * Covers linking a quick-play account to a username and password, and in-app payments reported
 * back to Unity. BillingClient.answerNextPurchaseWith sets how the next purchase ends, so each
 * payment case picks its result before paying.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.SDKActivity;
import com.selrifen.wrapper.UnityHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class AccountLinkAndPaymentTest extends SdkTestBase {

    /**
     * Asserts that the link screen really opened before typing, so a fallback to login fails here
     * rather than later.
     */
    private SDKActivity link(String username, String password) {
        UnityHandler.ShowAccountLinkView();
        SDKActivity link = sdkScreen();
        assertEquals(SDKActivity.SCREEN_ACCOUNT_LINK, screenName(link));
        type(link, R.id.com_gamota_edit_username, username);
        type(link, R.id.com_gamota_edit_password, password);
        click(link, R.id.com_gamota_btn_link);
        return link;
    }

    @Test
    public void quickPlayAccountIsLinkedThenLogsInWithItsNewName() throws Exception {
        init();
        login(null, null);
        SDKActivity weak = link("bob_linked", "abcdef");
        // "abcdef" has no digit or symbol, so validation stops it on the device with the
        // password_invalid toast.
        assertEquals(weak.getString(R.string.com_gamota_password_invalid), toast());

        SDKActivity linked = link("bob_linked", "abc12!");
        await(linked::isFinishing);
        assertEquals("", unity("OnAccountLinkSuccess"));
        // After linking, the session user carries the new name without a fresh login.
        assertEquals("bob_linked", new JSONObject(UnityHandler.GetUserInfo()).getString("userName"));

        UnityHandler.Logout();
        UnityPlayer.messages.clear();
        login("bob_linked", "abc12!");
        assertEquals("bob_linked", new JSONObject(unity("OnLoginSuccess")).getString("userName"));

        // another device's quick-play account cannot take the same name
        GamotaPreferencesHelper.getInstance().setGMODeviceId("second-device");
        login(null, null);
        UnityPlayer.messages.clear();
        SDKActivity taken = link("bob_linked", "abc12!");
        await(() -> toast() != null && toast().startsWith("This username"));
        assertNull(unity("OnAccountLinkSuccess"));
        assertFalse(taken.isFinishing());
    }

    @Test
    public void linkViewWithoutLoginOpensLogin() {
        init();
        UnityHandler.ShowAccountLinkView();
        // With no one logged in, asking for the link view opens login instead.
        assertEquals(SDKActivity.SCREEN_LOGIN, screenName(sdkScreen()));
    }

    @Test
    public void unpaidPurchaseFailsAndAPaidOneCarriesTheState() throws Exception {
        init();
        login(null, null);
        UnityHandler.SendStateToWrapper("chest-7");
        UnityHandler.MakePaymentWithProductId("gem_pack_1");
        // With no answer set, the purchase fails with the exact JSON below, though the
        // package_click event is still logged.
        idle();
        assertEquals("{\"errorMessage\":\"The payment was not completed.\",\"packageID\":\"gem_pack_1\"}", unity("OnPaymentFailed"));
        assertNull(unity("OnPaymentSuccess"));
        assertTrue(firebaseLogged("package_click"));

        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponse.OK);
        UnityHandler.MakePaymentWithProductId("gem_pack_1");
        idle();
        JSONObject paid = new JSONObject(unity("OnPaymentSuccess"));
        assertEquals("gem_pack_1", paid.getString("productId"));
        assertEquals(host.getPackageName(), paid.getString("packageName"));
        // The state sent earlier through SendStateToWrapper comes back as paymentState.
        assertEquals("chest-7", paid.getString("paymentState"));
        assertTrue(firebaseLogged("payment_success"));

        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponse.USER_CANCELED);
        UnityHandler.MakePaymentWithProductId("gem_pack_1");
        idle();
        // A user-cancelled purchase is reported through OnClosePaymentView with an empty payload.
        assertEquals("", unity("OnClosePaymentView"));
    }
}
