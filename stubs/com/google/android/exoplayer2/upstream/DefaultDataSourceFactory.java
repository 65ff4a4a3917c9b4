/*
 * Stand-in for the video player library's default data-source factory (outside code that can't
 * be had here): decodes nothing; opens URLs through the base factory it wraps.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseFactory) {
        this(context, null, baseFactory);
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public URLConnection open(Uri uri) throws IOException {
        return baseFactory.open(uri);
    }
}
