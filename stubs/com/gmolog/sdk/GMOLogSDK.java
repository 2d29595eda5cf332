package com.gmolog.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's log-server SDK, which is not served: one instance that keeps each
 * logged event as {name, JSON parameters}.
 */
public class GMOLogSDK {

    private static final GMOLogSDK instance = new GMOLogSDK();

    public final List<String[]> loggedEvents = new CopyOnWriteArrayList<>();

    public static GMOLogSDK getInstance() {
        return instance;
    }

    public void logEvent(String eventName, String json) {
        loggedEvents.add(new String[]{eventName, json});
    }
}
