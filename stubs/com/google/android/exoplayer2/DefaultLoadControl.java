/*
 * Stand-in for the video player library's load control (outside code that can't be had here):
 * decodes and buffers nothing; keeps the buffer durations it is built with.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    private final int minBufferMs;
    private final int maxBufferMs;
    private final int playbackBufferMs;
    private final int rebufferMs;

    private DefaultLoadControl(int minBufferMs, int maxBufferMs, int playbackBufferMs, int rebufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.playbackBufferMs = playbackBufferMs;
        this.rebufferMs = rebufferMs;
    }

    /** Builder. */
    public static final class Builder {
        private int minBufferMs;
        private int maxBufferMs;
        private int playbackBufferMs;
        private int rebufferMs;

        /** Buffer durations in ms: minimum, maximum, before playback, after a rebuffer. */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int playbackBufferMs, int rebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.playbackBufferMs = playbackBufferMs;
            this.rebufferMs = rebufferMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs);
        }
    }
}
