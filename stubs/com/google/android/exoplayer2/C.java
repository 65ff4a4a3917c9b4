/*
 * Stand-in for the video player library's constants (outside code that can't be had here): the
 * track types of renderers and the content types of streams.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
