package com.selrifen.v5;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost answers getTabWidget() only from the activity's views, so it is null while
 * a fragment builds its view; a device answers the TabHost's own @android:id/tabs, as this does.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

    @RealObject
    private TabHost realTabHost;

    @Override
    @Implementation
    protected TabWidget getTabWidget() {
        return realTabHost.findViewById(android.R.id.tabs);
    }
}
