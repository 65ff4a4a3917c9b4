/*
 * Stand-in for the video player library's player view (outside code that can't be had here):
 * decodes and draws nothing; a black frame that holds the player it shows, its resize mode
 * (0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom) and whether it has controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.aj;

public class f extends FrameLayout {

    private aj player;
    private int resizeMode;
    private boolean useController = true;

    public f(Context context) {
        this(context, null);
    }

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(aj player) {
        this.player = player;
    }

    /** The player shown, null before any. */
    public aj getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
