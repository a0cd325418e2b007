// Stand-in for the Umeng crash SDK (no served version has these members): called members only.
// It keeps custom info; a custom log goes to the Android log with its type and the custom info.
package com.umeng.umcrash;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class UMCrash {
    private static final Map<String, String> customInfo = new TreeMap<>();

    /**
     * Empty: unlike the Umeng SDK, this captures no crashes.
     */
    public static void init(Context context, String appKey, String channel) {
    }

    public static void setDebug(boolean debug) {
    }

    public static synchronized void addCustomInfo(String key, String value) {
        customInfo.put(key, value);
    }

    public static synchronized void generateCustomLog(String log, String type) {
        Log.e("UMCrash", type + ": " + log + " " + customInfo);
    }
}
