package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserScreen extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {

    private TabHost tabHost;
    private int viewPagerCurentItem;
    private String packageID;
    int tabLayoutCurrentItem = 0;

    private Button btnTabUserInfo, btnInbox, btnNews, btnTabIC, btnTabSupport, btnLogout;
    private RelativeLayout btnTabInbox, btnTabNews;
    private NetworkOperator networkOperator;
    private ImageButton btnClose;
    private ImageView newsUnreadDot, logoSDK;
    private TextView notiInboxUnread;
    private FrameLayout frTabVertical;

    public static UserScreen NewInstance(int viewPagerCurentItem, String packageID, int tabLayoutCurrentItem) {
        Bundle args = new Bundle();
        args.putInt("viewPagerCurentItem", viewPagerCurentItem);
        args.putInt("tabLayoutCurrentItem", tabLayoutCurrentItem);
        args.putString("packageID", packageID);
        UserScreen fragment = new UserScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        viewPagerCurentItem = bundle.getInt("viewPagerCurentItem", 0);
        tabLayoutCurrentItem = bundle.getInt("tabLayoutCurrentItem", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParent = inflater.inflate(R.layout.com_gamota_fragment_user, container, false);
        ButterKnife.bind(this, mParent);
        EventBus.getDefault().register(this);
        networkOperator = NetworkOperator.getInstance().init(getContext());
        btnTabUserInfo = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        newsUnreadDot = ButterKnife.findById(mParent, R.id.com_gamota_news_unread);
        btnTabInbox = ButterKnife.findById(mParent, R.id.btnTabInbox);
        btnInbox = ButterKnife.findById(mParent, R.id.btnInbox);
        logoSDK = ButterKnife.findById(mParent, R.id.com_gamota_sdk_logo);

        btnTabNews = ButterKnife.findById(mParent, R.id.btnTabNewsEvent);
        btnNews = ButterKnife.findById(mParent, R.id.btnNews);
        btnTabIC = ButterKnife.findById(mParent, R.id.btnTabInviteCode);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        btnLogout = ButterKnife.findById(mParent, R.id.btnLogout);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        notiInboxUnread = ButterKnife.findById(mParent, R.id.com_gamota_noti_inbox_unread);
        frTabVertical = ButterKnife.findById(mParent, R.id.frTabVertical);

        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        initTabHost();
        checkShowTab();
        getInboxList();
        if (!preferenceHelper.getSDKLogo().isEmpty()) {
            Picasso.with(getContext()).load(preferenceHelper.getSDKLogo()).fit().centerCrop()
                    .into(logoSDK);
        }

        return mParent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (preferenceHelper.isShowBadge()) {
            newsUnreadDot.setVisibility(View.VISIBLE);
        } else newsUnreadDot.setVisibility(View.GONE);
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
    }

    private void getInboxList() {
        networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject res = JsonUtil.getResponseData(response);
                if (res != null) {
                    try {
                        int errorCode = res.getInt("errorCode");
                        if (errorCode == 0) {
                            String resData = res.getString("data");
                            if (!TextUtils.isEmpty(resData)) {
                                Gson gson = new Gson();
                                InboxData result = gson.fromJson(resData, InboxData.class);
                                setupInboxUnread(result.getTotal_unread());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void setupInboxUnread(int unreadNum) {
        if (unreadNum > 0) {
            notiInboxUnread.setVisibility(View.VISIBLE);
        } else {
            notiInboxUnread.setVisibility(View.GONE);
        }
        notiInboxUnread.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
    }

    private void initTabHost() {
        tabHost.setup();
        tabHost.getTabWidget().setVisibility(View.INVISIBLE);
        tabHost.setOnTabChangedListener(this);
        createTab("user_info", "UserInfo");
        createTab("inbox", "Inbox");
        createTab("infomation", "Infomation");
        createTab("invite_code", "Invite Code");
        createTab("support", "Support");
        btnTabUserInfo.setOnClickListener(this);
        btnTabInbox.setOnClickListener(this);
        btnTabNews.setOnClickListener(this);
        btnTabIC.setOnClickListener(this);
        btnTabSupport.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        if (viewPagerCurentItem == 0) {
            tabUserInfoActive();
        } else if (viewPagerCurentItem == 1) {
            tabInboxActive();
        } else if (viewPagerCurentItem == 2) {
            if (preferenceHelper.getFloatButtonNewsStatus() || preferenceHelper.getFloatButtonEventStatus())
                tabNewsActive();
            else
                tabSupportActive();
        } else if (viewPagerCurentItem == 3) {
            tabInviteCodeActive();
        } else if (viewPagerCurentItem == 4) {
            tabSupportActive();
        }

        checkCurrentTab(viewPagerCurentItem);
    }

    private void checkShowTab() {
        if (preferenceHelper.getFloatButtonInboxStatus()) {
            btnTabInbox.setVisibility(View.VISIBLE);
        } else {
            btnTabInbox.setVisibility(View.GONE);
        }

        if (preferenceHelper.getFloatButtonNewsStatus() || preferenceHelper.getFloatButtonEventStatus()) {
            btnTabNews.setVisibility(View.VISIBLE);
        } else {
            btnTabNews.setVisibility(View.GONE);
        }

        if (preferenceHelper.getFloatButtonInviteCodeStatus()) {
            btnTabIC.setVisibility(View.VISIBLE);
        } else {
            btnTabIC.setVisibility(View.GONE);
        }

        if (preferenceHelper.getFloatButtonSupportStatus()) {
            if (!encryptedPreferences.getString("roleId","00000").equals("00000")
                    && !encryptedPreferences.getString("roleName", "00000").equals("00000"))
                btnTabSupport.setVisibility(View.VISIBLE);
            else btnTabSupport.setVisibility(View.GONE);
        } else btnTabSupport.setVisibility(View.GONE);
    }

    private void createTab(String tag, String title) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        spec.setIndicator(title);
        spec.setContent(new DummyTabContent(mContext));
        tabHost.addTab(spec);
    }

    private void tabUnSelected() {
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
    }

    private void tabUserInfoActive() {
        setTextFromTab();
        tabUnSelected();
        tabRemoveIcon();
        tabHost.setCurrentTab(0);
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabInboxActive() {
        setTextFromTab();
        tabUnSelected();
        tabRemoveIcon();
        tabHost.setCurrentTab(1);
        btnTabInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabNewsActive() {
        setTextFromTab();
        tabUnSelected();
        tabRemoveIcon();
        tabHost.setCurrentTab(2);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabInviteCodeActive() {
        setTextFromTab();
        tabUnSelected();
        tabRemoveIcon();
        tabHost.setCurrentTab(3);
        btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabSupportActive() {
        setTextFromTab();
        tabUnSelected();
        tabRemoveIcon();
        tabHost.setCurrentTab(4);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabRemoveIcon(){
    }
    private void setTextFromTab() {
        btnTabUserInfo.setText(mContext.getString(R.string.com_gamota_tab_user_account));
        btnInbox.setText(mContext.getString(R.string.com_gamota_tab_user_inbox));
        btnNews.setText(mContext.getString(R.string.com_gamota_tab_user_info));
        btnTabIC.setText(mContext.getString(R.string.com_gamota_invite_code));
        btnTabSupport.setText(mContext.getString(R.string.com_gamota_tab_user_support));
        btnLogout.setText(mContext.getString(R.string.com_gamota_logout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fragmentManager = getFragmentManager();
        WebviewScreen userAccFrag = (WebviewScreen) fragmentManager.findFragmentByTag("user_info");
        InboxEntryScreen userInboxFrag = (InboxEntryScreen) fragmentManager.findFragmentByTag("inbox");
        InfomationScreen userInfoFrag = (InfomationScreen) fragmentManager.findFragmentByTag("infomation");
        WebviewScreen userICFrag = (WebviewScreen) fragmentManager.findFragmentByTag("invite_code");
        UserSupportScreen userSupportFrag = (UserSupportScreen) fragmentManager.findFragmentByTag("support");

        FragmentTransaction ft = fragmentManager.beginTransaction();
        attachFragment(ft, userAccFrag,
                WebviewScreen.NewInstance(preferenceHelper.getProfileUrl()+"?lang="+Util.getDeviceLanguage(),
                        Util.getStringFromResource(mContext, R.string.com_gamota_tab_user_account), true), tabId, "user_info");
        attachFragment(ft, userInboxFrag, new InboxEntryScreen(), tabId, "inbox");
        attachFragment(ft, userInfoFrag, InfomationScreen.NewInstance(tabLayoutCurrentItem), tabId, "infomation");
        attachFragment(ft, userICFrag,
                WebviewScreen.NewInstance(preferenceHelper.getFloatButtonICLink(),
                        Util.getStringFromResource(mContext, R.string.com_gamota_invite_code), true), tabId, "invite_code");
        attachFragment(ft, userSupportFrag, new UserSupportScreen(), tabId, "support");
        ft.commit();
    }

    private void attachFragment(FragmentTransaction ft, Fragment frag, Fragment newFrag, String tabTag, String myTag) {
        if (frag != null) {
            ft.detach(frag);
        }

        if (tabTag.equalsIgnoreCase(myTag)) {
            if (frag == null) {
                ft.add(R.id.realtabcontent, newFrag, myTag);
            } else {
                ft.attach(frag);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int tabId = v.getId();
        Log.e("fuck_oh_newsc", String.valueOf(tabId));

        if (tabId == R.id.btnTabUserInfo) {
            viewPagerCurentItem = 0;
            tabUserInfoActive();
            checkCurrentTab(viewPagerCurentItem);
        } else if (tabId == R.id.btnTabInbox) {
            viewPagerCurentItem = 1;
            tabInboxActive();
            checkCurrentTab(viewPagerCurentItem);
        } else if (tabId == R.id.btnTabNewsEvent) {
            Log.e("fuck_oh_news","ok");
            viewPagerCurentItem = 2;
            tabNewsActive();
            checkCurrentTab(viewPagerCurentItem);
            newsUnreadDot.setVisibility(View.GONE);
            preferenceHelper.setShowBadge(false);
        } else if (tabId == R.id.btnTabInviteCode) {
            viewPagerCurentItem = 3;
            tabInviteCodeActive();
            checkCurrentTab(viewPagerCurentItem);
        } else if (tabId == R.id.btnTabSupport) {
            viewPagerCurentItem = 4;
            tabSupportActive();
            checkCurrentTab(viewPagerCurentItem);
        } else if (tabId == R.id.btnLogout) {
            logout();
        }
    }

    private void checkCurrentTab(int currentTab) {
        EventBus.getDefault().post(currentTab, "UserCurrentTab");
    }

    private void logout() {
        EventBus.getDefault().post(true, "EventLogout");
        getActivity().finish();
    }

    @Subscriber(tag = "DisplayInboxUnread")
    private void onDisplayInboxUnread(int unreadCount) {
        setupInboxUnread(unreadCount);
    }
}
