package com.synolix.fivetvpro.IJKPlayer.interfaces;

/**
 * Told when a touch gesture changes the volume.
 */
public interface TouchListener {

    /** The volume is now percent (0 to 1) of its maximum. */
    void onVolumeChanged(float percent);
}
