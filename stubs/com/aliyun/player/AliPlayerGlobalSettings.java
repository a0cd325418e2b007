// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
// Process-wide network and cache settings, which only a real engine would use.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerGlobalSettings {
    public static void enableHttpDns(boolean enable) {
    }

    public static void enableEnhancedHttpDns(boolean enable) {
    }

    public static void setUseHttp2(boolean use) {
    }

    public static void enableLocalCache(boolean enable, Context context) {
    }

    public static void setCacheFileClearConfig(long expireMin, long maxCapacityMB, long freeStorageMB) {
    }
}
