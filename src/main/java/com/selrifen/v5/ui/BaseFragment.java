/*
 * Base for the SDK's fragment screens: it sets up the shared state in onCreate and leaves the two
 * setup steps to subclasses. Android calls onCreate before onCreateView and onViewCreated, so
 * subclasses may read mContext and both preference stores while they build their views.
 */
package com.selrifen.v5.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;

/**
 * The SDK's screens. The context and both preferences are set before initVariables() runs;
 * loadData() runs once the screen's view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected View mParent;
    protected Context mContext;
    protected GamotaPreferencesHelper preferenceHelper;
    protected EncryptedPreferences encryptedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by now, so the activity serves as the context for everything
        // below.
        mContext = getActivity();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = Util.getEncryptedPreferences(mContext);
        initVariables();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public abstract void initVariables();

    public abstract void loadData();
}
