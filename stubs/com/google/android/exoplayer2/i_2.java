/*
 * Stand-in for the video player library's playback error (outside code that can't be had here):
 * decodes nothing; carries the error type and its cause.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class i_2 extends Exception {

    /** Error type: 0 source, 1 renderer, 2 unexpected. */
    public final int a;

    i_2(int type, Throwable cause) {
        super(cause);
        this.a = type;
    }

    /** The source error (type 0). */
    public IOException a() {
        return (IOException) getCause();
    }

    /** The renderer error (type 1). */
    public Exception b() {
        return (Exception) getCause();
    }

    /** The unexpected error (type 2). */
    public RuntimeException c() {
        return (RuntimeException) getCause();
    }
}
