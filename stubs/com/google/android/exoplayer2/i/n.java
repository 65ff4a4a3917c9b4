/*
 * Stand-in for the video player library's media source for plain files and streams (outside
 * code that can't be had here): decodes nothing; opens the URL through its data-source factory.
 */
package com.google.android.exoplayer2.i;

import android.net.Uri;

import com.google.android.exoplayer2.e.e_2;
import com.google.android.exoplayer2.l.h;

public final class n extends r {

    private n(Uri uri, h.a_2 dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /** Factory. */
    public static final class a_2 {
        private final h.a_2 dataSourceFactory;
        private e_2 extractorsFactory;

        public a_2(h.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public a_2 a(e_2 extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public n a(Uri uri) {
            return new n(uri, dataSourceFactory);
        }
    }
}
