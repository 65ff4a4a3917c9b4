/*
 * Stand-in for the video player library's wrapping media source (outside code that can't be had
 * here): decodes nothing; plays the source it wraps.
 */
package com.google.android.exoplayer2.i;

public final class p extends r {

    public p(r source) {
        super(source.uri, source.dataSourceFactory);
    }
}
