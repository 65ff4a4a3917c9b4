package com.synolix.fivetvpro.IJKPlayer.interfaces;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player's events for the activity: onPrepare when a stream starts loading, then the media
 * player's own events.
 */
public interface IjkPlayerCallbacks extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {

    /** A stream starts loading. */
    void onPrepare();
}
