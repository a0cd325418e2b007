/*
 * Bridges Umeng analytics, crash reporting and push to JavaScript. initialize rejects without
 * stored privacy consent; otherwise it configures the SDKs, installs a notification click handler
 * and registers for push, resolving with the device token on success. Clicked notifications become
 * maps that are sent as a device event while a JS instance is active, or kept in
 * pendingNotification for getInitialNotification to take once. The static fields outlive any
 * single module instance, so initialized and a parked notification survive a React reload.
 */
package com.milaria;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.umcrash.UMCrash;

import java.util.HashMap;
import java.util.Map;

public class UmengModule extends ReactContextBaseJavaModule {
    private static final String NOTIFICATION_EVENT = "UmengNotificationOpened";
    /**
     * Set only in the register success callback, so after a failed registration the next
     * initialize runs the whole setup again.
     */
    private static boolean initialized = false;
    /**
     * Holds one notification clicked while no JS instance was active; a later click in that state
     * replaces it, and getInitialNotification clears it.
     */
    private static WritableMap pendingNotification = null;

    /**
     * Static, so the click handler that an earlier module set emits to the current JS instance
     * after a React reload.
     */
    private static ReactApplicationContext reactContext;

    UmengModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "UmengModule";
    }

    @ReactMethod
    public void initialize(final Promise promise) {
        Context context = reactContext.getApplicationContext();
        String appKey = "YOUR_UMENG_APP_KEY";
        if (TextUtils.isEmpty(appKey)) {
            promise.reject("UMENG_CONFIG_MISSING", "UMENG_APP_KEY is not configured");
            return;
        }
        // Consent is checked before the initialized shortcut, so withdrawn consent rejects even
        // after an earlier successful setup.
        if (!PrivacyConsent.isAgreed(reactContext)) {
            promise.reject("PRIVACY_NOT_AGREED", "Privacy consent is required");
            return;
        }
        // Already registered: answer with the current registration id instead of configuring the
        // SDKs again.
        if (initialized) {
            promise.resolve(PushAgent.getInstance(context).getRegistrationId());
            return;
        }

        UMConfigure.setLogEnabled(false);
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, appKey, "official", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        UMCrash.init(context, appKey, "official");
        // In manual mode the only pages counted are those JS marks with onPageStart and onPageEnd.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        UMCrash.setDebug(false);

        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setDebugMode(false);
        pushAgent.setNotificationOnForeground(true);
        // The handler emits first, then calls super so the SDK's default click handling still
        // runs.
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage message) {
                emitNotification(message);
                super.handleMessage(context, message);
            }
        });
        // The promise settles only in these callbacks; until onSuccess, initialized stays false,
        // so a second initialize in that window repeats the setup.
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                initialized = true;
                promise.resolve(deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);
            }
        });
    }

    @ReactMethod
    public void getDeviceToken(Promise promise) {
        promise.resolve(PushAgent.getInstance(reactContext).getRegistrationId());
    }

    @ReactMethod
    public void setAlias(String alias, Promise promise) {
        // The alias type "user_id" here matches the one deleteAlias uses, so a deletion targets
        // the alias set here.
        PushAgent.getInstance(reactContext).setAlias(alias, "user_id", (isSuccess, message) -> {
            if (isSuccess) {
                promise.resolve(true);
            } else {
                promise.reject("UMENG_ALIAS_FAILED", message);
            }
        });
    }

    @ReactMethod
    public void deleteAlias(String alias, Promise promise) {
        // A null or empty alias has nothing to remove, so it resolves true without calling the
        // SDK.
        if (TextUtils.isEmpty(alias)) {
            promise.resolve(true);
            return;
        }
        PushAgent.getInstance(reactContext).deleteAlias(alias, "user_id", (isSuccess, message) -> {
            if (isSuccess) {
                promise.resolve(true);
            } else {
                promise.reject("UMENG_ALIAS_DELETE_FAILED", message);
            }
        });
    }

    @ReactMethod
    public void getInitialNotification(Promise promise) {
        // One-shot: the stored notification is handed over and cleared, so a second call resolves
        // null unless another click was parked meanwhile.
        promise.resolve(pendingNotification);
        pendingNotification = null;
    }

    @ReactMethod
    public void onEvent(String eventId, ReadableMap data) {
        MobclickAgent.onEvent(reactContext, eventId, toStringMap(data));
    }

    @ReactMethod
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @ReactMethod
    public void signIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
        UMCrash.addCustomInfo("user_id", userId);
    }

    @ReactMethod
    public void signOff() {
        MobclickAgent.onProfileSignOff();
    }

    @ReactMethod
    public void reportError(String error) {
        MobclickAgent.reportError(reactContext, error);
        // Sent to both analytics errors and the crash log, tagged react_native.
        UMCrash.generateCustomLog(error, "react_native");
    }

    /**
     * Empty because emitting goes through the device event emitter and needs no native
     * bookkeeping; the JS event emitter calls these methods.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(double count) {
    }

    /**
     * Maps title, text and custom to title, body and custom, and copies every extra entry into
     * extras, which stays empty when the message has none. Without an active JS instance the map
     * is parked instead of emitted.
     */
    private void emitNotification(UMessage message) {
        WritableMap notification = Arguments.createMap();
        notification.putString("title", message.title);
        notification.putString("body", message.text);
        notification.putString("custom", message.custom);
        WritableMap extras = Arguments.createMap();
        if (message.extra != null) {
            for (Map.Entry<String, String> entry : message.extra.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        notification.putMap("extras", extras);
        if (reactContext.hasActiveCatalystInstance()) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(NOTIFICATION_EVENT, notification);
        } else {
            pendingNotification = notification;
        }
    }

    /**
     * Returns an empty map for null input and leaves out null-valued keys. Other values become
     * text: true gives "true", 2.5 gives "2.5", and a nested map or array gives the text of its
     * Java collection.
     */
    private Map<String, String> toStringMap(ReadableMap data) {
        Map<String, String> values = new HashMap<>();
        if (data == null) {
            return values;
        }
        Map<String, Object> raw = data.toHashMap();
        ReadableMapKeySetIterator iterator = data.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            if (!data.isNull(key)) {
                // JS numbers arrive as doubles; a whole one keeps the text JS gives it ("3", not "3.0").
                Object value = raw.get(key);
                values.put(key, value instanceof Double && (Double) value % 1 == 0
                        ? String.valueOf(((Double) value).longValue()) : String.valueOf(value));
            }
        }
        return values;
    }
}
