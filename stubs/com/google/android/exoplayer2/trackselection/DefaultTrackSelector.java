/*
 * Stand-in for the video player library's default track selector (outside code that can't be had
 * here): decodes nothing; keeps its parameters (which renderers are switched off).
 */
package com.google.android.exoplayer2.trackselection;

import java.util.HashSet;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = new Parameters(new HashSet<Integer>());

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public void setParameters(Parameters params) {
        parameters = params;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /** Parameters: the renderers switched off. */
    public static final class Parameters {
        private final Set<Integer> disabledRenderers;

        Parameters(Set<Integer> disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }

        public boolean isRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /** These parameters with one renderer switched off or on. */
        public Parameters withRendererDisabled(int rendererIndex, boolean disabled) {
            Set<Integer> renderers = new HashSet<Integer>(disabledRenderers);
            if (disabled) {
                renderers.add(rendererIndex);
            } else {
                renderers.remove(rendererIndex);
            }
            return new Parameters(renderers);
        }
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters(new HashSet<Integer>());
        }
    }
}
