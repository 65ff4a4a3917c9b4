/*
 * Stand-in for the video player library's playback preparer (outside code that can't be had
 * here): decodes nothing; asks its implementer to prepare playback again.
 */
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
