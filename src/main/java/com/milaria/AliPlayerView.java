/*
 * Embeds a video player in a React Native view and drives it from JS-set properties and commands.
 * The constructor builds a TextureView, creates and configures the player once per view, and wires
 * player callbacks. Those callbacks turn into named events that emit sends to this view's id in
 * JS. Source fields such as sourceUrl, sourceVid, playAuth and sourceRegion are only stored by
 * their setters and read when prepare runs, so a new source takes effect only after prepare or
 * reload. Counters for first frame and buffering time are reset in prepare and then folded into
 * onQualityStats events while playback runs.
 */
package com.milaria;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Rational;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.PlayerScene;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.OutputStream;

public class AliPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, LifecycleEventListener {
    /**
     * Guarded by the synchronized initGlobalSettings, so process-wide player settings are applied
     * once no matter how many views are created.
     */
    private static boolean globalSettingsInitialized = false;

    private final TextureView textureView;
    private final AliPlayer player;
    private Surface surface;
    private String sourceUrl;
    private String sourceVid;
    private String playAuth;
    /**
     * Default region used for VidAuth sources until setSourceRegion receives a non-blank value.
     */
    private String sourceRegion = "cn-shanghai";
    private boolean autoPlay = true;
    private float playbackSpeed = 1.0f;
    private float volume = 1.0f;
    private boolean muted = false;
    private boolean playInBackground = true;
    /**
     * Set true in the onPrepared callback and reset to false by prepare and reload.
     */
    private boolean prepared = false;
    /**
     * Timing fields are wall-clock milliseconds; zero in prepareStartTime or loadingStartTime
     * means no measurement is running.
     */
    private long prepareStartTime = 0;
    private long firstFrameCostMs = 0;
    private long loadingStartTime = 0;
    private long totalLoadingMs = 0;
    private int loadingCount = 0;
    private double latestNetSpeed = 0;

    /**
     * Requires a ReactContext, because the context is cast to register lifecycle callbacks and
     * later to send events and find the activity. Global settings are applied before the first
     * player is created here.
     */
    public AliPlayerView(Context context) {
        super(context);
        initGlobalSettings(context);
        this.textureView = new TextureView(context);
        this.textureView.setSurfaceTextureListener(this);
        // The texture fills the frame; the player only gets a Surface once
        // onSurfaceTextureAvailable fires.
        this.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.player = AliPlayerFactory.createAliPlayer(context.getApplicationContext());
        this.player.setPlayerScene(PlayerScene.LONG);
        this.player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        this.player.setVideoBackgroundColor(Color.BLACK);
        configurePlayer();
        // Listeners are bound after configuration, so every callback can read the fields and the
        // player that are already set.
        bindListeners();
        ((ReactContext) context).addLifecycleEventListener(this);
    }

    /**
     * Static and synchronized, so concurrent constructors cannot both pass the flag check. The
     * flag is set only after all calls finish.
     */
    private static synchronized void initGlobalSettings(Context context) {
        if (globalSettingsInitialized) {
            return;
        }

        // 这些设置需要全局仅设置一次。
        AliPlayerGlobalSettings.enableHttpDns(true);
        AliPlayerGlobalSettings.enableEnhancedHttpDns(true);
        AliPlayerGlobalSettings.setUseHttp2(true);
        AliPlayerGlobalSettings.enableLocalCache(true, context.getApplicationContext());
        AliPlayerGlobalSettings.setCacheFileClearConfig(0, 2048L, 512L);

        globalSettingsInitialized = true;
    }

    /**
     * Reads the player's current config, changes timeouts, retries, buffering windows and
     * cache/DNS switches, then writes it back with setConfig. Edits to the fetched object have no
     * effect without that final call.
     */
    private void configurePlayer() {
        PlayerConfig config = player.getConfig();

        // 传入业务域名作为 Referer。
        config.mReferrer = "https://video-portal.example/";

        // 网络超时、重试与缓冲配置。
        config.mNetworkTimeout = 15000;
        config.mNetworkRetryCount = 3;
        config.mStartBufferDuration = 1500;
        config.mHighBufferDuration = 30000;
        // Buffer durations are in milliseconds: playback can start after 1500 of buffered media,
        // and the buffer is capped at 50000.
        config.mMaxBufferDuration = 50000;

        // 进度事件由内核定时回调。
        config.mPositionTimerIntervalMs = 1000;
        config.mEnableLocalCache = true;
        config.mEnableHttpDns = 1;
        config.mClearFrameWhenStop = true;
        player.setConfig(config);

        // 启用硬件解码。
        player.enableHardwareDecoder(true);
    }

    /**
     * Maps each player callback to a JS event name. Several callbacks also emit onQualityStats, so
     * JS gets a fresh stats snapshot on prepare-to-render, progress and every buffering change.
     */
    private void bindListeners() {
        player.setOnPreparedListener(() -> {
            prepared = true;
            // Speed is applied again once the stream is ready, because a speed set before prepare
            // finished may not have taken effect.
            applyPlaybackSpeed();
            WritableMap params = Arguments.createMap();
            params.putDouble("duration", player.getDuration());
            params.putDouble("speed", player.getSpeed());
            params.putInt("width", player.getVideoWidth());
            params.putInt("height", player.getVideoHeight());
            emit("onPrepared", params);
        });
        player.setOnRenderingStartListener(() -> {
            // First-frame cost is measured from the last successful prepare call. For example,
            // prepare at 10000 and first frame at 10850 gives 850 ms.
            if (prepareStartTime > 0) {
                firstFrameCostMs = System.currentTimeMillis() - prepareStartTime;
            }
            // 首帧后再次应用倍速。
            applyPlaybackSpeed();
            emit("onFirstFrame", null);
            emitQualityStats();
        });
        player.setOnCompletionListener(() -> {
            setKeepScreenOn(false);
            emit("onCompletion", null);
        });
        player.setOnSnapShotListener((bitmap, width, height) -> saveSnapshot(bitmap, width, height));
        player.setOnTrackReadyListener(trackInfo -> emitTrackList(trackInfo));
        player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                WritableMap params = trackToMap(trackInfo);
                params.putBoolean("success", true);
                emit("onTrackChanged", params);
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                WritableMap params = trackToMap(trackInfo);
                params.putBoolean("success", false);
                // A null errorInfo still yields an event, with a fixed failure message in place of
                // the player's text.
                params.putString("message", errorInfo == null ? "清晰度切换失败" : errorInfo.getMsg());
                emit("onTrackChanged", params);
            }
        });
        player.setOnInfoListener(infoBean -> {
            // Only the periodic position info is forwarded; all other info codes are ignored.
            if (infoBean.getCode() == InfoCode.CurrentPosition) {
                WritableMap params = Arguments.createMap();
                params.putDouble("position", player.getCurrentPosition());
                params.putDouble("buffered", player.getBufferedPosition());
                params.putDouble("duration", player.getDuration());
                emit("onProgress", params);
                emitQualityStats();
            }
        });
        player.setOnErrorListener(errorInfo -> {
            setKeepScreenOn(false);
            Log.e("AliPlayerView", "play error code=" + errorInfo.getCode().getValue()
                + ", message=" + errorInfo.getMsg() + ", vid=" + sourceVid + ", region=" + sourceRegion);
            WritableMap params = Arguments.createMap();
            params.putInt("code", errorInfo.getCode().getValue());
            params.putString("message", errorInfo.getMsg());
            emit("onError", params);
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                // Each stall increments the count and starts a timer. onLoadingEnd adds the
                // elapsed time to the total.
                loadingCount += 1;
                loadingStartTime = System.currentTimeMillis();
                emit("onLoadingBegin", null);
                emitQualityStats();
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
                latestNetSpeed = netSpeed;
                WritableMap params = Arguments.createMap();
                params.putInt("percent", percent);
                params.putDouble("netSpeed", netSpeed);
                emit("onLoadingProgress", params);
                emitQualityStats();
            }

            @Override
            public void onLoadingEnd() {
                // The guard skips an end without a matching begin, and resetting to zero stops
                // emitQualityStats from counting a stall that has already finished.
                if (loadingStartTime > 0) {
                    totalLoadingMs += System.currentTimeMillis() - loadingStartTime;
                    loadingStartTime = 0;
                }
                emit("onLoadingEnd", null);
                emitQualityStats();
            }
        });
    }

    /**
     * Reports buffering time as the finished stalls plus the one still open. For example, 700 ms
     * already totalled and a stall that began 250 ms ago gives loadingDurationMs 950.
     */
    private void emitQualityStats() {
        WritableMap params = Arguments.createMap();
        long currentLoadingMs = loadingStartTime > 0 ? System.currentTimeMillis() - loadingStartTime : 0;
        // 首帧耗时、缓冲次数和实时网速等播放质量数据。
        params.putDouble("firstFrameCostMs", firstFrameCostMs);
        params.putInt("loadingCount", loadingCount);
        params.putDouble("loadingDurationMs", totalLoadingMs + currentLoadingMs);
        params.putDouble("netSpeed", latestNetSpeed);
        params.putDouble("position", player.getCurrentPosition());
        params.putDouble("buffered", player.getBufferedPosition());
        params.putDouble("duration", player.getDuration());
        params.putDouble("playedDuration", player.getPlayedDuration());
        params.putInt("videoWidth", player.getVideoWidth());
        params.putInt("videoHeight", player.getVideoHeight());
        // Retry count, HTTP DNS and local cache are reported as fixed values that match what
        // configurePlayer sets, not values read back from the player.
        params.putInt("networkRetryCount", 3);
        params.putBoolean("httpDnsEnabled", true);
        params.putBoolean("localCacheEnabled", true);
        emit("onQualityStats", params);
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSourceVid(String sourceVid) {
        this.sourceVid = sourceVid;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    /**
     * Null or blank input keeps the previous region; other input is stored trimmed.
     */
    public void setSourceRegion(String sourceRegion) {
        if (sourceRegion != null && !sourceRegion.trim().isEmpty()) {
            this.sourceRegion = sourceRegion.trim();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The field is stored so that emitPlayerSettings can report it; the player gets the new state
     * immediately.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        player.setMute(muted);
        emitPlayerSettings();
    }

    public void setVolume(float volume) {
        // Clamped to 0..1 before it reaches the player, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(volume, 1.0f));
        player.setVolume(this.volume);
        emitPlayerSettings();
    }

    /**
     * Only stored; onHostPause reads it to decide whether to pause when the host goes to the
     * background.
     */
    public void setPlayInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
        emitPlayerSettings();
    }

    public void setPlayerBackgroundColor(int playerBackgroundColor) {
        setBackgroundColor(playerBackgroundColor);
        player.setVideoBackgroundColor(playerBackgroundColor);
    }

    /**
     * Picks the source and starts loading. A vid takes precedence over a URL: a vid with auth uses
     * VidAuth, a vid without auth is skipped even if a URL exists, and no vid uses the URL if it
     * is non-blank. For example, vid "abc" with an empty auth logs a warning and returns without
     * touching the player.
     */
    public void prepare() {
        boolean hasVid = sourceVid != null && !sourceVid.trim().isEmpty();
        boolean hasPlayAuth = hasVid && playAuth != null && !playAuth.trim().isEmpty();
        boolean hasUrl = sourceUrl != null && !sourceUrl.trim().isEmpty();
        Log.i("AliPlayerView", "prepare requested hasVid=" + hasVid
            + ", hasPlayAuth=" + (playAuth != null && !playAuth.trim().isEmpty())
            + ", hasUrl=" + hasUrl + ", region=" + sourceRegion);
        if ((hasVid && !hasPlayAuth) || (!hasVid && !hasUrl)) {
            Log.w("AliPlayerView", "prepare skipped because source parameters are incomplete");
            return;
        }
        // All quality counters are reset only after validation passes, so a skipped prepare leaves
        // the previous session's stats intact.
        prepareStartTime = System.currentTimeMillis();
        firstFrameCostMs = 0;
        loadingStartTime = 0;
        totalLoadingMs = 0;
        loadingCount = 0;
        latestNetSpeed = 0;
        prepared = false;
        // Auto-play must be set before setDataSource and prepare, so the player starts on its own
        // once prepared.
        player.setAutoPlay(autoPlay);
        if (hasPlayAuth) {
            // 使用 VidAuth 取流。
            Log.i("AliPlayerView", "preparing VidAuth source vid=" + sourceVid.trim());
            VidAuth vidSource = new VidAuth();
            vidSource.setVid(sourceVid.trim());
            vidSource.setPlayAuth(playAuth.trim());
            // The region comes from setSourceRegion and falls back to the field default.
            vidSource.setRegion(sourceRegion);
            player.setDataSource(vidSource);
        } else {
            // 否则使用 URL 直接播放。
            Log.i("AliPlayerView", "preparing URL source");
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(sourceUrl.trim());
            player.setDataSource(urlSource);
        }
        player.prepare();
    }

    public void start() {
        // Keeps the screen awake during playback. pause, completion, error, release and host
        // destroy clear it again.
        setKeepScreenOn(true);
        player.start();
        // Speed is applied again 80 ms after start, as a second attempt in case the player ignores
        // the rate during the start transition.
        postDelayed(() -> applyPlaybackSpeed(), 80);
    }

    public void pause() {
        setKeepScreenOn(false);
        player.pause();
    }

    /**
     * Stops the player and prepares again with the stored source fields. If those fields are now
     * incomplete, prepare returns early and the player stays stopped.
     */
    public void reload() {
        prepared = false;
        player.stop();
        prepare();
    }

    public void seekTo(long positionMs) {
        // Accurate mode seeks to the exact millisecond rather than to the nearest keyframe, which
        // can be slower.
        player.seekTo(positionMs, IPlayer.SeekMode.Accurate);
    }

    public void setSpeed(float speed) {
        // Clamped to 0.5..5.0, so a request of 8 is stored and applied as 5.0. The stored value is
        // what emitPlayerSettings reports as requestedSpeed.
        playbackSpeed = Math.max(0.5f, Math.min(speed, 5.0f));
        applyPlaybackSpeed();
    }

    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    /**
     * Builds the onTrackReady list from the player's media info. Null media info, a null track
     * list and null entries all yield an empty or shorter array rather than an error. Tracks whose
     * type is neither TYPE_VOD nor TYPE_VIDEO are left out.
     */
    private void emitTrackList(MediaInfo mediaInfo) {
        WritableMap params = Arguments.createMap();
        WritableArray tracks = Arguments.createArray();
        if (mediaInfo != null && mediaInfo.getTrackInfos() != null) {
            for (TrackInfo trackInfo : mediaInfo.getTrackInfos()) {
                if (trackInfo == null) {
                    continue;
                }
                if (trackInfo.getType() == TrackInfo.Type.TYPE_VOD || trackInfo.getType() == TrackInfo.Type.TYPE_VIDEO) {
                    tracks.pushMap(trackToMap(trackInfo));
                }
            }
        }
        params.putArray("tracks", tracks);
        emit("onTrackReady", params);
    }

    /**
     * Each map carries the track's index, the kind of value selectTrack hands to the player. A
     * null track yields an empty map, so track-change events still go out.
     */
    private WritableMap trackToMap(TrackInfo trackInfo) {
        WritableMap params = Arguments.createMap();
        if (trackInfo == null) {
            return params;
        }
        params.putInt("index", trackInfo.getIndex());
        params.putString("definition", trackInfo.getVodDefinition());
        params.putString("description", trackInfo.getDescription());
        params.putInt("bitrate", trackInfo.getVideoBitrate());
        params.putInt("width", trackInfo.getVideoWidth());
        params.putInt("height", trackInfo.getVideoHeight());
        return params;
    }

    private void applyPlaybackSpeed() {
        // 应用倍速后延迟上报实际播放设置。
        player.setSpeed(playbackSpeed);
        // Settings are reported 120 ms later so that actualSpeed reads the player's rate after the
        // change, not before it.
        postDelayed(() -> emitPlayerSettings(), 120);
    }

    public void snapshot() {
        player.snapshot();
    }

    /**
     * Unknown or null values fall back to aspect-fit, which is also the constructor's default.
     */
    public void setScaleMode(String scaleMode) {
        if ("fill".equals(scaleMode)) {
            player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        } else if ("stretch".equals(scaleMode)) {
            player.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        } else {
            player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        }
        emitPlayerSettings();
    }

    /**
     * Only 90, 180 and 270 map to rotations; any other angle, such as 45 or -90, resets to no
     * rotation.
     */
    public void setRotateMode(int rotateMode) {
        IPlayer.RotateMode rotate = IPlayer.RotateMode.ROTATE_0;
        if (rotateMode == 90) {
            rotate = IPlayer.RotateMode.ROTATE_90;
        } else if (rotateMode == 180) {
            rotate = IPlayer.RotateMode.ROTATE_180;
        } else if (rotateMode == 270) {
            rotate = IPlayer.RotateMode.ROTATE_270;
        }
        player.setRotateMode(rotate);
        emitPlayerSettings();
    }

    /**
     * Unrecognised or null values clear mirroring.
     */
    public void setMirrorMode(String mirrorMode) {
        IPlayer.MirrorMode mirror = IPlayer.MirrorMode.MIRROR_MODE_NONE;
        if ("horizontal".equals(mirrorMode)) {
            mirror = IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL;
        } else if ("vertical".equals(mirrorMode)) {
            mirror = IPlayer.MirrorMode.MIRROR_MODE_VERTICAL;
        }
        player.setMirrorMode(mirror);
        emitPlayerSettings();
    }

    /**
     * Every path emits exactly one onPictureInPicture event, reporting success or a reason for
     * failure.
     */
    public void enterPictureInPicture() {
        WritableMap params = Arguments.createMap();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.putBoolean("success", false);
            params.putString("message", "Android 8.0 以下不支持画中画");
            emit("onPictureInPicture", params);
            return;
        }

        Activity activity = ((ReactContext) getContext()).getCurrentActivity();
        if (activity == null) {
            params.putBoolean("success", false);
            params.putString("message", "当前页面不可用");
            emit("onPictureInPicture", params);
            return;
        }

        try {
            // Unknown dimensions of zero become 16 and 9, so the ratio is never a division by
            // zero.
            int videoWidth = Math.max(player.getVideoWidth(), 16);
            int videoHeight = Math.max(player.getVideoHeight(), 9);
            float ratio = videoWidth / (float) videoHeight;
            // Android PiP 只允许有限宽高比，超出范围时回退为 16:9。
            if (ratio < 0.42f || ratio > 2.39f) {
                videoWidth = 16;
                videoHeight = 9;
            }
            PictureInPictureParams pipParams = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(videoWidth, videoHeight))
                .build();
            boolean entered = activity.enterPictureInPictureMode(pipParams);
            params.putBoolean("success", entered);
            params.putString("message", entered ? "已进入画中画" : "进入画中画失败");
        } catch (Exception e) {
            params.putBoolean("success", false);
            params.putString("message", "进入画中画失败");
        }
        emit("onPictureInPicture", params);
    }

    /**
     * Reports both the clamped requested speed and the player's current speed, so JS can see when
     * the player has not yet applied a change.
     */
    private void emitPlayerSettings() {
        WritableMap params = Arguments.createMap();
        params.putDouble("requestedSpeed", playbackSpeed);
        params.putDouble("actualSpeed", player.getSpeed());
        params.putDouble("volume", volume);
        params.putBoolean("muted", muted);
        params.putBoolean("playInBackground", playInBackground);
        emit("onPlayerSettingsChanged", params);
    }

    /**
     * Writes the player's snapshot bitmap to the shared images collection and reports the result.
     * A null bitmap is reported at once as a failure.
     */
    private void saveSnapshot(Bitmap bitmap, int width, int height) {
        WritableMap params = Arguments.createMap();
        if (bitmap == null) {
            params.putBoolean("success", false);
            params.putString("message", "截图失败");
            emit("onSnapshot", params);
            return;
        }

        // The millisecond timestamp keeps file names distinct between snapshots.
        String displayName = "gxbp_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // On Android 10 and later the row is inserted as pending under the Pictures subfolder,
        // which hides it from other apps until the write is finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/示例影院");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        Uri uri = null;
        try {
            uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("无法创建截图文件");
            }
            try (OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri)) {
                // A null stream or a failed compress is turned into an exception, so both fall
                // into the cleanup path below.
                if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)) {
                    throw new IllegalStateException("无法写入截图");
                }
            }
            // Clearing the pending flag publishes the finished image; older versions have no such
            // flag to clear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContext().getContentResolver().update(uri, values, null, null);
            }
            params.putBoolean("success", true);
            params.putString("uri", uri.toString());
            params.putInt("width", width);
            params.putInt("height", height);
            params.putString("message", "截图已保存到相册");
        } catch (Exception error) {
            // On any failure after insert, the row is deleted so that no empty image entry is left
            // behind. The event message is the exception text.
            if (uri != null) {
                getContext().getContentResolver().delete(uri, null, null);
            }
            params.putBoolean("success", false);
            params.putString("message", error.getMessage());
        }
        emit("onSnapshot", params);
    }

    /**
     * Detaches the surface before releasing the player, then frees the Surface. The view should
     * not be used after this, since the player instance is final and is not recreated.
     */
    public void release() {
        setKeepScreenOn(false);
        ((ReactContext) getContext()).removeLifecycleEventListener(this);
        player.setSurface(null);
        player.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Sends the event to the JS side of this view through its view id. Null params become an empty
     * map, so listeners always receive an object.
     */
    private void emit(String eventName, WritableMap params) {
        ((ReactContext) getContext())
            .getJSModule(RCTEventEmitter.class)
            .receiveEvent(getId(), eventName, params == null ? Arguments.createMap() : params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface wraps the new texture and is owned by this view until it is destroyed or
        // released.
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // Asks the player to redraw so the frame is re-laid out for the new texture size.
        player.redraw();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the Surface is released, so it never renders into a freed
        // surface. Returning true lets the TextureView release the SurfaceTexture itself.
        player.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
        // Pauses when the host app goes to the background, unless background playback is enabled.
        // Nothing resumes playback in onHostResume.
        if (!playInBackground) {
            pause();
        }
    }

    @Override
    public void onHostDestroy() {
        // Only releases the keep-screen-on flag; the player itself is freed through release.
        setKeepScreenOn(false);
    }
}
