/*
 * Stand-in for the video player library's HLS media source (outside code that can't be had
 * here): decodes nothing; opens the playlist URL through its data-source factory.
 */
package com.google.android.exoplayer2.i.d;

import android.net.Uri;

import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.l.h;

public final class j extends r {

    private j(Uri uri, h.a_2 dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /** Factory. */
    public static final class a_2 {
        private final h.a_2 dataSourceFactory;
        private c extractorFactory;

        public a_2(h.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public a_2 a(c extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public j a(Uri uri) {
            return new j(uri, dataSourceFactory);
        }
    }
}
