// Stand-in for the Umeng push SDK and its push service (no served version has these members):
// one per application. Registration gives this install a device token, made once and kept in the
// app's SharedPreferences; aliases are kept there too, one under each type.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static final String TOKEN = "device_token";
    private static PushAgent instance;

    private final Context application;
    private final SharedPreferences store;
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context application) {
        this.application = application;
        store = application.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    /**
     * Ignored here; in Umeng, false hides notifications while the app is foreground.
     */
    public void setNotificationOnForeground(boolean show) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** Where a tapped notification goes. */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void register(UPushRegisterCallback callback) {
        if (!store.contains(TOKEN)) {
            // The token is made locally and the callback runs before register returns; Umeng gets
            // it asynchronously from its service.
            store.edit().putString(TOKEN, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        callback.onSuccess(getRegistrationId());
    }

    /** Empty before registration. */
    public String getRegistrationId() {
        return store.getString(TOKEN, "");
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        store.edit().putString("alias_" + type, alias).apply();
        callback.onMessage(true, "alias set");
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        if (!alias.equals(store.getString("alias_" + type, null))) {
            callback.onMessage(false, "alias " + alias + " is not set for " + type);
            return;
        }
        store.edit().remove("alias_" + type).apply();
        callback.onMessage(true, "alias deleted");
    }
}
