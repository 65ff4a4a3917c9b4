/*
 * Stand-in for the video player library's looping media source (outside code that can't be had
 * here): decodes nothing and does not loop; plays the source it wraps once.
 */
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource extends MediaSource {

    public LoopingMediaSource(MediaSource source) {
        super(source.uri, source.dataSourceFactory);
    }
}
