/*
 * Stand-in for the video player library's track-group array (outside code that can't be had
 * here): decodes nothing; holds how many track groups there are.
 */
package com.google.android.exoplayer2.i;

public final class aj {

    /** The number of track groups. */
    public final int b;

    public aj(int length) {
        this.b = length;
    }
}
