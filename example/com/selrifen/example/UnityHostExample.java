/*
 * Drives the Unity bridge end to end inside a Robolectric test. It starts a local account server,
 * points the SDK at it through a system property, and makes a plain activity the one UnityPlayer
 * reports as current. It then calls UnityHandler the way a script would and clicks through the
 * login screen. After each step it polls UnityPlayer.messages until the expected number has
 * arrived, printing each new message once. The counts passed to waitForUnity are running totals
 * across the whole run, not per-step numbers.
 */
package com.selrifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selrifen.server.AccountServer;
import com.selrifen.v5.R;
import com.selrifen.v5.ui.SDKActivity;
import com.selrifen.wrapper.UnityHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part, under Robolectric: a game activity, the account server stand-in, then the
 * calls a Unity script makes through UnityHandler, printing every message that reaches Unity.
 * Run: mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index of the next message in UnityPlayer.messages that has not been printed yet; it carries
     * over between waitForUnity calls so no message is printed twice.
     */
    private int printed;

    @Test
    public void playUnitysPart() throws Exception {
        AccountServer server = new AccountServer();
        // NetworkOperator.init prefers this property over the built-in server address string, so
        // it must be set before the SDK is configured.
        System.setProperty("selrifen.server_url", server.start(0));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        UnityHandler.SetAutoShowLoginDialog(true);
        UnityHandler.Init();
        // Robolectric does not launch started activities by itself, so the intent that Init
        // started is read back from the game activity's shadow and used to build the SDK screen by
        // hand.
        SDKActivity login = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("Init opened the login view; the player taps Quick play");
        login.findViewById(R.id.com_gamota_btn_quick_play).performClick();
        waitForUnity(1);
        System.out.println("IsUserLoggedIn: " + UnityHandler.IsUserLoggedIn());
        System.out.println("GetUserInfo: " + UnityHandler.GetUserInfo());

        UnityHandler.SetRoleWithRoleName("Knight", "r42", "Asia 1", "s7");
        UnityHandler.LogEvent("tutorial_done", "{\"step\":3}");
        UnityHandler.SendStateToWrapper("chest-7");
        UnityHandler.MakePaymentWithProductId("gem_pack_1");
        waitForUnity(2);
        UnityHandler.Logout();
        waitForUnity(3);
        System.out.println("IsUserLoggedIn: " + UnityHandler.IsUserLoggedIn());
        server.stop();
    }

    /**
     * Each round runs the queued main-looper work, where NetworkOperator delivers server answers,
     * then sleeps 10 ms, until count messages exist. It gives up after 500 rounds (about five
     * seconds), then prints whatever arrived beyond printed, even if that is fewer than count.
     */
    private void waitForUnity(int count) throws InterruptedException {
        for (int i = 0; i < 500 && UnityPlayer.messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (; printed < UnityPlayer.messages.size(); printed++) {
            String[] message = UnityPlayer.messages.get(printed);
            System.out.println("Unity <- " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }
}
