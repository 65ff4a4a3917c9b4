/*
 * Stand-in for the video player library's bandwidth meter (outside code that can't be had here):
 * decodes and measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
