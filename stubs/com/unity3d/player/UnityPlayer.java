package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player, which is not served: the activity the game runs in, and the messages
 * the plug-in sends to the game's objects, logged and kept in order for whoever reads them.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Each message as {gameObject, method, text}.
     */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
        messages.add(new String[]{gameObject, method, text});
    }
}
