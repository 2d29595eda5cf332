package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Gives the logged-in quick-play account a username and password, under RegisterScreen's rules.
 * Success keeps the linked user as the session and posts "AccountLinkSuccess".
 */
public class AccountLinkScreen extends BaseFragment {
    private static final String TAG = "AccountLinkScreen";

    private EditText editUsername, editPassword;
    private NetworkOperator networkOperator;

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_account_link, container, false);
        editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        ButterKnife.findById(mParent, R.id.com_gamota_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ButterKnife.findById(mParent, R.id.com_gamota_btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = validate(editUsername.getText().toString(), editPassword.getText().toString());
                if (error != null) {
                    ErrorNotifier.showErrorToast(mContext, error);
                } else {
                    link(editUsername.getText().toString(), editPassword.getText().toString());
                }
            }
        });
        return mParent;
    }

    /**
     * RegisterScreen's username and password rules, in its order; null when both pass.
     */
    private String validate(String username, String password) {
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
        if (password.length() < 6 || password.matches(".*\\s.*") || !password.matches("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[@#$%^&+=!]).*$")) {
            return getString(R.string.com_gamota_password_invalid);
        }
        return null;
    }

    private void link(String username, String password) {
        networkOperator.linkAccount(username, password, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = JsonUtil.getResponseData(response);
                try {
                    if (json.getInt("error_code") == 0) {
                        Util.saveUserInfoLoginSuccess(encryptedPreferences, "login_normal", json.getJSONObject("data"), getActivity());
                        EventBus.getDefault().post(true, "AccountLinkSuccess");
                        getActivity().finish();
                    } else {
                        ErrorNotifier.showErrorToast(mContext, json.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
            }
        });
    }

    @Override
    public void loadData() {
    }
}
