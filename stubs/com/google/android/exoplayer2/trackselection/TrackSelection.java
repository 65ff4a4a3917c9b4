/*
 * Stand-in for the video player library's track selection (outside code that can't be had
 * here): decodes nothing; names the factory type the track selector takes.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** Factory of track selections. */
    interface Factory {
    }
}
