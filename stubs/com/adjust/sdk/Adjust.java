package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adjust SDK, which is not served: it keeps every tracked event in order.
 */
public class Adjust {

    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}
