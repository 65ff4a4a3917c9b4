package com.synolix.fivetvpro.IJKPlayer.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPlayerCallbacks;
import com.synolix.fivetvpro.IJKPlayer.interfaces.RenderView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds the media player and the render view it draws on. A new media player is made for every
 * stream; start, pause and seek asked before it is prepared are applied once it is.
 */
public class IjkVideoView extends FrameLayout {

    private IMediaPlayer mediaPlayer;
    private RenderView renderView;
    private Surface surface;
    private IjkPlayerCallbacks callbacks;

    private String url;
    private boolean live;
    private boolean prepared;
    /** Whether the player should play once prepared. */
    private boolean targetPlaying;
    private int seekWhenPrepared;
    /** Where release() left off, for resume(). */
    private int resumePosition;
    private int bufferPercentage;
    private int videoRotation;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        TextureRenderView textureView = new TextureRenderView(context);
        addView(textureView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView = textureView;
        renderView.setSurfaceCallback(new RenderView.SurfaceCallback() {
            @Override
            public void onSurfaceChanged(Surface newSurface) {
                surface = newSurface;
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }
        });
    }

    /** Plays url from position (ms). */
    public void play(String url, int position) {
        this.url = url;
        openVideo(position, true);
    }

    /** Opens url without starting it. */
    public void setVideoPath(String url) {
        this.url = url;
        openVideo(0, false);
    }

    private void openVideo(int position, boolean playWhenPrepared) {
        releasePlayer();
        targetPlaying = playWhenPrepared;
        seekWhenPrepared = position;
        bufferPercentage = 0;
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(sizeListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer = player;
        if (callbacks != null) {
            callbacks.onPrepare();
        }
        try {
            player.setDataSource(url);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException e) {
            Log.d("XCIPTV_TAG", "IjkVideoView: cannot open " + url);
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            prepared = true;
            if (seekWhenPrepared > 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (targetPlaying) {
                mp.start();
            }
            if (callbacks != null) {
                callbacks.onPrepared(mp);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            targetPlaying = false;
            if (callbacks != null) {
                callbacks.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d("XCIPTV_TAG", "IjkVideoView error " + what + "/" + extra);
            prepared = false;
            targetPlaying = false;
            return callbacks != null && callbacks.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                videoRotation = extra;
                renderView.setVideoRotation(extra);
            }
            return callbacks != null && callbacks.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            renderView.setVideoSize(width, height);
            if (callbacks != null) {
                callbacks.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public void start() {
        targetPlaying = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    /** A live stream resumes at its live edge, anything else where it was released. */
    public void setLive(boolean live) {
        this.live = live;
    }

    /** Scale type, see RenderView.setAspectRatio. */
    public void setScaleType(int scaleType) {
        renderView.setAspectRatio(scaleType);
    }

    /** Hides the status and navigation bars while this view is shown, or shows them again. */
    public void setFullscreen(boolean fullscreen) {
        setSystemUiVisibility(fullscreen
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** Opens the stream again after release(). */
    public void resume() {
        if (mediaPlayer == null && url != null) {
            openVideo(live ? 0 : resumePosition, true);
        }
    }

    /** Releases the media player, remembering the position for resume(). */
    public void release() {
        if (mediaPlayer != null) {
            resumePosition = getCurrentPosition();
            releasePlayer();
        }
    }

    /** Stops for good: resume() does not open this stream again. */
    public void stopPlayback() {
        releasePlayer();
        url = null;
        resumePosition = 0;
        targetPlaying = false;
    }

    public void setOnPlayerListener(IjkPlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public RenderView getRenderView() {
        return renderView;
    }
}
