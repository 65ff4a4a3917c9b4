package com.synolix.fivetvpro.IJKPlayer.interfaces;

import android.view.Surface;

/**
 * The view the video is drawn on: sizes itself to the video and the scale type, and hands its
 * surface to the player.
 */
public interface RenderView {

    void setVideoSize(int width, int height);

    /**
     * Scale type: 0 fit inside, 1 fill (crop), 2 the video's own size, 3 stretch to the view,
     * 4 16:9 inside, 5 4:3 inside.
     */
    void setAspectRatio(int scaleType);

    void setVideoRotation(int degrees);

    void setSurfaceCallback(SurfaceCallback callback);

    interface SurfaceCallback {
        /** The surface to draw on, null when it is gone. */
        void onSurfaceChanged(Surface surface);
    }
}
