/*
 * Stand-in for the video player library's HTTP data source (outside code that can't be had
 * here): decodes nothing; names the HTTP data-source factory type.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource {

    /** Factory of HTTP data sources. */
    interface Factory extends DataSource.Factory {
    }
}
