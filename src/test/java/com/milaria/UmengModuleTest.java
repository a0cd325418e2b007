/*
 * Tests UmengModule through Example. A Robolectric shadow of the analytics SDK records each call
 * as text, and newProcess resets the module's static state before every test as a new process
 * would. Initialization is refused until consent is stored and then resolves one stable device
 * token. Notification taps go to JS while a context is live and are held once otherwise; analytics
 * values reach the SDK as strings, and errors are logged under UMCrash.
 */
package com.milaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.milaria.example.Example;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengModuleTest.ShadowMobclickAgent.class)
public class UmengModuleTest {
    /** Captures what reaches the real analytics SDK. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static, so the list outlives each test; newProcess clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void setPageCollectionMode(MobclickAgent.PageMode mode) {
            calls.add("mode " + mode);
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> values) {
            // TreeMap sorts the keys, giving stable text such as "play {episode=3, ratio=2.5,
            // title=Heat, vip=true}".
            calls.add(eventId + " " + new TreeMap<>(values));
        }

        @Implementation
        protected static void onPageStart(String page) {
            calls.add("start " + page);
        }

        @Implementation
        protected static void onPageEnd(String page) {
            calls.add("end " + page);
        }

        @Implementation
        protected static void onProfileSignIn(String userId) {
            calls.add("signIn " + userId);
        }

        @Implementation
        protected static void onProfileSignOff() {
            calls.add("signOff");
        }

        @Implementation
        protected static void reportError(Context context, String error) {
            calls.add("error " + error);
        }
    }

    private final Example host = new Example();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        // These statics outlive the host of each test, so without the reset one test's
        // initialization or pending notification would leak into the next; the names must match
        // the module's fields.
        for (String name : new String[] {"initialized", "pendingNotification"}) {
            Field field = UmengModule.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("initialized") ? false : null);
        }
        ShadowMobclickAgent.calls.clear();
    }

    /** A promise whose result (or {code, message} rejection) goes to results. */
    private PromiseImpl promise() {
        // Both settle paths record the first argument: the resolved value, or the rejection's map
        // of code and message.
        return new PromiseImpl(args -> results.add(args[0]), args -> results.add(args[0]));
    }

    private Object last() {
        return results.get(results.size() - 1);
    }

    private String initialize(boolean consent) throws Exception {
        host.call("PrivacyConsentModule", "setAgreed", consent);
        host.call("UmengModule", "initialize", promise());
        // String.valueOf lets a rejection map be compared as text.
        return String.valueOf(last());
    }

    private void tap(String title) {
        UMessage message = new UMessage();
        message.title = title;
        message.text = "Episode 2 is out";
        message.custom = "movie:7";
        message.extra = Collections.singletonMap("screen", "detail");
        Context app = RuntimeEnvironment.getApplication();
        // Delivers the tap through the click handler the push SDK holds, as a real notification
        // tap would.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
    }

    @Test
    public void initializeNeedsConsentThenRegistersOnceAndResolvesTheSameToken() throws Exception {
        assertEquals("{code=PRIVACY_NOT_AGREED, message=Privacy consent is required}", initialize(false));
        assertTrue(ShadowMobclickAgent.calls.isEmpty());
        // Without consent, nothing registers, so the registration id is empty.
        assertEquals("", PushAgent.getInstance(host.context).getRegistrationId());
        String token = initialize(true);
        assertEquals(32, token.length());
        // A second initialize resolves the same token, and the single "mode MANUAL" call shows the
        // SDK set up only once.
        assertEquals(token, initialize(true));
        assertEquals(Collections.singletonList("mode MANUAL"), ShadowMobclickAgent.calls);
    }

    @Test
    public void deviceTokenAndAliases() throws Exception {
        String token = initialize(true);
        host.call("UmengModule", "getDeviceToken", promise());
        assertEquals(token, last());
        host.call("UmengModule", "setAlias", "user-42", promise());
        assertEquals(true, last());
        host.call("UmengModule", "deleteAlias", "user-42", promise());
        assertEquals(true, last());
        // Deleting an alias that is already gone rejects with UMENG_ALIAS_DELETE_FAILED, while an
        // empty alias resolves true.
        host.call("UmengModule", "deleteAlias", "user-42", promise());
        assertEquals("UMENG_ALIAS_DELETE_FAILED", ((ReadableMap) last()).getString("code"));
        host.call("UmengModule", "deleteAlias", "", promise());
        assertEquals(true, last());
    }

    @Test
    public void aTappedNotificationReachesJsOrWaitsOnceForIt() throws Exception {
        initialize(true);
        tap("New episode");
        // Module events put the event name first and the payload second.
        Object[] sent = host.context.sentToJs.get(0);
        assertEquals("UmengNotificationOpened", sent[0]);
        ReadableMap notification = (ReadableMap) sent[1];
        assertEquals("New episode", notification.getString("title"));
        assertEquals("Episode 2 is out", notification.getString("body"));
        assertEquals("movie:7", notification.getString("custom"));
        assertEquals("detail", notification.getMap("extras").getString("screen"));
        // With the context destroyed, the next tap is held instead of sent, so the count stays at
        // 1.
        host.context.destroy();
        tap("Cold start");
        assertEquals(1, host.context.sentToJs.size());
        host.call("UmengModule", "getInitialNotification", promise());
        assertEquals("Cold start", ((ReadableMap) last()).getString("title"));
        // The held notification is handed out once; the second request resolves null.
        host.call("UmengModule", "getInitialNotification", promise());
        assertNull(last());
        // A new host models a JS reload; initializing it again sends later taps to its context.
        Example reloaded = new Example();
        reloaded.call("UmengModule", "initialize", promise());
        tap("After reload");
        assertEquals("After reload", ((ReadableMap) reloaded.context.sentToJs.get(0)[1]).getString("title"));
    }

    @Test
    public void analyticsReachTheSdkWithEachValueAsItsText() throws Exception {
        // Each value is sent as its text, and the null entry is dropped.
        host.call("UmengModule", "onEvent", "play", JavaOnlyMap.of("title", "Heat", "episode", 3, "ratio", 2.5, "vip", true, "none", null));
        assertEquals("play {episode=3, ratio=2.5, title=Heat, vip=true}", ShadowMobclickAgent.calls.get(0));
        host.call("UmengModule", "onPageStart", "Home");
        host.call("UmengModule", "onPageEnd", "Home");
        host.call("UmengModule", "signIn", "user-42");
        host.call("UmengModule", "signOff");
        host.call("UmengModule", "reportError", "TypeError: x is undefined");
        assertEquals("[start Home, end Home, signIn user-42, signOff, error TypeError: x is undefined]",
            ShadowMobclickAgent.calls.subList(1, 6).toString());
        ShadowLog.LogItem crashLog = ShadowLog.getLogsForTag("UMCrash").get(0);
        assertTrue(crashLog.msg.contains("react_native: TypeError: x is undefined"));
        // The crash log still carries the user id from the earlier sign-in, even though signOff
        // came before reportError.
        assertTrue(crashLog.msg.contains("user_id=user-42"));
    }
}
