package com.synolix.fivetvpro.IJKPlayer.interfaces;

import android.widget.MediaController;

/**
 * What the touch and control layers drive playback through (xciptvPlayer implements it).
 */
public interface PlayerControl extends MediaController.MediaPlayerControl {

    boolean isLive();

    void play(String url);

    String getUrl();

    /** Passes an event on to the activity's IjkPrepareListener. */
    void performAction();

    void setPlayerVisibility(int visibility);

    void hideControls();

    /** While seeking is true the progress is not pushed to the controls. */
    void setSeeking(boolean seeking);

    void updateProgress(int position, int bufferPercentage);

    int getVideoRotation();

    void setFullscreenLayout(boolean fullscreen);

    /** The volume changed to percent (0 to 1) of its maximum. */
    void onVolumeChanged(float percent);

    void toggleOrientation();
}
