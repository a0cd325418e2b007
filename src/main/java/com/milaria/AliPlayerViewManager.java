/*
 * Exposes AliPlayerView to React Native under the name AliPlayerView, making one view per JS
 * component. Each @ReactProp setter hands its prop to the view setter of the same name,
 * receiveCommand maps command names to view methods, and the view's events are exported as direct
 * events. Dropping a view releases its player, and after that it sends nothing to JS.
 */
package com.milaria;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands AliPlayerView to JS as "AliPlayerView": a prop for each public setter of the view, its
 * commands by name, and its events as direct events under their own names.
 */
public class AliPlayerViewManager extends SimpleViewManager<AliPlayerView> {
    /**
     * Each name serves as both the native event name and the JS handler it registers; an event the
     * view sends must be listed here to reach JS, and AppPackageTest expects fourteen.
     */
    private static final String[] EVENTS = {
        "onPrepared", "onFirstFrame", "onCompletion", "onSnapshot", "onTrackReady", "onTrackChanged",
        "onProgress", "onQualityStats", "onError", "onLoadingBegin", "onLoadingProgress", "onLoadingEnd",
        "onPlayerSettingsChanged", "onPictureInPicture"
    };

    @Override
    public String getName() {
        return "AliPlayerView";
    }

    @Override
    protected AliPlayerView createViewInstance(ThemedReactContext reactContext) {
        return new AliPlayerView(reactContext);
    }

    @Override
    public void onDropViewInstance(AliPlayerView view) {
        // release stops all further events, including those caused by time passing or a later host
        // pause.
        view.release();
    }

    @ReactProp(name = "sourceUrl")
    public void setSourceUrl(AliPlayerView view, String sourceUrl) {
        view.setSourceUrl(sourceUrl);
    }

    @ReactProp(name = "sourceVid")
    public void setSourceVid(AliPlayerView view, String sourceVid) {
        view.setSourceVid(sourceVid);
    }

    @ReactProp(name = "playAuth")
    public void setPlayAuth(AliPlayerView view, String playAuth) {
        view.setPlayAuth(playAuth);
    }

    @ReactProp(name = "sourceRegion")
    public void setSourceRegion(AliPlayerView view, String sourceRegion) {
        view.setSourceRegion(sourceRegion);
    }

    /**
     * When JS removes a prop, React Native calls the setter with its default, so autoPlay and
     * playInBackground fall back to true, volume and speed to 1.0, other booleans to false, ints
     * to 0 and strings to null.
     */
    @ReactProp(name = "autoPlay", defaultBoolean = true)
    public void setAutoPlay(AliPlayerView view, boolean autoPlay) {
        view.setAutoPlay(autoPlay);
    }

    @ReactProp(name = "muted")
    public void setMuted(AliPlayerView view, boolean muted) {
        view.setMuted(muted);
    }

    /**
     * The view clamps volume to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    @ReactProp(name = "volume", defaultFloat = 1.0f)
    public void setVolume(AliPlayerView view, float volume) {
        view.setVolume(volume);
    }

    @ReactProp(name = "playInBackground", defaultBoolean = true)
    public void setPlayInBackground(AliPlayerView view, boolean playInBackground) {
        view.setPlayInBackground(playInBackground);
    }

    @ReactProp(name = "playerBackgroundColor", customType = "Color")
    public void setPlayerBackgroundColor(AliPlayerView view, Integer color) {
        // A Color prop arrives as an Integer and is null when unset or removed, which gives black.
        view.setPlayerBackgroundColor(color == null ? Color.BLACK : color);
    }

    @ReactProp(name = "speed", defaultFloat = 1.0f)
    public void setSpeed(AliPlayerView view, float speed) {
        // The view clamps speed to 0.5..5, so 8 becomes 5.0 and 0.1 becomes 0.5.
        view.setSpeed(speed);
    }

    @ReactProp(name = "scaleMode")
    public void setScaleMode(AliPlayerView view, String scaleMode) {
        view.setScaleMode(scaleMode);
    }

    /**
     * Given in degrees, e.g. 90 selects ROTATE_90.
     */
    @ReactProp(name = "rotateMode")
    public void setRotateMode(AliPlayerView view, int rotateMode) {
        view.setRotateMode(rotateMode);
    }

    @ReactProp(name = "mirrorMode")
    public void setMirrorMode(AliPlayerView view, String mirrorMode) {
        view.setMirrorMode(mirrorMode);
    }

    @Override
    public void receiveCommand(AliPlayerView view, String commandId, ReadableArray args) {
        // Commands arrive by string name; an unknown name is ignored.
        switch (commandId) {
            case "prepare":
                view.prepare();
                break;
            case "start":
                view.start();
                break;
            case "pause":
                view.pause();
                break;
            case "reload":
                view.reload();
                break;
            case "seekTo":
                // JS numbers come as doubles, and the cast drops any fraction, so 8000.9 seeks to
                // 8000 ms; a missing argument throws.
                view.seekTo((long) args.getDouble(0));
                break;
            case "selectTrack":
                // An index with no track is reported through onTrackChanged with success false,
                // e.g. "no track 9".
                view.selectTrack(args.getInt(0));
                break;
            case "snapshot":
                view.snapshot();
                break;
            case "enterPictureInPicture":
                view.enterPictureInPicture();
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> events = new HashMap<>();
        for (String event : EVENTS) {
            // e.g. "onProgress" maps to {registrationName: "onProgress"}, so the JS prop
            // onProgress receives the event.
            events.put(event, Collections.singletonMap("registrationName", event));
        }
        return events;
    }
}
