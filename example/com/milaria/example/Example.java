/*
 * Builds one React Native host per instance for tests and for a printed demo run, then reaches
 * into it the way the bridge would. The constructor resumes the context with the activity first,
 * then indexes every module and view manager from the two packages by its JS name. call finds a
 * module method through reflection. context.sentToJs records what native code emitted, so callers
 * can read it and clear it. weChatAnswers delivers a pay response to WXPayEntryActivity along the
 * same route WeChat takes. run walks the player view, the consent and analytics modules, and the
 * pay module in turn.
 */
package com.milaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.milaria.AppPackage;
import com.milaria.wxapi.WXPayEntryActivity;
import com.milaria.wxapi.WxpayPackage;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does React Native's part over Robolectric's application: makes the host context with a resumed
 * activity, loads both packages, and calls the modules and the player view as the app's JS would,
 * printing what comes back to JS. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Built on the Robolectric application, so SharedPreferences and other app-level state are
     * that application's, fresh for each test.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * setup() takes the activity through create, start and resume, so the context can be resumed
     * with a live activity.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * LinkedHashMap keeps creation order: PrivacyConsentModule, UmengModule, Wxpay, which
     * AppPackageTest checks; a later entry with the same name replaces an earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> managers = new LinkedHashMap<>();

    /** The host: the context resumed with the activity, and both packages loaded. */
    public Example() {
        // Resuming before the modules exist makes this activity the context's current one from the
        // start; picture-in-picture depends on it, as AliPlayerViewTest shows after onHostDestroy.
        context.onHostResume(activity);
        for (ReactPackage reactPackage : Arrays.asList(new AppPackage(), new WxpayPackage())) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                managers.put(manager.getName(), manager);
            }
        }
    }

    /** Calls a module's @ReactMethod by name, as the bridge does for JS. */
    public Object call(String module, String method, Object... args) throws Exception {
        // getMethods lists only public methods, so a private @ReactMethod is never found; a module
        // name missing from the map throws NullPointerException here rather than
        // NoSuchMethodException.
        for (Method candidate : modules.get(module).getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                // The first public annotated method with the name wins, whatever its parameters,
                // and args pass through unchanged, so callers must give bridge types such as
                // JavaOnlyMap, PromiseImpl or Boolean in parameter order; void methods return
                // null.
                return candidate.invoke(modules.get(module), args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** WeChat's part: it sends the response to the app's WXPayEntryActivity, which the host starts. */
    public static WXPayEntryActivity weChatAnswers(Context context, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The bundle carries the response's fields plus the SDK's token entry, as a message from
        // WeChat would.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // Under Robolectric the activity start that send makes is recorded, not performed; the
        // next line picks it up.
        MMessageActV2.send(context, args);
        // Pops the intent send recorded; it is null if send started nothing, and building the
        // activity from it would then lack the response.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building the activity runs onCreate, which passes the intent to the SDK; a pay response
        // then reaches onResp before this returns.
        return Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
    }

    private static Callback print(String label) {
        // Prints the arguments exactly as JS would get them, e.g. "  pay rejected [...]".
        return args -> System.out.println("  " + label + " " + Arrays.toString(args));
    }

    private static PromiseImpl promise(String label) {
        // Resolve and reject print under separate labels, so the output shows which way each
        // promise settled.
        return new PromiseImpl(print(label + " resolved"), print(label + " rejected"));
    }

    /** Prints what native code sent to JS since the last call, then forgets it. */
    private void printSentToJs() {
        // Entries differ by how they were sent: view events put the event name second and the
        // payload third, while module events put the name first.
        for (Object[] sent : context.sentToJs) {
            System.out.println("  event " + Arrays.toString(sent));
        }
        // Clearing here keeps each section's printout to its own events.
        context.sentToJs.clear();
    }

    @Test
    public void run() throws Exception {
        System.out.println("modules: " + modules.keySet() + ", view managers: " + managers.keySet());

        System.out.println("AliPlayerView: a URL played at 2x for 2 s");
        // One 60-second 1280x720 video with a single HD track and no error; a prepared player
        // reports these figures.
        AliPlayerFactory.setMedia(new MediaInfo(60000, 1280, 720, Arrays.asList(
            new TrackInfo(0, TrackInfo.Type.TYPE_VIDEO, "HD", "720p", 2000000, 1280, 720)), null));
        ViewManager manager = managers.get("AliPlayerView");
        android.view.View view = manager.createView(11, new ThemedReactContext(context, activity));
        // autoPlay false holds playback until the start command; speed 2 plays two seconds of
        // media per second of clock.
        manager.updateProperties(view, JavaOnlyMap.of(
            "sourceUrl", "https://media.example/movie.m3u8", "autoPlay", false, "speed", 2));
        activity.setContentView(view);
        manager.receiveCommand(view, "prepare", new JavaOnlyArray());
        // Runs the callbacks prepare posted, so the view is prepared before start.
        shadowOf(Looper.getMainLooper()).idle();
        manager.receiveCommand(view, "start", new JavaOnlyArray());
        // Advances the main looper's clock by 2 s, which at speed 2 carries playback to about 4 s
        // of media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releases the player; the view sends nothing to JS after this.
        manager.onDropViewInstance(view);
        printSentToJs();

        System.out.println("PrivacyConsentModule and UmengModule");
        // Prints false first, so the first initialize rejects for lack of consent; after setAgreed
        // the second initialize resolves with the device token.
        System.out.println("  isAgreed " + call("PrivacyConsentModule", "isAgreed"));
        call("UmengModule", "initialize", promise("initialize"));
        call("PrivacyConsentModule", "setAgreed", true);
        System.out.println("  isAgreed " + call("PrivacyConsentModule", "isAgreed"));
        call("UmengModule", "initialize", promise("initialize"));
        call("UmengModule", "setAlias", "user-42", promise("setAlias"));

        System.out.println("Wxpay");
        call("Wxpay", "isSupported", promise("isSupported"));
        // Passes only these three fields; the promise stays with the module until something
        // settles it, and run prints whatever arrives before it ends.
        call("Wxpay", "pay", JavaOnlyMap.of("partnerId", "1900000109", "prepayId", "wx2014102720", "package", "Sign=WXPay"),
            promise("pay"));
    }
}
