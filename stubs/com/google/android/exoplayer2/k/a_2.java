/*
 * Stand-in for the video player library's adaptive track selection (outside code that can't be
 * had here): decodes nothing; only its factory is used.
 */
package com.google.android.exoplayer2.k;

import com.google.android.exoplayer2.l.n;

public final class a_2 {

    /** Factory. */
    public static final class a_3 implements g.a_2 {
        private final n bandwidthMeter;

        public a_3() {
            this(null);
        }

        public a_3(n bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
