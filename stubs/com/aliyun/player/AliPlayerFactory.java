// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
package com.aliyun.player;

import android.content.Context;

import com.aliyun.player.nativeclass.MediaInfo;

import java.util.Collections;

public class AliPlayerFactory {
    /** The media that a player finds at its next prepare; unknown (nothing known of it) until set. */
    static MediaInfo media = new MediaInfo(0, 0, 0, Collections.emptyList(), null);

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }

    /** The example's or a test's one call that describes the media, before prepare. */
    public static void setMedia(MediaInfo media) {
        AliPlayerFactory.media = media;
    }
}
