/*
 * Stand-in for the IjkPlayer media player (outside code that can't be had here): decodes
 * nothing. prepareAsync opens the URL over HTTP off the main thread and reads a few bytes; on the
 * main looper it then reports prepared (or an error). It keeps whether it plays, a position that
 * advances with the clock while playing, the duration the server names (X-Content-Duration
 * header, in seconds; 0 when unknown) and the URL it was given (getDataSource).
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private long durationMs;
    /** Position at clockBaseMs; while playing the position runs on from there with the clock. */
    private long positionMs;
    private long clockBaseMs;
    /** Counts prepares, so the answer of an older one (or of a released player) is dropped. */
    private int prepareCount;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    /**
     * The info and video-size listeners are stored but never called in this stub, while IjkPlayer
     * fires them, for example once the video's size is known.
     */
    private OnInfoListener onInfo;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnBufferingUpdateListener onBufferingUpdate;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            if (onCompletion != null) {
                onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is only kept and nothing is ever drawn on it, whereas IjkPlayer renders the
        // decoded video there.
        this.surface = surface;
    }

    @Override
    public void prepareAsync() {
        final String url = dataSource;
        final int prepare = ++prepareCount;
        prepared = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                long duration = 0;
                int bufferPercent = 0;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        int read = Math.max(in.read(new byte[188]), 0);
                        in.close();
                        String seconds = connection.getHeaderField("X-Content-Duration");
                        if (seconds != null) {
                            try {
                                duration = (long) (Double.parseDouble(seconds.trim()) * 1000);
                            } catch (NumberFormatException ex) {
                                duration = 0;
                            }
                        }
                        long length = connection.getContentLengthLong();
                        bufferPercent = length > 0 ? (int) Math.min(100, read * 100L / length) : 0;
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
                final int openedBuffer = bufferPercent;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepare != prepareCount) {
                            return;
                        }
                        if (error != null) {
                            if (onError != null) {
                                onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        prepared = true;
                        durationMs = openedDuration;
                        if (onBufferingUpdate != null) {
                            // Buffering is reported once, from the first read of up to 188 bytes
                            // against the content length (188 of 376 bytes gives 50), unlike
                            // IjkPlayer, which keeps reporting as it buffers.
                            onBufferingUpdate.onBufferingUpdate(IjkMediaPlayer.this, openedBuffer);
                        }
                        if (onPrepared != null) {
                            onPrepared.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }).start();
    }

    private void syncPosition() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endOfMedia);
        if (playing && durationMs > 0) {
            mainHandler.postDelayed(endOfMedia, Math.max(durationMs - positionMs, 0));
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        syncPosition();
        playing = true;
        scheduleEnd();
    }

    @Override
    public void pause() {
        syncPosition();
        playing = false;
        scheduleEnd();
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        prepareCount++;
    }

    @Override
    public void release() {
        stop();
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onInfo = null;
        onVideoSizeChanged = null;
        onBufferingUpdate = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        syncPosition();
        positionMs = Math.max(msec, 0);
        if (durationMs > 0) {
            positionMs = Math.min(positionMs, durationMs);
        }
        scheduleEnd();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playing) {
            position += SystemClock.elapsedRealtime() - clockBaseMs;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }
}
