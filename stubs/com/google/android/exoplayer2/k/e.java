/*
 * Stand-in for the video player library's mapping track selector (outside code that can't be had
 * here): decodes nothing; keeps the renderers and track groups its player reported.
 */
package com.google.android.exoplayer2.k;

import com.google.android.exoplayer2.i.aj;

public abstract class e {

    private a_2 mappedTrackInfo;

    /** The player's renderers and their track groups, null until a source is ready. */
    public final a_2 c() {
        return mappedTrackInfo;
    }

    /** Called by the player once its source is ready. */
    public final void setMappedTrackInfo(a_2 info) {
        mappedTrackInfo = info;
    }

    /** Renderers and the track groups mapped to each. */
    public static final class a_2 {
        private final int[] rendererTypes;
        private final aj[] trackGroups;

        public a_2(int[] rendererTypes, aj[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        /** The number of renderers. */
        public int a() {
            return rendererTypes.length;
        }

        /** The type of a renderer: 1 audio, 2 video, 3 text. */
        public int a(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        /** The track groups of a renderer. */
        public aj b(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** 0 when no renderer of this type has tracks, 1 when one has. */
        public int d(int rendererType) {
            for (int r = 0; r < rendererTypes.length; r++) {
                if (rendererTypes[r] == rendererType && trackGroups[r].b > 0) {
                    return 1;
                }
            }
            return 0;
        }
    }
}
