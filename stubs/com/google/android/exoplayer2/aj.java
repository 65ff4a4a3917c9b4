/*
 * Stand-in for the video player library's player (outside code that can't be had here): decodes
 * nothing. Preparing opens the source's URL over HTTP off the main thread and reads a few bytes;
 * on the main looper it then reports ready (or a source error). It keeps play-when-ready, a
 * position that advances with the clock while playing, the duration the server names
 * (X-Content-Duration header, in seconds; 0 when unknown), the volume and the URL it was given.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.k.c;
import com.google.android.exoplayer2.k.e;
import com.google.android.exoplayer2.k.i;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class aj {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final int[] rendererTypes;
    private final c trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<aa.a_2> listeners = new CopyOnWriteArrayList<aa.a_2>();

    private r source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private long durationMs;
    /** Position at clockBaseMs; while playing the position runs on from there with the clock. */
    private long positionMs;
    private long clockBaseMs;
    /** Counts prepares, so the answer of an older one is dropped. */
    private int prepareCount;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    aj(h_2 renderersFactory, c trackSelector) {
        this.rendererTypes = renderersFactory.rendererTypes();
        this.trackSelector = trackSelector;
    }

    /** Adds an event listener. */
    public void a(aa.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the source: opens its URL off the main thread. */
    public void a(final r mediaSource) {
        source = mediaSource;
        positionMs = 0;
        durationMs = 0;
        final int prepare = ++prepareCount;
        for (aa.a_2 listener : listeners) {
            listener.a(true);
        }
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                long duration = 0;
                String contentType = null;
                try {
                    URLConnection connection = mediaSource.open();
                    try {
                        InputStream in = connection.getInputStream();
                        in.read(new byte[188]);
                        in.close();
                        duration = durationMs(connection.getHeaderField("X-Content-Duration"));
                        contentType = connection.getContentType();
                    } finally {
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                } catch (IOException ex) {
                    failure = ex;
                }
                final IOException error = failure;
                final long openedDuration = duration;
                final String openedType = contentType;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepare != prepareCount) {
                            return;
                        }
                        opened(error, openedDuration, openedType);
                    }
                });
            }
        }).start();
    }

    private static long durationMs(String seconds) {
        if (seconds == null) {
            return 0;
        }
        try {
            return (long) (Double.parseDouble(seconds.trim()) * 1000);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private void opened(IOException error, long duration, String contentType) {
        for (aa.a_2 listener : listeners) {
            listener.a(false);
        }
        if (error != null) {
            setState(STATE_IDLE);
            i_2 playbackError = new i_2(0, error);
            for (aa.a_2 listener : listeners) {
                listener.a(playbackError);
            }
            return;
        }
        durationMs = duration;
        // An audio stream gives the audio renderer one track; anything else a video and an
        // audio track. The text renderer gets none.
        boolean audioOnly = contentType != null && contentType.startsWith("audio/");
        com.google.android.exoplayer2.i.aj[] groups = new com.google.android.exoplayer2.i.aj[rendererTypes.length];
        int total = 0;
        for (int r = 0; r < rendererTypes.length; r++) {
            int count = rendererTypes[r] == 1 || (rendererTypes[r] == 2 && !audioOnly) ? 1 : 0;
            groups[r] = new com.google.android.exoplayer2.i.aj(count);
            total += count;
        }
        trackSelector.setMappedTrackInfo(new e.a_2(rendererTypes, groups));
        for (aa.a_2 listener : listeners) {
            listener.a(new com.google.android.exoplayer2.i.aj(total), new i());
        }
        setState(STATE_READY);
    }

    private boolean playing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Freezes the running position before a change of play-when-ready, state or position. */
    private void syncPosition() {
        positionMs = t();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endOfMedia);
        if (playing() && durationMs > 0) {
            mainHandler.postDelayed(endOfMedia, Math.max(durationMs - positionMs, 0));
        }
    }

    private void setState(int newState) {
        syncPosition();
        state = newState;
        scheduleEnd();
        for (aa.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    /** Sets play-when-ready. */
    public void a(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        syncPosition();
        playWhenReady = play;
        scheduleEnd();
        for (aa.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    /** Play-when-ready. */
    public boolean l() {
        return playWhenReady;
    }

    /** The playback state. */
    public int j() {
        return state;
    }

    /** Seeks to a position in ms. */
    public void a(long position) {
        syncPosition();
        positionMs = Math.max(position, 0);
        if (durationMs > 0) {
            positionMs = Math.min(positionMs, durationMs);
        }
        scheduleEnd();
        for (aa.a_2 listener : listeners) {
            listener.b(1);
            listener.a();
        }
    }

    /** Sets the volume, 0 to 1. */
    public void a(float level) {
        volume = level;
    }

    /** The volume. */
    public float p() {
        return volume;
    }

    /** The position in ms. */
    public long t() {
        long position = positionMs;
        if (playing()) {
            position += SystemClock.elapsedRealtime() - clockBaseMs;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** The duration in ms, 0 when unknown. */
    public long s() {
        return durationMs;
    }

    /** The type of a renderer: 1 audio, 2 video, 3 text. */
    public int b(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    /** Stops: drops a pending prepare and goes idle. */
    public void c() {
        prepareCount++;
        setState(STATE_IDLE);
    }

    /** Releases the player: nothing more is reported. */
    public void q() {
        prepareCount++;
        syncPosition();
        state = STATE_IDLE;
        mainHandler.removeCallbacks(endOfMedia);
        listeners.clear();
    }

    /** The URL of the prepared source, null before any. */
    public String getUrl() {
        return source == null ? null : source.getUri().toString();
    }
}
