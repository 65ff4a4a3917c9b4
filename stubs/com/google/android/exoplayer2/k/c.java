/*
 * Stand-in for the video player library's default track selector (outside code that can't be had
 * here): decodes nothing; keeps its parameters (which renderers are switched off).
 */
package com.google.android.exoplayer2.k;

import java.util.HashSet;
import java.util.Set;

public class c extends e {

    private final g.a_2 trackSelectionFactory;
    private c_2 parameters = new c_2(new HashSet<Integer>());

    public c(g.a_2 trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** Sets the parameters. */
    public void a(c_2 params) {
        parameters = params;
    }

    /** The parameters. */
    public c_2 a() {
        return parameters;
    }

    /** Parameters: the renderers switched off. */
    public static final class c_2 {
        private final Set<Integer> disabledRenderers;

        c_2(Set<Integer> disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }

        public boolean isRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /** These parameters with one renderer switched off or on. */
        public c_2 withRendererDisabled(int rendererIndex, boolean disabled) {
            Set<Integer> renderers = new HashSet<Integer>(disabledRenderers);
            if (disabled) {
                renderers.add(rendererIndex);
            } else {
                renderers.remove(rendererIndex);
            }
            return new c_2(renderers);
        }
    }

    /** Parameters builder. */
    public static final class d {
        public c_2 a() {
            return new c_2(new HashSet<Integer>());
        }
    }
}
