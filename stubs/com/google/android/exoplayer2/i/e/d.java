/*
 * Stand-in for the video player library's SmoothStreaming media source (outside code that can't
 * be had here): decodes nothing; opens the manifest URL through the manifest data-source factory.
 */
package com.google.android.exoplayer2.i.e;

import android.net.Uri;

import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.l.h;

public final class d extends r {

    private d(Uri uri, h.a_2 manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    /** Factory. */
    public static final class a_2 {
        private final com.google.android.exoplayer2.i.e.a_2.a_3 chunkSourceFactory;
        private final h.a_2 manifestDataSourceFactory;

        public a_2(com.google.android.exoplayer2.i.e.a_2.a_3 chunkSourceFactory, h.a_2 manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public d a(Uri uri) {
            return new d(uri, manifestDataSourceFactory);
        }
    }
}
