/*
 * Stand-in for the video player library's player factory (outside code that can't be had here):
 * builds the stand-in player, which decodes nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.k.c;

public final class k_2 {

    private k_2() {
    }

    public static aj a(Context context, h_2 renderersFactory, c trackSelector, f_2 loadControl) {
        return new aj(renderersFactory, trackSelector);
    }

    public static aj a(Context context, h_2 renderersFactory, c trackSelector) {
        return new aj(renderersFactory, trackSelector);
    }
}
