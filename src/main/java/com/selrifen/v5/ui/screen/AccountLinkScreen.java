/*
 * Reuses LoginScreen's network setup and session callback but supplies its own layout and a link
 * button. A click checks both fields on the device first, so only input that passes validate
 * reaches the server. The server's answer then goes through sessionCallback, just as a login's
 * does.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;

import butterknife.ButterKnife;

/**
 * Gives the logged-in quick-play account a username and password, under RegisterScreen's rules.
 * Success keeps the linked user as the session and posts it on "AccountLinkSuccess".
 */
public class AccountLinkScreen extends LoginScreen {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_account_link, container, false);
        editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        // Close only finishes the activity; unlike LoginScreen's close, it posts no CloseLoginView
        // event.
        ButterKnife.findById(mParent, R.id.com_gamota_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ButterKnife.findById(mParent, R.id.com_gamota_btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = editUsername.getText().toString();
                String password = editPassword.getText().toString();
                String error = validate(username, password);
                if (error != null) {
                    ErrorNotifier.showErrorToast(mContext, error);
                } else {
                    // sessionCallback saves the user with whatever loginType holds when the answer
                    // arrives, so from here on the linked account is stored as a normal login.
                    loginType = "login_normal";
                    networkOperator.linkAccount(username, password, sessionCallback("AccountLinkSuccess"));
                }
            }
        });
        return mParent;
    }

    /**
     * RegisterScreen's username and password rules, in its order; null when both pass.
     */
    private String validate(String username, String password) {
        // The username checks run in this order, so the first failure decides the message: "ann
        // lee" passes the length check but gets the whitespace message rather than the
        // invalid-characters one.
        if (TextUtils.isEmpty(username)) {
            return getString(R.string.com_gamota_username_empty);
        }
        if (username.length() < 6) {
            return getString(R.string.username_characters);
        }
        if (username.matches(".*\\s.*")) {
            return getString(R.string.username_contain_white_space);
        }
        if (!username.matches("^[a-zA-Z0-9_.]*$")) {
            return getString(R.string.username_invalid);
        }
        // The password needs six or more characters, no whitespace, and at least one letter, one
        // digit and one of @#$%^&+=!: "abcdef" fails, "abc12!" passes.
        if (password.length() < 6 || password.matches(".*\\s.*") || !password.matches("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[@#$%^&+=!]).*$")) {
            return getString(R.string.com_gamota_password_invalid);
        }
        return null;
    }
}
