/*
 * Stand-in for the video player library's renderers factory (outside code that can't be had
 * here): decodes nothing; names the renderers a player gets, in order.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }

    int[] rendererTypes() {
        return RENDERER_TYPES.clone();
    }
}
