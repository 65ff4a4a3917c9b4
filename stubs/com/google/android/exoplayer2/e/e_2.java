/*
 * Stand-in for the video player library's extractors factory (outside code that can't be had
 * here): decodes nothing; keeps the flags it is given.
 */
package com.google.android.exoplayer2.e;

public final class e_2 {

    private int firstFlags;
    private int secondFlags;

    public e_2 a(int flags) {
        firstFlags = flags;
        return this;
    }

    public e_2 b(int flags) {
        secondFlags = flags;
        return this;
    }
}
