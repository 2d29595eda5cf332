/*
 * Shows a web page under a two-button tab bar. Each click restyles both buttons and reloads the
 * shared WebView with the chosen link. The opening tab comes from the "tab" argument, adjusted by
 * which tabs are switched on.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;

/**
 * News (tab 0) and events (tab 1), each only when the SDK config switches it on.
 */
public class InfomationScreen extends BaseFragment {

    private Button btnNews, btnEvent;
    private WebView webView;

    /**
     * onCreateView reads the "tab" argument, so the screen must be built here rather than with
     * new.
     */
    public static InfomationScreen NewInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        InfomationScreen fragment = new InfomationScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_infomation, container, false);
        btnNews = ButterKnife.findById(mParent, R.id.com_gamota_btn_news);
        btnEvent = ButterKnife.findById(mParent, R.id.com_gamota_btn_event);
        webView = ButterKnife.findById(mParent, R.id.com_gamota_webview);
        btnNews.setVisibility(preferenceHelper.getFloatButtonNewsStatus() ? View.VISIBLE : View.GONE);
        btnEvent.setVisibility(preferenceHelper.getFloatButtonEventStatus() ? View.VISIBLE : View.GONE);
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        btnEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        // Worked cases: tab 1 with events on opens events; tab 0 with news off and events on opens
        // events; tab 1 with events off falls back to tab 0 and loads the news link, even when
        // news is switched off too.
        boolean isEvents = getArguments().getInt("tab", 0) == 1 || !preferenceHelper.getFloatButtonNewsStatus();
        showTab(isEvents && preferenceHelper.getFloatButtonEventStatus() ? 1 : 0);
        return mParent;
    }

    private void showTab(int tab) {
        // Both backgrounds are set together, so exactly one button shows as selected.
        btnNews.setBackgroundResource(tab == 0 ? R.drawable.tab_bg_selected : R.drawable.tab_bg_unselected);
        btnEvent.setBackgroundResource(tab == 1 ? R.drawable.tab_bg_selected : R.drawable.tab_bg_unselected);
        WebviewScreen.loadUrl(webView, tab == 1 ? preferenceHelper.getEventLink() : preferenceHelper.getNewsLink());
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
    }
}
