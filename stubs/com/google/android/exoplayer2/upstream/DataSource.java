/*
 * Stand-in for the video player library's data source (outside code that can't be had here):
 * decodes nothing; names the factory that opens a URL.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.URLConnection;

public interface DataSource {

    /** Factory of data sources: opens a URL. */
    interface Factory {
        URLConnection open(Uri uri) throws IOException;
    }
}
