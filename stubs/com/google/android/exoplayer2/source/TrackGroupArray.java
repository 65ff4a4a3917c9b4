/*
 * Stand-in for the video player library's track-group array (outside code that can't be had
 * here): decodes nothing; holds how many track groups there are.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    /** The number of track groups. */
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
