/*
 * Hosts the SDK screens as fragments placed straight into the window's content view, with no
 * layout of its own. The SCREEN extra picks the first screen, and screens can later replace
 * themselves in the same container.
 */
package com.selrifen.v5.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrifen.v5.ui.screen.AccountLinkScreen;
import com.selrifen.v5.ui.screen.LoginScreen;
import com.selrifen.v5.ui.screen.RegisterScreen;
import com.selrifen.v5.ui.screen.UserScreen;

/**
 * Shows one SDK screen over the game: the one named by the intent's SCREEN extra.
 */
public class SDKActivity extends FragmentActivity {

    public static final String SCREEN = "screen";
    public static final String SCREEN_LOGIN = "login";
    public static final String SCREEN_REGISTER = "register";
    public static final String SCREEN_USER = "user";
    public static final String SCREEN_ACCOUNT_LINK = "account_link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was already added, so
        // adding another here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String screen = getIntent().getStringExtra(SCREEN);
        Fragment fragment;
        if (SCREEN_REGISTER.equals(screen)) {
            fragment = RegisterScreen.newInstance();
        } else if (SCREEN_USER.equals(screen)) {
            fragment = UserScreen.NewInstance(0, null, 0);
        } else if (SCREEN_ACCOUNT_LINK.equals(screen)) {
            fragment = new AccountLinkScreen();
        } else {
            // A missing or unknown SCREEN value, and SCREEN_LOGIN itself, all open the login
            // screen.
            fragment = new LoginScreen();
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
