/*
 * Writes a JSON object to the debug log, or "null" when given null.
 */
package com.selrifen.v5.commons;

import android.util.Log;

import org.json.JSONObject;

public class LogUtil {

    public static void log(String tag, JSONObject json) {
        Log.d(tag, String.valueOf(json));
    }
}
