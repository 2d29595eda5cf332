/*
 * Builds the login view, sends its four buttons through one onClick, and routes both kinds of
 * login through the same sessionCallback. loginType is set just before each request because the
 * callback reads it when the answer arrives and saves it with the user. AccountLinkScreen extends
 * this class and reuses networkOperator, the two fields, loginType and sessionCallback.
 */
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
 * Login with a username and password, or quick play with this device's account. Success stores
 * the session and posts "LoginSuccess"; close without a login posts "CloseLoginView".
 */
public class LoginScreen extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginScreen";

    /**
     * Protected so that AccountLinkScreen can bind these fields from its own layout.
     */
    protected EditText editUsername, editPassword;
    protected NetworkOperator networkOperator;
    protected String loginType;

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        ButterKnife.findById(mParent, R.id.com_gamota_btn_login).setOnClickListener(this);
        ButterKnife.findById(mParent, R.id.com_gamota_btn_quick_play).setOnClickListener(this);
        ButterKnife.findById(mParent, R.id.com_gamota_btn_register).setOnClickListener(this);
        ButterKnife.findById(mParent, R.id.com_gamota_btn_close).setOnClickListener(this);
        return mParent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_btn_login) {
            String username = editUsername.getText().toString();
            String password = editPassword.getText().toString();
            // Only emptiness is checked here; any other problem with the credentials comes back as
            // the server's message.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_login_empty));
                return;
            }
            loginType = "login_normal";
            networkOperator.login(username, password, sessionCallback("LoginSuccess"));
        } else if (id == R.id.com_gamota_btn_quick_play) {
            loginType = "login_quick";
            // Quick play sends no credentials, only the device id read from the preferences.
            networkOperator.quickLogin(Util.getGMODeviceId(preferenceHelper), sessionCallback("LoginSuccess"));
        } else if (id == R.id.com_gamota_btn_register) {
            // replace removes this screen from the container, and nothing goes on the back stack,
            // so Back leaves the activity instead of returning to login.
            getParentFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RegisterScreen.newInstance()).commit();
        } else if (id == R.id.com_gamota_btn_close) {
            // This event is posted only on the close path; a successful login finishes the
            // activity after posting LoginSuccess instead.
            EventBus.getDefault().post(true, "CloseLoginView");
            getActivity().finish();
        }
    }

    /**
     * Stores the user the server answers with as the session and posts it under eventTag, or shows
     * the server's message.
     */
    protected CancelableCallback<ResponseBody> sessionCallback(final String eventTag) {
        return new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = JsonUtil.getResponseData(response);
                try {
                    // Any exception while reading the answer, such as a missing error_code or data
                    // field, ends in the generic error toast below.
                    if (json.getInt("error_code") == 0) {
                        // Saving comes first because createLoginResult on the next line reads the
                        // user back from encryptedPreferences, so the order save, post, finish
                        // must stay.
                        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, json.getJSONObject("data"), getActivity());
                        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), eventTag);
                        getActivity().finish();
                    } else {
                        // The server's own message is shown as it is, for example for a wrong
                        // password.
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
        };
    }

    @Override
    public void loadData() {
    }
}
