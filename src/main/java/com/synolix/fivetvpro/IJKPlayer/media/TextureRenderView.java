package com.synolix.fivetvpro.IJKPlayer.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.synolix.fivetvpro.IJKPlayer.interfaces.RenderView;

/**
 * Draws the video on a TextureView, sized to the video and the scale type.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int scaleType;
    private Surface surface;
    private SurfaceCallback callback;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degrees) {
        videoRotation = degrees;
        setRotation(degrees);
        requestLayout();
    }

    @Override
    public void setSurfaceCallback(SurfaceCallback callback) {
        this.callback = callback;
        if (callback != null && surface != null) {
            callback.onSurfaceChanged(surface);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean turned = videoRotation == 90 || videoRotation == 270;
        int shownWidth = turned ? videoHeight : videoWidth;
        int shownHeight = turned ? videoWidth : videoHeight;
        float aspect;
        if (scaleType == 4) {
            aspect = 16f / 9f;
        } else if (scaleType == 5) {
            aspect = 4f / 3f;
        } else if (shownWidth > 0 && shownHeight > 0) {
            aspect = (float) shownWidth / shownHeight;
        } else {
            aspect = 0;
        }
        if (aspect > 0 && width > 0 && height > 0 && scaleType != 3) {
            if (scaleType == 2) {
                width = Math.min(width, shownWidth);
                height = Math.min(height, shownHeight);
            } else {
                // Fit keeps the whole video inside the view; fill covers the view and crops.
                boolean wider = aspect > (float) width / height;
                if (wider == (scaleType == 1)) {
                    width = (int) (height * aspect);
                } else {
                    height = (int) (width / aspect);
                }
            }
        }
        if (turned) {
            setMeasuredDimension(height, width);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null) {
            callback.onSurfaceChanged(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (callback != null) {
            callback.onSurfaceChanged(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
