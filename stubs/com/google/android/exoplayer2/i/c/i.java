/*
 * Stand-in for the video player library's DASH chunk source (outside code that can't be had
 * here): decodes nothing; its factory keeps the data-source factory for the segments.
 */
package com.google.android.exoplayer2.i.c;

import com.google.android.exoplayer2.l.h;

public final class i {

    /** Factory. */
    public static final class a_2 {
        final h.a_2 dataSourceFactory;

        public a_2(h.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
