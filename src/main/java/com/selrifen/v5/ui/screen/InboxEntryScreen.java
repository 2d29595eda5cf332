/*
 * Fetches the inbox from loadData, after onCreateView has found the list, and fills the list with
 * one two-line row per message, title over content. The same response carries the unread total,
 * which is posted on the event bus each time the screen loads.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The logged-in user's inbox. The unread count goes to UserScreen's badge on "DisplayInboxUnread".
 */
public class InboxEntryScreen extends BaseFragment {

    private ListView listInbox;
    private NetworkOperator networkOperator;

    @Override
    public void initVariables() {
        // Set in initVariables, which BaseFragment runs from onCreate, so it is ready before
        // loadData needs it.
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_inbox, container, false);
        listInbox = ButterKnife.findById(mParent, R.id.com_gamota_list_inbox);
        return mParent;
    }

    @Override
    public void loadData() {
        networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject res = JsonUtil.getResponseData(response);
                try {
                    // A null body or a nonzero errorCode leaves the list as it was and shows no
                    // message.
                    if (res != null && res.getInt("errorCode") == 0) {
                        // The data field is itself a JSON string, which Gson parses separately
                        // into InboxData.
                        InboxData result = new Gson().fromJson(res.getString("data"), InboxData.class);
                        List<String> rows = new ArrayList<>();
                        for (InboxData.Message message : result.getMessages()) {
                            rows.add(message.getTitle() + "\n" + message.getContent());
                        }
                        // A new adapter replaces the old one, so a reload shows only the latest
                        // list.
                        listInbox.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows));
                        EventBus.getDefault().post(result.getTotal_unread(), "DisplayInboxUnread");
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged; the user sees no error.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
            }
        });
    }
}
