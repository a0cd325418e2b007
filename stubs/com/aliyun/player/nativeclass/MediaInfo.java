// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
// The media description: what only a decoded stream could tell, handed in by the example or a test
// through AliPlayerFactory.setMedia before prepare. With an error, the source fails with it.
package com.aliyun.player.nativeclass;

import com.aliyun.player.bean.ErrorInfo;

import java.util.List;

public class MediaInfo {
    public final long duration;
    public final int videoWidth;
    public final int videoHeight;
    public final List<TrackInfo> trackInfos;
    public final ErrorInfo error;

    public MediaInfo(long duration, int videoWidth, int videoHeight, List<TrackInfo> trackInfos, ErrorInfo error) {
        this.duration = duration;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.trackInfos = trackInfos;
        this.error = error;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
