/*
 * Tests the player view through the manager Example registers, driving it as React Native would:
 * props go in through updateProperties, commands through receiveCommand, and events are read back
 * from host.context.sentToJs. The main looper's clock serves as playback time, so play(ms) both
 * runs posted callbacks and lets media advance. Before each test the media is 10 s at 1280x720
 * with no tracks and no error, and tests that need other media describe it again before preparing.
 * JUnit builds a new instance per test, so every test gets its own host and event list.
 */
package com.milaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.milaria.example.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of the player view through AppPackage's view manager, as the host drives it for JS. */
@RunWith(RobolectricTestRunner.class)
public class AliPlayerViewTest {
    private static final String URL = "https://media.example/movie.m3u8";
    private final Example host = new Example();
    /**
     * Unchecked because the host keeps raw ViewManager values.
     */
    @SuppressWarnings("unchecked")
    private final ViewManager<AliPlayerView> manager = host.managers.get("AliPlayerView");

    @Before
    public void describeMedia() {
        // Gives every test the same baseline media unless it describes other media.
        describe(10000, 1280, 720, null);
    }

    private static void describe(long duration, int width, int height, ErrorInfo error, TrackInfo... tracks) {
        // The description is picked up at the next prepare or reload; the snapshot test shows
        // zero-size media taking effect after a reload.
        AliPlayerFactory.setMedia(new MediaInfo(duration, width, height, Arrays.asList(tracks), error));
    }

    private AliPlayerView view(Object... props) {
        // Every view gets tag 5, and events are matched by name alone, so with two views their
        // events mix in one list.
        AliPlayerView view = manager.createView(5, new ThemedReactContext(host.context, host.activity));
        host.activity.setContentView(view);
        set(view, props);
        return view;
    }

    private void set(AliPlayerView view, Object... props) {
        // JavaOnlyMap.of takes alternating keys and values; play(0) then runs the callbacks the
        // props posted without advancing time.
        manager.updateProperties(view, JavaOnlyMap.of(props));
        play(0);
    }

    private void command(AliPlayerView view, String command, Object... args) {
        manager.receiveCommand(view, command, JavaOnlyArray.of(args));
        // play(0) lets the command's posted callbacks run before the test checks events.
        play(0);
    }

    private static void play(long ms) {
        // Runs every task due within ms and moves the clock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<ReadableMap> events(String name) {
        List<ReadableMap> events = new ArrayList<>();
        for (Object[] sent : host.context.sentToJs) {
            // View events keep the name second and the payload third; module events keep a map
            // second, so they never match a name.
            if (sent[1].equals(name)) {
                events.add((ReadableMap) sent[2]);
            }
        }
        return events;
    }

    private ReadableMap last(String name) {
        List<ReadableMap> events = events(name);
        // Throws IndexOutOfBoundsException when no such event was sent, which fails the test.
        return events.get(events.size() - 1);
    }

    private static AliPlayer player(AliPlayerView view) throws Exception {
        // Reads the view's private player field by reflection, so renaming that field breaks these
        // tests.
        Field player = AliPlayerView.class.getDeclaredField("player");
        player.setAccessible(true);
        return (AliPlayer) player.get(view);
    }

    @Test
    public void playsAUrlKeepingTheScreenOnWhilePlaying() {
        AliPlayerView view = view("sourceUrl", URL, "autoPlay", false);
        command(view, "prepare");
        // Reports the described duration and size, with speed 1.0, as the doubles JS receives.
        assertEquals("{duration=10000.0, height=720.0, speed=1.0, width=1280.0}", last("onPrepared").toString());
        command(view, "start");
        assertEquals(1, events("onFirstFrame").size());
        // The screen stays on only while playing: false after pause and false again after
        // completion.
        assertTrue(view.getKeepScreenOn());
        command(view, "pause");
        assertFalse(view.getKeepScreenOn());
        command(view, "start");
        // 10 s of clock at speed 1 runs past the end of the 10 s media, and completion fires once.
        play(10000);
        assertEquals(1, events("onCompletion").size());
        assertFalse(view.getKeepScreenOn());
    }

    @Test
    public void playsAVodThroughVidAuthKeepingTheRegionWhenABlankOneIsSet() throws Exception {
        // A vid with playAuth takes priority over sourceUrl, and the vid is trimmed to "v-1".
        AliPlayerView view = view("sourceVid", " v-1 ", "playAuth", "auth-1", "sourceRegion", "cn-beijing", "sourceUrl", URL);
        set(view, "sourceRegion", "  ");
        command(view, "prepare");
        VidAuth source = (VidAuth) player(view).getDataSource();
        assertEquals("v-1", source.getVid());
        assertEquals("auth-1", source.getPlayAuth());
        assertEquals("cn-beijing", source.getRegion());
        assertEquals(1, events("onPrepared").size());
    }

    @Test
    public void skipsAVidWithoutAuthEvenBesideAUrlAndASourcelessPrepare() throws Exception {
        // A vid without playAuth is skipped even though a URL is set; once the vid is cleared and
        // the URL is blank, prepare sets no source and sends no onPrepared.
        AliPlayerView view = view("sourceVid", "v-1", "sourceUrl", URL);
        command(view, "prepare");
        set(view, "sourceVid", null, "sourceUrl", " ");
        command(view, "prepare");
        assertNull(player(view).getDataSource());
        assertEquals(0, events("onPrepared").size());
    }

    @Test
    public void startPauseSeekReloadAndReleaseOnDrop() {
        AliPlayerView view = view("sourceUrl", URL, "autoPlay", false);
        command(view, "prepare");
        command(view, "start");
        play(2000);
        // The seek raises exactly one loading begin and end pair.
        command(view, "seekTo", 8000);
        assertEquals(1, events("onLoadingBegin").size());
        assertEquals(1, events("onLoadingEnd").size());
        command(view, "pause");
        play(3000);
        // Three seconds of pause after seeking leaves the position at 8000 ms.
        assertEquals(8000, last("onQualityStats").getDouble("position"), 0);
        command(view, "reload");
        // reload prepares again and raises a second onPrepared.
        assertEquals(2, events("onPrepared").size());
        command(view, "start");
        play(500);
        // Counts entries before the drop, so any event sent after the drop, a later tick or a host
        // pause would change the total.
        int sent = host.context.sentToJs.size();
        manager.onDropViewInstance(view);
        play(3000);
        host.context.onHostPause();
        assertEquals(sent, host.context.sentToJs.size());
    }

    @Test
    public void settingsAreClampedAndReported() throws Exception {
        AliPlayerView view = view("speed", 8, "volume", 1.4, "muted", true, "playInBackground", false,
            "scaleMode", "fill", "rotateMode", 90, "mirrorMode", "horizontal", "playerBackgroundColor", Color.RED);
        play(200);
        // Speed 8 is clamped to 5.0 and volume 1.4 to 1.0; requested and actual speed are reported
        // separately.
        assertEquals("{actualSpeed=5.0, muted=true, playInBackground=false, requestedSpeed=5.0, volume=1.0}",
            last("onPlayerSettingsChanged").toString());
        set(view, "speed", 0.1, "volume", -0.2);
        play(200);
        // 0.1 rises to 0.5 and -0.2 to 0.0, while muted and playInBackground keep their earlier
        // values.
        assertEquals("{actualSpeed=0.5, muted=true, playInBackground=false, requestedSpeed=0.5, volume=0.0}",
            last("onPlayerSettingsChanged").toString());
        AliPlayer player = player(view);
        // "fill" maps to SCALE_ASPECT_FILL, 90 to ROTATE_90 and "horizontal" to
        // MIRROR_MODE_HORIZONTAL.
        assertEquals(IPlayer.ScaleMode.SCALE_ASPECT_FILL, player.getScaleMode());
        assertEquals(IPlayer.RotateMode.ROTATE_90, player.getRotateMode());
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL, player.getMirrorMode());
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void reportsProgressEachTickAndQualityStatsResetOnlyByAValidPrepare() {
        // autoPlay is left at true, so prepare also starts playback at speed 2.
        AliPlayerView view = view("sourceUrl", URL, "speed", 2);
        command(view, "prepare");
        play(2000);
        List<ReadableMap> progress = events("onProgress");
        // One onProgress per second of clock; at speed 2 the second tick, at 2000 ms, reports
        // position 4000.
        assertEquals(2, progress.size());
        assertEquals(4000, progress.get(1).getDouble("position"), 0);
        command(view, "seekTo", 1000);
        // The seek counts as one loading in the quality stats.
        assertEquals(1, last("onQualityStats").getInt("loadingCount"));
        assertEquals(0.0, last("onQualityStats").getDouble("netSpeed"), 0);
        set(view, "sourceUrl", "");
        // An empty URL makes this prepare invalid, so the stats keep loadingCount 1.
        command(view, "prepare");
        play(1000);
        assertEquals(1, last("onQualityStats").getInt("loadingCount"));
        set(view, "sourceUrl", URL);
        // A prepare with a real URL resets loadingCount to 0.
        command(view, "prepare");
        play(1000);
        assertEquals(0, last("onQualityStats").getInt("loadingCount"));
    }

    @Test
    public void listsOnlyVodAndVideoTracksAndReportsATrackChange() {
        // Four tracks, of which only the video track and the VOD track are listed, giving two with
        // FD second.
        describe(10000, 1280, 720, null,
            new TrackInfo(0, TrackInfo.Type.TYPE_VIDEO, null, "720p", 2000000, 1280, 720),
            new TrackInfo(1, TrackInfo.Type.TYPE_AUDIO, null, "aac", 128000, 0, 0),
            new TrackInfo(2, TrackInfo.Type.TYPE_VOD, "FD", "fluent", 500000, 640, 360),
            new TrackInfo(3, TrackInfo.Type.TYPE_SUBTITLE, null, "zh", 0, 0, 0));
        AliPlayerView view = view("sourceUrl", URL);
        command(view, "prepare");
        ReadableMap tracks = last("onTrackReady");
        assertEquals(2, tracks.getArray("tracks").size());
        assertEquals("FD", tracks.getArray("tracks").getMap(1).getString("definition"));
        // Index 2 succeeds and is echoed back; index 9 matches no track.
        command(view, "selectTrack", 2);
        assertTrue(last("onTrackChanged").getBoolean("success"));
        assertEquals(2, last("onTrackChanged").getInt("index"));
        command(view, "selectTrack", 9);
        assertFalse(last("onTrackChanged").getBoolean("success"));
        assertEquals("no track 9", last("onTrackChanged").getString("message"));
    }

    @Test
    public void savesASnapshotThroughMediaStoreOrReportsNoFrame() {
        AliPlayerView view = view("sourceUrl", URL);
        command(view, "prepare");
        // Snapshots the 1280-wide frame to MediaStore as a JPEG in the app's folder under
        // Pictures, inserting it and then updating IS_PENDING to 0.
        command(view, "snapshot");
        ReadableMap saved = last("onSnapshot");
        assertTrue(saved.getBoolean("success"));
        assertTrue(saved.getString("uri").startsWith("content://media/external/images/media/"));
        assertEquals(1280, saved.getInt("width"));
        ShadowContentResolver store = shadowOf(host.activity.getContentResolver());
        ContentValues inserted = store.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/示例影院", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) store.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // Zero-size media after a reload leaves no frame, so the snapshot reports failure.
        describe(10000, 0, 0, null);
        command(view, "reload");
        command(view, "snapshot");
        assertFalse(last("onSnapshot").getBoolean("success"));
    }

    @Test
    public void entersPictureInPictureFromTheCurrentActivityOnly() {
        AliPlayerView view = view("sourceUrl", URL);
        // Works without prepare because it uses the context's current activity; after
        // onHostDestroy there is none, so the second attempt fails.
        command(view, "enterPictureInPicture");
        assertTrue(last("onPictureInPicture").getBoolean("success"));
        assertTrue(host.activity.isInPictureInPictureMode());
        host.context.onHostDestroy();
        command(view, "enterPictureInPicture");
        assertFalse(last("onPictureInPicture").getBoolean("success"));
    }

    @Test
    public void aFailingSourceReportsItsCodeAndMessage() {
        // A source error passes its code 4004 and message through onError, and onPrepared never
        // follows.
        describe(0, 0, 0, new ErrorInfo(4004, "source not found"));
        AliPlayerView view = view("sourceUrl", URL);
        command(view, "prepare");
        assertEquals(4004, last("onError").getInt("code"));
        assertEquals("source not found", last("onError").getString("message"));
        assertEquals(0, events("onPrepared").size());
    }

    @Test
    public void hostPausePausesUnlessPlayingInBackground() {
        AliPlayerView background = view("sourceUrl", URL, "autoPlay", false);
        AliPlayerView foreground = view("sourceUrl", URL, "autoPlay", false, "playInBackground", false);
        for (AliPlayerView view : Arrays.asList(background, foreground)) {
            command(view, "prepare");
            command(view, "start");
        }
        // Host pause pauses only the view with playInBackground false; keepScreenOn shows which
        // one is still playing.
        host.context.onHostPause();
        assertTrue(background.getKeepScreenOn());
        assertFalse(foreground.getKeepScreenOn());
    }
}
