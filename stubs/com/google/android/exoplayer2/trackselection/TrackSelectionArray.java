/*
 * Stand-in for the video player library's track-selection array (outside code that can't be had
 * here): decodes nothing, so it selects nothing; only passed to listeners.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
