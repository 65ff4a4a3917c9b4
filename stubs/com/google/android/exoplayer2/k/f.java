/*
 * Stand-in for the video player library's random track selection (outside code that can't be had
 * here): decodes nothing; only its factory is used.
 */
package com.google.android.exoplayer2.k;

public final class f {

    /** Factory. */
    public static final class a_2 implements g.a_2 {
    }
}
