/*
 * Stand-in for the video player library's HLS extractor factory (outside code that can't be had
 * here): decodes nothing; keeps its flags.
 */
package com.google.android.exoplayer2.i.d;

public final class c {

    private final int flags;

    public c(int flags) {
        this.flags = flags;
    }
}
