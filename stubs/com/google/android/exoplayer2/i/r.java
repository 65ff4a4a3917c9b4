/*
 * Stand-in for the video player library's media source (outside code that can't be had here):
 * decodes nothing; a URL and the data-source factory that opens it.
 */
package com.google.android.exoplayer2.i;

import android.net.Uri;

import com.google.android.exoplayer2.l.h;

import java.io.IOException;
import java.net.URLConnection;

public abstract class r {

    final Uri uri;
    final h.a_2 dataSourceFactory;

    protected r(Uri uri, h.a_2 dataSourceFactory) {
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
