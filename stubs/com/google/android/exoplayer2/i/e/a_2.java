/*
 * Stand-in for the video player library's SmoothStreaming chunk source (outside code that can't
 * be had here): decodes nothing; its factory keeps the data-source factory for the chunks.
 */
package com.google.android.exoplayer2.i.e;

import com.google.android.exoplayer2.l.h;

public final class a_2 {

    /** Factory. */
    public static final class a_3 {
        final h.a_2 dataSourceFactory;

        public a_3(h.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
