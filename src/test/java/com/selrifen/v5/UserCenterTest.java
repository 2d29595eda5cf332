/*
 * Drives the user center after a quick-play login: which tab is current, the URL each tab's
 * WebView was given by the account server, the unread badges, logout, and the floating SDK button
 * added to the host's content view. Each step clicks a tab, idles the looper so the fragment
 * builds, then reads the fragment found by its tab tag.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.SDKActivity;
import com.selrifen.wrapper.UnityHandler;

import org.junit.Test;

public class UserCenterTest extends SdkTestBase {

    private String pageOf(SDKActivity activity, String tag) {
        // Robolectric's WebView records the URL it was given without loading it, so
        // getLastLoadedUrl shows what the page asked for.
        View page = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return shadowOf((WebView) page.findViewById(R.id.com_gamota_webview)).getLastLoadedUrl();
    }

    @Test
    public void tabsShowTheirScreensAndLogoutReachesUnity() {
        init();
        login(null, null);
        UnityHandler.SetRoleWithRoleName("Knight", "r42", "Asia 1", "s7");
        UnityHandler.ShowUserInfoView();
        SDKActivity user = sdkScreen();
        TabHost tabHost = user.findViewById(R.id.tabhost);
        TextView badge = user.findViewById(R.id.com_gamota_noti_inbox_unread);
        // The unread count comes from the server's inbox reply over HTTP, hence the wait; the test
        // expects 2 unread messages.
        await(() -> "2".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Takes the text between "accessToken":" and the next quote in the user info JSON.
        String token = UnityHandler.GetUserInfo().split("\"accessToken\":\"")[1].split("\"")[0];

        assertEquals("user_info", tabHost.getCurrentTabTag());
        assertEquals(server.url() + "page/profile?lang=en&access_token=" + token, pageOf(user, "user_info"));

        click(user, R.id.btnTabInbox);
        idle();
        ListView inbox = user.getSupportFragmentManager().findFragmentByTag("inbox").getView().findViewById(R.id.com_gamota_list_inbox);
        // The adapter is set only once the inbox reply has arrived.
        await(() -> inbox.getAdapter() != null);
        assertEquals("inbox", tabHost.getCurrentTabTag());
        // Each item's text is expected to begin with the message title and a newline.
        assertTrue(inbox.getAdapter().getItem(0).toString().startsWith("Welcome\n"));

        assertEquals(View.VISIBLE, user.findViewById(R.id.com_gamota_news_unread).getVisibility());
        click(user, R.id.btnTabNewsEvent);
        idle();
        assertEquals("infomation", tabHost.getCurrentTabTag());
        // Opening the news tab hides its badge and clears the stored badge flag.
        assertEquals(View.GONE, user.findViewById(R.id.com_gamota_news_unread).getVisibility());
        assertFalse(GamotaPreferencesHelper.getInstance().isShowBadge());
        assertEquals(server.url() + "page/news", pageOf(user, "infomation"));
        click(user, R.id.com_gamota_btn_event);
        // The event button reloads the same fragment's WebView with the events page.
        assertEquals(server.url() + "page/events", pageOf(user, "infomation"));

        click(user, R.id.btnTabInviteCode);
        idle();
        assertEquals(server.url() + "page/invite_code?access_token=" + token, pageOf(user, "invite_code"));

        click(user, R.id.btnTabSupport);
        idle();
        // role_id r42 and server_id s7 come from the SetRoleWithRoleName call at the start of the
        // test.
        assertEquals(server.url() + "page/support?role_id=r42&server_id=s7&access_token=" + token, pageOf(user, "support"));

        click(user, R.id.btnLogout);
        // Logout reports "success" to Unity, ends the logged-in state and finishes the screen.
        assertEquals("success", unity("OnLogoutSuccess"));
        assertFalse(UnityHandler.IsUserLoggedIn());
        assertTrue(user.isFinishing());
    }

    @Test
    public void supportTabIsHiddenWithoutARole() {
        init();
        login(null, null);
        UnityHandler.ShowUserInfoView();
        // With no role set, the support tab is GONE.
        assertEquals(View.GONE, sdkScreen().findViewById(R.id.btnTabSupport).getVisibility());
    }

    @Test
    public void sdkButtonShowsHidesAndOpensTheUserCenter() {
        init();
        login(null, null);
        UnityHandler.SetSDKButtonVisibility(true);
        idle();
        ViewGroup content = host.findViewById(android.R.id.content);
        // Assumes the SDK button is the last child added to the content view.
        TextView sdk = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, sdk.getVisibility());
        UnityHandler.SetSDKButtonVisibility(false);
        idle();
        assertEquals(View.GONE, sdk.getVisibility());
        UnityHandler.SetSDKButtonVisibility(true);
        idle();
        // The same view, shown again after hiding, opens the user screen when clicked.
        assertTrue(sdk.performClick());
        assertEquals(SDKActivity.SCREEN_USER, screenName(sdkScreen()));
    }
}
