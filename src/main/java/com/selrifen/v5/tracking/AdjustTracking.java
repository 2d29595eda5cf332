/*
 * Reports one Adjust event, chosen by its token, with the level and user id attached as partner
 * parameters so Adjust's partners receive them.
 */
package com.selrifen.v5.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustTracking {

    public static void trackLevelUp(String eventToken, String level, String userId) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addPartnerParameter("level", level);
        adjustEvent.addPartnerParameter("user_id", userId);
        Adjust.trackEvent(adjustEvent);
    }
}
