/*
 * Stand-in for the video player library's SmoothStreaming chunk source (outside code that can't
 * be had here): decodes nothing; its factory keeps the data-source factory for the chunks.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    /** Factory. */
    public static final class Factory {
        final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
