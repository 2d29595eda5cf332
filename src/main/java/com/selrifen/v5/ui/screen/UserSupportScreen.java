/*
 * Builds its own view instead of WebviewScreen's, so it needs no arguments, and reuses the
 * parent's loadUrl and withAccessToken.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrifen.v5.R;

import butterknife.ButterKnife;

/**
 * The support page for the current role and server, as SetRoleWithRoleName stored them.
 */
public class UserSupportScreen extends WebviewScreen {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        TextView tvTitle = ButterKnife.findById(mParent, R.id.com_gamota_title);
        // Each value falls back to "00000" when no role has been set.
        tvTitle.setText(getString(R.string.com_gamota_support_role, encryptedPreferences.getString("roleName", "00000"),
                encryptedPreferences.getString("serverName", "00000")));
        // With role r42 on server s7, the url becomes the support link plus
        // "?role_id=r42&server_id=s7"; because it now contains "?", the token is appended with
        // "&".
        loadUrl(ButterKnife.findById(mParent, R.id.com_gamota_webview),
                withAccessToken(preferenceHelper.getSupportLink() + "?role_id=" + encryptedPreferences.getString("roleId", "00000")
                        + "&server_id=" + encryptedPreferences.getString("serverId", "00000")));
        return mParent;
    }
}
