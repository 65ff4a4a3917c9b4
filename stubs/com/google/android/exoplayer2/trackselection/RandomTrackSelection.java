/*
 * Stand-in for the video player library's random track selection (outside code that can't be had
 * here): decodes nothing; only its factory is used.
 */
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }
}
