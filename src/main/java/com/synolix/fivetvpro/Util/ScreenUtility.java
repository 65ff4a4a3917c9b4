/*
 * Reads the activity's default display metrics once, in the constructor, and keeps pixel width,
 * pixel height and density in final fields. The getters return that snapshot, so a later rotation
 * or window change does not update them.
 */
package com.synolix.fivetvpro.Util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Size and density of an Activity's display. */
public class ScreenUtility {
    private final float width;
    private final float height;
    private final float density;

    public ScreenUtility(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDM() {
        return density;
    }
}
