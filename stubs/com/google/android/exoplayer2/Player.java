/*
 * Stand-in for the video player library's player interface (outside code that can't be had
 * here): decodes nothing, only holds the playback states and the event-listener interface the
 * players call back on.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Player events. */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        /** Play-when-ready or the playback state changed. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        /** The position jumped (seek or period change). */
        void onPositionDiscontinuity(int reason);

        void onSeekProcessed();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
