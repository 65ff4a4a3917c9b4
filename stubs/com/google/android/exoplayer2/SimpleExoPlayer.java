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

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final int[] rendererTypes;
    private final DefaultTrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<Player.EventListener>();

    private MediaSource source;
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

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        this.rendererTypes = renderersFactory.rendererTypes();
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Prepares the source: opens its URL off the main thread. */
    public void prepare(final MediaSource mediaSource) {
        source = mediaSource;
        positionMs = 0;
        durationMs = 0;
        final int prepare = ++prepareCount;
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(true);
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
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException playbackError = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, error);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(playbackError);
            }
            return;
        }
        durationMs = duration;
        // An audio stream gives the audio renderer one track; anything else a video and an
        // audio track. The text renderer gets none.
        boolean audioOnly = contentType != null && contentType.startsWith("audio/");
        TrackGroupArray[] groups = new TrackGroupArray[rendererTypes.length];
        int total = 0;
        for (int r = 0; r < rendererTypes.length; r++) {
            int count = rendererTypes[r] == C.TRACK_TYPE_AUDIO || (rendererTypes[r] == C.TRACK_TYPE_VIDEO && !audioOnly) ? 1 : 0;
            groups[r] = new TrackGroupArray(count);
            total += count;
        }
        trackSelector.setMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(rendererTypes, groups));
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(new TrackGroupArray(total), new TrackSelectionArray());
        }
        setState(STATE_READY);
    }

    private boolean playing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Freezes the running position before a change of play-when-ready, state or position. */
    private void syncPosition() {
        positionMs = getCurrentPosition();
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
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        syncPosition();
        playWhenReady = play;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Seeks to a position in ms. */
    public void seekTo(long position) {
        syncPosition();
        positionMs = Math.max(position, 0);
        if (durationMs > 0) {
            positionMs = Math.min(positionMs, durationMs);
        }
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(1);
            listener.onSeekProcessed();
        }
    }

    /** Sets the volume, 0 to 1. */
    public void setVolume(float level) {
        volume = level;
    }

    public float getVolume() {
        return volume;
    }

    /** The position in ms. */
    public long getCurrentPosition() {
        long position = positionMs;
        if (playing()) {
            position += SystemClock.elapsedRealtime() - clockBaseMs;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** The duration in ms, 0 when unknown. */
    public long getDuration() {
        return durationMs;
    }

    /** The track type of a renderer (C.TRACK_TYPE_*). */
    public int getRendererType(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    /** Stops: drops a pending prepare and goes idle. */
    public void stop() {
        prepareCount++;
        setState(STATE_IDLE);
    }

    /** Releases the player: nothing more is reported. */
    public void release() {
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
