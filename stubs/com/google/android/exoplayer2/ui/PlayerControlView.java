/*
 * Stand-in for the video player library's playback control view (outside code that can't be had
 * here): decodes nothing; names the listener for its visibility.
 */
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    private PlayerControlView() {
    }

    /** Told when the controls show or hide. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
