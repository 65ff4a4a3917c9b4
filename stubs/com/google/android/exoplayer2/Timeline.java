/*
 * Stand-in for the video player library's timeline (outside code that can't be had here):
 * decodes nothing, holds nothing.
 */
package com.google.android.exoplayer2;

public class Timeline {

    /** A period of the timeline. */
    public static final class Period {
    }
}
