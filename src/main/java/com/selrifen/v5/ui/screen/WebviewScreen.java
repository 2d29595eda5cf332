/*
 * Reads url, title and isUserPage from the arguments that NewInstance sets, so it must be built
 * there. Subclasses such as UserSupportScreen skip the arguments by building their own view, and
 * its two helpers are shared within the package.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;

/**
 * A titled web page. With isUserPage the logged-in user's access token goes with the url, so the
 * page shows that user's own account.
 */
public class WebviewScreen extends BaseFragment {

    public static WebviewScreen NewInstance(String url, String title, boolean isUserPage) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("isUserPage", isUserPage);
        WebviewScreen fragment = new WebviewScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        TextView tvTitle = ButterKnife.findById(mParent, R.id.com_gamota_title);
        tvTitle.setText(getArguments().getString("title"));
        String url = getArguments().getString("url");
        if (getArguments().getBoolean("isUserPage")) {
            url = withAccessToken(url);
        }
        loadUrl(ButterKnife.findById(mParent, R.id.com_gamota_webview), url);
        return mParent;
    }

    String withAccessToken(String url) {
        // The separator depends on the url: "page/profile" becomes "page/profile?access_token=T",
        // while "page?a=1" becomes "page?a=1&access_token=T". The token is read from the stored
        // session on every call.
        return url + (url.contains("?") ? "&" : "?") + "access_token="
                + Util.createLoginResult(mContext, encryptedPreferences).getAccessToken();
    }

    static void loadUrl(WebView webView, String url) {
        // JavaScript is enabled, and a plain WebViewClient keeps link clicks inside this WebView
        // rather than handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
    }
}
