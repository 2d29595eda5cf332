package com.selrifen.v5.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DebugMode {

    /**
     * Logs the text only in a debuggable build of the game.
     */
    public static void run(Context context, String tag, String text) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(tag, text);
        }
    }
}
