/*
 * Stand-in for the video player library's default data-source factory (outside code that can't
 * be had here): decodes nothing; opens URLs through the base factory it wraps.
 */
package com.google.android.exoplayer2.l;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLConnection;

public final class q implements h.a_2 {

    private final h.a_2 baseFactory;

    public q(Context context, h.a_2 baseFactory) {
        this(context, null, baseFactory);
    }

    public q(Context context, n listener, h.a_2 baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public URLConnection open(Uri uri) throws IOException {
        return baseFactory.open(uri);
    }
}
