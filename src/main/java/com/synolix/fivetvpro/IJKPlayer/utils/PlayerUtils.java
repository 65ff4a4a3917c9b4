package com.synolix.fivetvpro.IJKPlayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.WindowManager;

import com.synolix.fivetvpro.IJKPlayer.ui.ControlLayout;
import com.synolix.fivetvpro.IJKPlayer.ui.TouchLayout;

import java.io.IOException;
import java.util.HashMap;

/**
 * The window layouts of the player (portrait, normal landscape, fullscreen) and frame grabs.
 */
public class PlayerUtils {

    private PlayerUtils() {
    }

    /** Portrait: system bars shown, controls kept clear of them, no touch gestures. */
    public static void applyPortraitLayout(Activity activity, ControlLayout controlLayout, TouchLayout touchLayout) {
        showSystemBars(activity, controlLayout, true);
        touchLayout.setVisibility(View.GONE);
    }

    /** Landscape with the system bars shown: controls kept clear of them, touch gestures on. */
    public static void applyNormalLayout(Activity activity, ControlLayout controlLayout, TouchLayout touchLayout) {
        showSystemBars(activity, controlLayout, true);
        touchLayout.setVisibility(View.VISIBLE);
    }

    /** Fullscreen: system bars hidden, controls over the whole screen, touch gestures on. */
    public static void applyFullscreenLayout(Activity activity, ControlLayout controlLayout, TouchLayout touchLayout) {
        showSystemBars(activity, controlLayout, false);
        touchLayout.setVisibility(View.VISIBLE);
    }

    private static void showSystemBars(Activity activity, ControlLayout controlLayout, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        controlLayout.setFitsSystemWindows(show);
        controlLayout.requestApplyInsets();
    }

    /** The frame of the stream at url nearest position (ms). */
    public static Bitmap getFrameAt(Context context, String url, int position) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            Bitmap frame = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                throw new IOException("no frame at " + position + " ms in " + url);
            }
            return frame;
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + url, e);
        } finally {
            retriever.release();
        }
    }
}
