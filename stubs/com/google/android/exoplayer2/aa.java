/*
 * Stand-in for the video player library's player interface (outside code that can't be had
 * here): decodes nothing, only holds the event-listener interface the players call back on.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.k.i;

public interface aa {

    /** Player events. State 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface a_2 {
        /** The timeline changed. */
        void a(ak timeline, Object manifest, int reason);

        /** The tracks changed. */
        void a(com.google.android.exoplayer2.i.aj trackGroups, i trackSelections);

        /** Loading started or stopped. */
        void a(boolean isLoading);

        /** Play-when-ready or the playback state changed. */
        void a(boolean playWhenReady, int playbackState);

        /** The repeat mode changed. */
        void a_(int repeatMode);

        /** Shuffle was switched on or off. */
        void b(boolean shuffleModeEnabled);

        /** Playback failed. */
        void a(i_2 error);

        /** The position jumped (seek or period change). */
        void b(int reason);

        /** A seek was processed. */
        void a();

        /** The playback parameters changed. */
        void a(y playbackParameters);
    }
}
