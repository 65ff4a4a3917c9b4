/*
 * Stand-in for the video player library's DASH media source (outside code that can't be had
 * here): decodes nothing; opens the manifest URL through the manifest data-source factory.
 */
package com.google.android.exoplayer2.i.c;

import android.net.Uri;

import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.l.h;

public final class d extends r {

    private d(Uri uri, h.a_2 manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    /** Factory. */
    public static final class c {
        private final i.a_2 chunkSourceFactory;
        private final h.a_2 manifestDataSourceFactory;

        public c(i.a_2 chunkSourceFactory, h.a_2 manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public d a(Uri uri) {
            return new d(uri, manifestDataSourceFactory);
        }
    }
}
