// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
// It keeps its settings and answers through the listeners as the engine does, on the main looper:
// prepare -> prepared, track-ready, (auto-play) playing; the first start after a prepare ->
// rendering-start; while playing a CurrentPosition info every mPositionTimerIntervalMs, the
// position advancing by elapsed time x speed, and completion at the duration.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.PlayerScene;
import com.aliyun.player.nativeclass.TrackInfo;

public class AliPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private PlayerConfig config = new PlayerConfig();
    private PlayerScene scene;
    private IPlayer.ScaleMode scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;
    private IPlayer.RotateMode rotateMode = IPlayer.RotateMode.ROTATE_0;
    private IPlayer.MirrorMode mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
    private int videoBackgroundColor;
    private boolean hardwareDecoder;
    private boolean mute;
    private float volume = 1.0f;
    private float speed = 1.0f;
    private boolean autoPlay;
    private Surface surface;
    private Object dataSource;
    /** The prepared media; null until prepared and after stop. */
    private MediaInfo media;
    private boolean firstFramePending;
    private boolean playing;
    private long position;
    private long played;
    private long clockStart;

    private IPlayer.OnPreparedListener onPrepared;
    private IPlayer.OnRenderingStartListener onRenderingStart;
    private IPlayer.OnCompletionListener onCompletion;
    private IPlayer.OnSnapShotListener onSnapShot;
    private IPlayer.OnTrackReadyListener onTrackReady;
    private IPlayer.OnTrackChangedListener onTrackChanged;
    private IPlayer.OnInfoListener onInfo;
    private IPlayer.OnErrorListener onError;
    private IPlayer.OnLoadingStatusListener onLoadingStatus;

    public void prepare() {
        // The media is whatever AliPlayerFactory.setMedia last described, read when prepare is
        // called, and the source set through setDataSource plays no part, unlike the real player,
        // which opens that source.
        MediaInfo described = AliPlayerFactory.media;
        stop();
        played = 0;
        handler.post(() -> {
            if (described.error != null) {
                onError.onError(described.error);
                return;
            }
            media = described;
            firstFramePending = true;
            onPrepared.onPrepared();
            onTrackReady.onTrackReady(media);
            if (autoPlay) {
                start();
            }
        });
    }

    public void start() {
        if (media == null || playing) {
            return;
        }
        if (firstFramePending) {
            firstFramePending = false;
            handler.post(onRenderingStart::onRenderingStart);
        }
        playing = true;
        clockStart = SystemClock.uptimeMillis();
        handler.postDelayed(tick, config.mPositionTimerIntervalMs);
    }

    public void pause() {
        fold();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        handler.removeCallbacksAndMessages(null);
        media = null;
        position = 0;
    }

    public void release() {
        stop();
    }

    public void seekTo(long positionMs, IPlayer.SeekMode mode) {
        handler.post(() -> {
            onLoadingStatus.onLoadingBegin();
            // Nothing is downloaded, so no network speed is known.
            onLoadingStatus.onLoadingProgress(100, 0);
            fold();
            long duration = getDuration();
            position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
            onLoadingStatus.onLoadingEnd();
        });
    }

    public void selectTrack(int index) {
        handler.post(() -> {
            if (media != null) {
                for (TrackInfo track : media.trackInfos) {
                    if (track.getIndex() == index) {
                        // Only the listener is told: neither what plays nor the video size
                        // changes, whereas the real player switches to that track.
                        onTrackChanged.onChangedSuccess(track);
                        return;
                    }
                }
            }
            onTrackChanged.onChangedFail(null, new ErrorInfo(-1, "no track " + index));
        });
    }

    public void snapshot() {
        handler.post(() -> {
            int width = getVideoWidth();
            int height = getVideoHeight();
            // Gives a blank bitmap of the media's size, or null when no video size is known,
            // whereas the real player captures the frame being shown.
            Bitmap frame = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
            onSnapShot.onSnapShot(frame, width, height);
        });
    }

    /** Folds the play time since the clock last started into the position. */
    private void fold() {
        if (playing) {
            long now = SystemClock.uptimeMillis();
            position = getCurrentPosition();
            played += now - clockStart;
            clockStart = now;
        }
    }

    private void tick() {
        onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition));
        if (getDuration() > 0 && getCurrentPosition() >= getDuration()) {
            pause();
            onCompletion.onCompletion();
        } else {
            handler.postDelayed(tick, config.mPositionTimerIntervalMs);
        }
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - clockStart) * speed);
        return getDuration() > 0 ? Math.min(now, getDuration()) : now;
    }

    /** Nothing is buffered ahead of what is shown. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public long getPlayedDuration() {
        return played + (playing ? SystemClock.uptimeMillis() - clockStart : 0);
    }

    public long getDuration() {
        return media == null ? 0 : media.duration;
    }

    public int getVideoWidth() {
        return media == null ? 0 : media.videoWidth;
    }

    public int getVideoHeight() {
        return media == null ? 0 : media.videoHeight;
    }

    public void setSpeed(float speed) {
        fold();
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setPlayerScene(PlayerScene scene) {
        this.scene = scene;
    }

    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public IPlayer.ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setRotateMode(IPlayer.RotateMode rotateMode) {
        this.rotateMode = rotateMode;
    }

    public IPlayer.RotateMode getRotateMode() {
        return rotateMode;
    }

    public void setMirrorMode(IPlayer.MirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public IPlayer.MirrorMode getMirrorMode() {
        return mirrorMode;
    }

    public void setVideoBackgroundColor(int color) {
        videoBackgroundColor = color;
    }

    public void enableHardwareDecoder(boolean enable) {
        hardwareDecoder = enable;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Nothing is drawn. */
    public void redraw() {
    }

    public void setDataSource(Object source) {
        dataSource = source;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        onRenderingStart = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnSnapShotListener(IPlayer.OnSnapShotListener listener) {
        onSnapShot = listener;
    }

    public void setOnTrackReadyListener(IPlayer.OnTrackReadyListener listener) {
        onTrackReady = listener;
    }

    public void setOnTrackChangedListener(IPlayer.OnTrackChangedListener listener) {
        onTrackChanged = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        onLoadingStatus = listener;
    }
}
