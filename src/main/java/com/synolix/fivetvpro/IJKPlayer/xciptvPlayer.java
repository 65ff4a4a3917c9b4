/*
 * A FrameLayout that inflates a video view with a touch layer and a control layer on top,
 * registers itself with both layers as their PlayerControl, and forwards most playback calls to
 * the video view. A Handler-driven ProgressUpdater polls position and buffer percentage and pushes
 * them to the control layer; seeking, live mode and release stop that polling. Orientation changes
 * switch layouts through PlayerUtils and show the touch layer only in landscape. The host context
 * must be an Activity, since layout and orientation changes act on it.
 */
package com.synolix.fivetvpro.IJKPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPlayerCallbacks;
import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPrepareListener;
import com.synolix.fivetvpro.IJKPlayer.interfaces.PlayerControl;
import com.synolix.fivetvpro.IJKPlayer.interfaces.RenderView;
import com.synolix.fivetvpro.IJKPlayer.interfaces.TouchListener;
import com.synolix.fivetvpro.IJKPlayer.utils.PlayerUtils;
import com.synolix.fivetvpro.IJKPlayer.media.IjkVideoView;
import com.synolix.fivetvpro.IJKPlayer.media.TextureRenderView;
import com.synolix.fivetvpro.IJKPlayer.ui.ControlLayout;
import com.synolix.fivetvpro.IJKPlayer.ui.TouchLayout;
import com.synolix.fivetvpro.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class xciptvPlayer extends FrameLayout implements PlayerControl {

    private Activity activity;
    private IjkVideoView videoView; // 播放器
    private TouchLayout touchLayout; // 播放器的上层触摸处理，音量、亮度、快进、快进调节
    private ControlLayout controlLayout; // 播放器的上层UI界面

    private boolean live; // 播放直播
    private boolean seeking; // 正在拖动进度
    private boolean updating; // 更新进度
    private String url;

    /**
     * Bound to the Looper of the thread that builds the view, so ProgressUpdater runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private ProgressUpdater updateRunnable;
    /**
     * Milliseconds between progress polls after the first one, which startProgressUpdate schedules
     * at 300 ms.
     */
    private final int updateInterval = 1000;

    private IjkPrepareListener actionListener; // activity上的事件
    private TouchListener touchListener; // 音量变化的回调
    /**
     * Last orientation seen by onConfigurationChanged; toggleOrientation requests the opposite of
     * this value.
     */
    private boolean portrait = true;

    public xciptvPlayer(Context context) {
        super(context);
        init(context);
    }

    public xciptvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public xciptvPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void startProgressUpdate() {
        // Removing any pending updater first keeps a single polling chain alive, so repeated calls
        // never double the update rate.
        stopProgressUpdate();
        updating = true;
        handler.postDelayed(updateRunnable, 300);
    }

    public void stopProgressUpdate() {
        updating = false;
        // Clearing the flag also makes an updater that still runs return without posting itself
        // again.
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Static and holding only a weak reference, so the Runnable waiting in the Handler queue does
     * not keep this view or its Activity alive.
     */
    private static class ProgressUpdater implements Runnable {

        private final WeakReference<xciptvPlayer> playerRef;

        ProgressUpdater(xciptvPlayer controller) {
            playerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            xciptvPlayer player = playerRef.get();
            if (player == null || player.getContext() == null)
                return;
            // Returning here ends the chain for good; only a later startProgressUpdate posts it
            // again.
            if (!player.updating || player.live) {
                return;
            }
            // 显示进度条控制
            if (!player.seeking) {
                // While seeking, the shown position is left alone, but the updater still posts
                // itself again.
                player.updateProgress(player.getCurrentPosition(), player.getBufferPercentage());
            }
            player.handler.postDelayed(player.updateRunnable, player.updateInterval);
        }
    }

    private void init(Context context) {
        // Throws ClassCastException for a non-Activity context; updateRunnable must exist before
        // any progress update is started.
        activity = (Activity) context;
        updateRunnable = new ProgressUpdater(this);
        // Inflating with this as root attaches the layout to this view before bindViews looks up
        // its children.
        bindViews(LayoutInflater.from(context).inflate(R.layout.lib_player_layout_player, this));
    }

    /**
     * 子类可以重写这个view，创建自己的layout的视图
     */
    protected void bindViews(View view) {
        // An override must still set videoView, touchLayout and controlLayout, because most
        // methods use them without null checks.
        videoView = view.findViewById(R.id.ijkplayer);
        touchLayout = view.findViewById(R.id.tl_touch);
        controlLayout = view.findViewById(R.id.cl_control);

        touchLayout.setIMediaPlayerControl(this);
        controlLayout.setIMediaPlayerControl(this);
    }

    public ControlLayout getControl() {
        return controlLayout;
    }

    public TouchLayout getTouch() {
        return touchLayout;
    }

    public void setLive(boolean live) {
        this.live = live;
        // The local flag drives canPause, the seek checks and the updater; the video view gets its
        // own copy.
        videoView.setLive(live);
    }

    @Override
    public boolean isLive() {
        return live;
    }

    /**
     * 设置屏幕比例
     */
    public void setScaleType(int mode) {
        videoView.setScaleType(mode);
    }

    /**
     * 播放视频
     */
    @Override
    public void play(String url) {
        playFrom(url, 0);
    }

    /**
     * 从某个提播放视频
     */
    public void playFrom(String url, int position) {
        // A null or empty url is ignored, and the earlier url and playback stay as they were.
        if (TextUtils.isEmpty(url)) return;
        this.url = url;
        videoView.play(url, position);
    }

    /**
     * 设置播放资源
     */
    public void setUrl(String url) {
        // Unlike playFrom, there is no empty check here and no start position is given.
        this.url = url;
        videoView.setVideoPath(url);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void performAction() {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    @Override
    public void setPlayerVisibility(int visibility) {
        videoView.setVisibility(visibility);
    }

    @Override
    public void hideControls() {
        controlLayout.hide();
    }

    @Override
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        // Polling stops while the user drags so updates cannot overwrite the thumb position;
        // letting go restarts it with the 300 ms first delay.
        if (this.seeking) {
            stopProgressUpdate();
        } else {
            startProgressUpdate();
        }
    }

    @Override
    public void updateProgress(int position, int bufferPercentage) {
        // Duration is read from the video view on every update rather than cached.
        controlLayout.setProgress(position, getDuration(), bufferPercentage);
    }

    @Override
    public void seekTo(int position) {
        // Negative targets are clamped, so seekTo(-5000) seeks to 0.
        videoView.seekTo(Math.max(position, 0));
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        // Live streams cannot be paused or sought, matching canSeekBackward and canSeekForward.
        return !live;
    }

    /**
     * 进入全屏
     */
    public void enterFullscreen() {
        videoView.setFullscreen(true);
    }

    @Override
    public boolean canSeekBackward() {
        return !live;
    }

    @Override
    public boolean canSeekForward() {
        return !live;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getVideoRotation() {
        return videoView.getVideoRotation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Every orientation other than landscape, including undefined, counts as portrait here.
        portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
            if (portrait) {
                PlayerUtils.applyPortraitLayout(activity, controlLayout, touchLayout);
            } else {
                // Landscape applies the normal layout and then the fullscreen one, in that order.
                PlayerUtils.applyNormalLayout(activity, controlLayout, touchLayout);
                PlayerUtils.applyFullscreenLayout(activity, controlLayout, touchLayout);
            }
        // Touch gestures for volume, brightness and seeking are active only in landscape.
        touchLayout.setVisibility(portrait ? View.GONE : View.VISIBLE);
        controlLayout.setPortrait(portrait);
        // Every configuration change resets the scale mode to 0.
        setScaleType(0);
    }
    @Override
    public void setFullscreenLayout(boolean fullscreen) {
        if (fullscreen) {
            PlayerUtils.applyFullscreenLayout(activity, controlLayout, touchLayout);
        } else {
            PlayerUtils.applyNormalLayout(activity, controlLayout, touchLayout);
        }
    }
    @Override
    public void onVolumeChanged(float percent) {
        if (touchListener != null) {
            touchListener.onVolumeChanged(percent);
        }
    }

    /**
     * 切换横竖屏
     */
    @Override
    public void toggleOrientation() {
            // Only requests the change; portrait is updated later when the resulting
            // onConfigurationChanged arrives.
            activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 恢复
     */
    public void resume() {
        videoView.resume();
        // Polling restarts after resume, because release and seeking may have stopped it.
        startProgressUpdate();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Polling stops before release so no queued updater reads a released video view.
        stopProgressUpdate();
        videoView.release();
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /**
     * Returns this so listener setters can be chained.
     */
    public xciptvPlayer setOnPlayerListener(IjkPlayerCallbacks l) {
        videoView.setOnPlayerListener(l);
        return this;
    }

    /**
     * activity上事件
     */
    public xciptvPlayer setActionListener(IjkPrepareListener l) {
        this.actionListener = l;
        return this;
    }

    public Bitmap getSnapShot() throws IOException {
        // Without a render view the result is null; a texture view copies its current frame, and
        // any other view falls back to decoding the frame at the current position from url.
        RenderView renderView = videoView.getRenderView();

        if (renderView == null) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && renderView instanceof TextureRenderView) {
            return ((TextureRenderView) renderView).getBitmap();
        } else {
            return PlayerUtils.getFrameAt(activity, url, getCurrentPosition());
        }
    }
}
