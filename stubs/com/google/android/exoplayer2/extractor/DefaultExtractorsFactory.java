/*
 * Stand-in for the video player library's extractors factory (outside code that can't be had
 * here): decodes nothing; keeps the transport-stream mode and flags it is given.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    private int tsMode;
    private int tsFlags;

    public DefaultExtractorsFactory setTsExtractorMode(int mode) {
        tsMode = mode;
        return this;
    }

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        tsFlags = flags;
        return this;
    }
}
