/*
 * Turns drags on the video into seek, volume or brightness changes and a single tap into an action
 * on the PlayerControl. Each event goes to the GestureDetector first. onDown resets the mode, and
 * the first scroll of a touch picks the mode in startGesture from the dominant axis and the start
 * point. Later scrolls compute values from the total offset against the values captured at the
 * start. onTouchEvent sends the seek to the player only when the finger lifts or the touch is
 * cancelled. setIMediaPlayerControl must be called first; until then the view declines every
 * touch.
 */
package com.synolix.fivetvpro.IJKPlayer.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.synolix.fivetvpro.IJKPlayer.interfaces.PlayerControl;

/**
 * Touch layer over the video: a sideways drag seeks (a full width is two minutes), an upward or
 * downward drag changes the volume on the right half and the brightness on the left half, a tap
 * passes an event to the activity.
 */
public class TouchLayout extends FrameLayout {

    /**
     * Gesture modes held in gesture; NONE until the first scroll of a touch picks one.
     */
    private static final int NONE = 0;
    private static final int SEEK = 1;
    private static final int VOLUME = 2;
    private static final int BRIGHTNESS = 3;
    /**
     * Milliseconds added for a drag across the full width, so half the width moves 60000 ms.
     */
    private static final int SEEK_RANGE_MS = 120000;

    private PlayerControl control;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    /**
     * Chosen once per touch and kept until the next onDown, or until a seek is sent on lift.
     */
    private int gesture = NONE;
    /**
     * Start values captured by startGesture; each scroll is computed from them plus the total
     * offset, so rounding does not build up over many moves.
     */
    private int startPosition;
    private int seekTarget;
    private int startVolume;
    private float startBrightness;

    public TouchLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                gesture = NONE;
                // Returning true lets the detector go on to report scrolls and taps for this
                // touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // control is non-null here because onTouchEvent returns before feeding the
                // detector when it is null.
                control.performAction();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent now, float distanceX, float distanceY) {
                // Offsets from the first touch, not the per-event distanceX/distanceY, so the
                // result depends only on where the finger is now.
                float dx = now.getX() - first.getX();
                float dy = now.getY() - first.getY();
                if (gesture == NONE) {
                    // Horizontal wins only when strictly larger; a tie counts as vertical.
                    startGesture(first, Math.abs(dx) > Math.abs(dy));
                }
                if (gesture == SEEK) {
                    // Example: width 1000 px, dx 250 gives 30000 ms, so from 10000 the target is
                    // 40000, then clamped to 0..duration; only the progress display moves until
                    // the finger lifts.
                    seekTarget = startPosition + (int) (dx / getWidth() * SEEK_RANGE_MS);
                    seekTarget = Math.max(0, Math.min(seekTarget, control.getDuration()));
                    control.updateProgress(seekTarget, control.getBufferPercentage());
                } else if (gesture == VOLUME) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // dy grows downward, so dragging down lowers the volume; with max 15, height
                    // 600 and dy -200 the volume rises by 5, truncated toward zero.
                    int volume = startVolume - (int) (dy / getHeight() * max);
                    volume = Math.max(0, Math.min(volume, max));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    // Reports the level as a fraction 0..1; the max > 0 check avoids dividing by
                    // zero.
                    control.onVolumeChanged(max > 0 ? (float) volume / max : 0f);
                } else if (gesture == BRIGHTNESS && getContext() instanceof Activity) {
                    WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
                    // A full-height upward drag raises brightness by 1.0; the 0.01 floor keeps the
                    // value above zero.
                    attributes.screenBrightness = Math.max(0.01f, Math.min(startBrightness - dy / getHeight(), 1f));
                    ((Activity) getContext()).getWindow().setAttributes(attributes);
                }
                return true;
            }
        });
    }

    /**
     * A sideways drag on content that cannot seek leaves gesture NONE, so this runs again on every
     * later scroll of that touch.
     */
    private void startGesture(MotionEvent first, boolean sideways) {
        control.hideControls();
        if (sideways) {
            if (control.canSeekForward() || control.canSeekBackward()) {
                gesture = SEEK;
                startPosition = control.getCurrentPosition();
                seekTarget = startPosition;
                control.setSeeking(true);
            }
        } else if (first.getX() > getWidth() / 2f) {
            gesture = VOLUME;
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            gesture = BRIGHTNESS;
            float brightness = getContext() instanceof Activity
                    ? ((Activity) getContext()).getWindow().getAttributes().screenBrightness : -1f;
            // A negative brightness means the system's own; start from the middle then.
            startBrightness = brightness < 0 ? 0.5f : brightness;
        }
    }

    /**
     * Must be set before touches arrive; until then onTouchEvent returns false.
     */
    public void setIMediaPlayerControl(PlayerControl control) {
        this.control = control;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (control == null) {
            return false;
        }
        // The detector runs first so onDown and onScroll have updated gesture before the lift
        // check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only a seek is deferred; volume and brightness are applied live during the scroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gesture == SEEK) {
            control.seekTo(seekTarget);
            control.setSeeking(false);
            gesture = NONE;
        }
        // Consumes every event so this view keeps receiving the moves and the lift of the touch.
        return true;
    }
}
