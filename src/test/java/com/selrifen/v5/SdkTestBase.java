/*
 * Base for Robolectric tests that drive the SDK through UnityHandler's static calls and read the
 * results from recording classes for Unity, Adjust, Firebase and the log SDK. A subclass first
 * calls init. Helpers such as login then open the SDKActivity from the intent the host started,
 * fill views, click, and await until the main looper has run the code that handles the server's
 * reply. The server is created once and its address is published in the system property
 * selrifen.server_url before any test runs.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.gmolog.sdk.GMOLogSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.server.AccountServer;
import com.selrifen.v5.ui.SDKActivity;
import com.selrifen.wrapper.UnityHandler;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A host activity on UnityPlayer.currentActivity, the account server on a free loopback port, and
 * the stand-ins emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static and only created while null, so later test classes reuse the same server and its
     * in-memory accounts.
     */
    protected static AccountServer server;
    protected Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each subclass runs this BeforeClass; the null check keeps a second run from opening
        // another port and overwriting the property.
        if (server == null) {
            server = new AccountServer();
            // Port 0 lets the system pick a free loopback port; start returns the base URL ending
            // in "/", which becomes the property value.
            System.setProperty("selrifen.server_url", server.start(0));
        }
    }

    @Before
    public void setUpHost() {
        // These lists are static or live on singletons, so they are emptied to make counts and
        // "last event" checks see only this test's events.
        UnityPlayer.messages.clear();
        Adjust.trackedEvents.clear();
        FirebaseAnalytics.getInstance(null).loggedEvents.clear();
        GMOLogSDK.getInstance().loggedEvents.clear();
        // Both flags are set on the singleton for every test, so each test starts from the same
        // settings whatever an earlier test set.
        SelriFen.getInstance().setKeepLoginSession(false);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        // setup() takes the host through create, start and resume, so it is a running activity
        // when screens are started over it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Show calls start their screens from this activity, where sdkScreen reads the started
        // intent.
        UnityPlayer.currentActivity = host;
    }

    protected static void idle() {
        // Runs the tasks queued on Robolectric's main looper, so callbacks posted from other
        // threads are handled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void await(BooleanSupplier condition) {
        // Ten-second deadline; each round idles, checks, then sleeps 10 ms to give HTTP threads
        // time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The check comes after idle, so a reply already queued is handled before the
            // condition is read.
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" on the first round that finds the deadline passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected void init() {
        UnityHandler.Init();
        // init is done only when both hold: SelriFen.adjustConfigObj is set and an "app_open"
        // event was logged to Firebase.
        await(() -> SelriFen.adjustConfigObj != null && firebaseLogged("app_open"));
    }

    protected static boolean firebaseLogged(String event) {
        // True for any logged event of that name, however many were logged before.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(null).loggedEvents) {
            if (e.name.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /** The SDK activity the last show call started over the host. */
    protected SDKActivity sdkScreen() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds a new SDKActivity from that intent and runs it to the resumed state.
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    protected String screenName(Activity activity) {
        // The SCREEN extra tells which screen the intent asked for.
        return activity.getIntent().getStringExtra(SDKActivity.SCREEN);
    }

    /** The text of the last message Unity received under that method, or null. */
    protected static String unity(String method) {
        String text = null;
        // Each entry is {object, method, text}; the loop overwrites text, so the last match wins,
        // e.g. two OnLoginSuccess messages give the second one's text.
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals("SelriFenReceiver") && message[1].equals(method)) {
                text = message[2];
            }
        }
        return text;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(view.performClick());
    }

    protected static String toast() {
        // Text of the newest toast, or null when none was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void registerOnServer(String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "user/register").openConnection();
        connection.setDoOutput(true);
        // The values are sent as they are, without URL encoding, so they must not contain
        // characters such as & or = that the form parser would split on.
        connection.getOutputStream().write(("username=" + username + "&password=" + password).getBytes());
        assertEquals(200, connection.getResponseCode());
    }

    /** Logs in through the login view, with quick play when username is null. */
    protected SDKActivity login(String username, String password) {
        UnityHandler.ShowLoginView();
        SDKActivity login = sdkScreen();
        // Clears earlier toasts so the wait below stops only on a toast raised by this attempt.
        ShadowToast.reset();
        if (username == null) {
            click(login, R.id.com_gamota_btn_quick_play);
        } else {
            type(login, R.id.com_gamota_edit_username, username);
            type(login, R.id.com_gamota_edit_password, password);
            click(login, R.id.com_gamota_btn_login);
        }
        // Ends when the login screen finishes or any toast appears; the caller must check which of
        // the two happened.
        await(() -> login.isFinishing() || toast() != null);
        return login;
    }
}
