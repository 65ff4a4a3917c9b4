package com.synolix.fivetvpro.IJKPlayer.interfaces;

/**
 * An event on the player for the activity (a tap on the touch layer).
 */
public interface IjkPrepareListener {

    void onAction();
}
