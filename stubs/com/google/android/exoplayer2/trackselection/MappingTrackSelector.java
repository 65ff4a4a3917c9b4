/*
 * Stand-in for the video player library's mapping track selector (outside code that can't be had
 * here): decodes nothing; keeps the renderers and track groups its player reported.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    private MappedTrackInfo mappedTrackInfo;

    /** The player's renderers and their track groups, null until a source is ready. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    /** Called by the player once its source is ready. */
    public final void setMappedTrackInfo(MappedTrackInfo info) {
        mappedTrackInfo = info;
    }

    /** Renderers and the track groups mapped to each. */
    public static final class MappedTrackInfo {

        /** No renderer of the type has tracks. */
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;

        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        /** The track type of a renderer (C.TRACK_TYPE_*). */
        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** RENDERER_SUPPORT_NO_TRACKS when no renderer of this type has tracks, 1 when one has. */
        public int getTypeSupport(int rendererType) {
            for (int r = 0; r < rendererTypes.length; r++) {
                if (rendererTypes[r] == rendererType && trackGroups[r].length > 0) {
                    return 1;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
