/*
 * Stand-in for the video player library's media source (outside code that can't be had here):
 * decodes nothing; a URL and the data-source factory that opens it.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URLConnection;

public abstract class MediaSource {

    final Uri uri;
    final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    /** Opens the URL through the data-source factory. */
    public URLConnection open() throws IOException {
        return dataSourceFactory.open(uri);
    }
}
