/*
 * Stand-in for the video player library's HLS extractor factory (outside code that can't be had
 * here): decodes nothing; keeps its flags.
 */
package com.google.android.exoplayer2.source.hls;

public final class DefaultHlsExtractorFactory {

    private final int flags;

    public DefaultHlsExtractorFactory(int flags) {
        this.flags = flags;
    }
}
