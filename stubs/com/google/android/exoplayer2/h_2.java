/*
 * Stand-in for the video player library's renderers factory (outside code that can't be had
 * here): decodes nothing; names the renderers a player gets, in order.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class h_2 {

    /** Renderer types: 1 audio, 2 video, 3 text. */
    private static final int[] RENDERER_TYPES = {2, 1, 3};

    public h_2(Context context, int extensionRendererMode) {
    }

    int[] rendererTypes() {
        return RENDERER_TYPES.clone();
    }
}
