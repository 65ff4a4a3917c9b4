/*
 * Stand-in for the video player library's playback parameters (outside code that can't be had
 * here): decodes nothing; only passed to listeners.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
