/*
 * Stand-in for the video player library's HTTP data source (outside code that can't be had
 * here): decodes nothing; names the HTTP data-source factory type.
 */
package com.google.android.exoplayer2.l;

public interface v {

    /** Factory of HTTP data sources. */
    interface b extends h.a_2 {
    }
}
