/*
 * Stand-in for the video player library's HTTP data-source factory (outside code that can't be
 * had here): decodes nothing; opens URLs with HttpURLConnection, its user agent and timeouts.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int DEFAULT_TIMEOUT_MS = 8000;

    private final String userAgent;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this(userAgent, listener, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS, false);
    }

    /**
     * Ignores the listener and allowCrossProtocolRedirects, unlike the library, which reports
     * transfers to the listener and can follow redirects between HTTP and HTTPS.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener, int connectTimeoutMs, int readTimeoutMs,
             boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public URLConnection open(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }
}
