package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface. The camera opens when the surface is created and is released when it is
 * destroyed; the preview is sized, focused and turned to the display in configurePreview. The
 * surface sits in previewHolder (with an optional overlay), inside rootLayout, which is what a form
 * shows. Taps focus; with zoom on, a pinch zooms.
 */
public abstract class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Told that the camera failed: 1 it could not be opened, 6 a recording failed.
     */
    interface ErrorListener {
        void onFailure(int code);
    }

    /**
     * Told the outcome of a capture and where it was stored.
     */
    interface CaptureListener {
        void onCaptureComplete(boolean success, Uri uri);
    }

    Camera camera;
    int cameraId;
    Camera.Parameters cameraParams;
    boolean previewing;
    boolean stopped;
    boolean hidden;
    boolean attached;
    boolean zoomEnabled;
    boolean fitToScreen;
    LinearLayout rootLayout;
    LinearLayout.LayoutParams rootParams;
    FrameLayout previewHolder;
    LinearLayout.LayoutParams previewHolderParams;
    FrameLayout.LayoutParams previewParams;
    View overlayView;
    Surface previewSurface;
    WidgetStyle normalStyle;
    WidgetStyle focusStyle;
    Drawable defaultBackground;
    ErrorListener errorListener;
    CaptureListener resultListener;
    /** 1 the capture goes to the media store, 2 a file URI is returned. */
    int outputFormat = 2;
    /** The flash: 0 auto, 1 on, 2 off, 3 torch, 4 the camera's own setting; -1 not set. */
    int displayState = -1;
    int displayRotation = -1;
    int requestedOrientation = -1;
    Camera.PreviewCallback previewCallback;
    Object frameCallback;
    int focusMode = 1;
    String flashMode;
    float scale;
    float baseSize;
    int zoomIndex;
    int zoomStep = 1;
    int zoomRange = 1;
    int viewWidth;
    int viewHeight;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    int currentScale = 1;
    int minScale = 1;
    int maxScale = 4;
    int maxZoom;
    int lastRotation = -1;
    int orientationMode;
    private CameraOrientationListener orientationListener;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
        this.rootLayout = new LinearLayout(context);
        this.rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.previewHolder = new FrameLayout(context);
        this.previewHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.defaultBackground = new ColorDrawable(Color.DKGRAY);
        this.gestureDetector = new GestureDetector(context, new SingleTapListener(this, (byte) 0));
        this.scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this, (byte) 0));
        setOnTouchListener(new ViewTouchListener(this));
        this.orientationListener = new CameraOrientationListener(this, context);
    }

    public abstract void attachViews();

    public abstract void applyLayoutMode(int mode);

    public abstract void applyProperties(LuaTable properties);

    public abstract void applyFocusMode();

    public abstract void configurePreview();

    public abstract void setHidden(boolean hidden);

    public abstract void setStartLabel(String label);

    public abstract void resetState();

    public abstract void onDetached();

    public final void setCameraId(int id) {
        this.cameraId = id;
    }

    /**
     * 6 keeps the picture rotation landscape, 7 portrait; anything else follows the device.
     */
    public void setDeviceOrientation(int orientation) {
        this.orientationMode = orientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.stopped = false;
        if (this.camera == null) {
            try {
                this.camera = Camera.open(this.cameraId);
                this.camera.setPreviewDisplay(holder);
                this.cameraParams = this.camera.getParameters();
                this.maxZoom = this.cameraParams.isZoomSupported() ? this.cameraParams.getMaxZoom() : 0;
            } catch (IOException | RuntimeException e) {
                releaseCamera();
                onCameraError();
                return;
            }
        }
        if (this.previewCallback != null) {
            this.camera.setPreviewCallback(this.previewCallback);
        }
        this.orientationListener.enable();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        configurePreview();
    }

    /**
     * Stops the preview but keeps the camera, so a later surface can start it again.
     */
    public void pauseIfIdle() {
        this.stopped = true;
        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }

    final void releaseCamera() {
        if (this.camera != null) {
            if (this.previewing) {
                this.camera.stopPreview();
            }
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
        this.previewing = false;
        this.cameraParams = null;
        this.orientationListener.disable();
    }

    public void onDestroyView() {
        releaseCamera();
        this.previewHolder.removeAllViews();
        this.rootLayout.removeAllViews();
        this.attached = false;
        if (this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }
    }

    final void onCameraError() {
        if (this.errorListener != null) {
            this.errorListener.onFailure(1);
        }
    }

    /**
     * The preview rotation that shows the camera's picture upright on the current display, or -1
     * without an activity; the display rotation it was made for is kept in displayRotation.
     */
    final int getDisplayOrientation() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            return -1;
        }
        this.displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = this.displayRotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Sets the flash from displayState; 4 puts back the camera's own setting.
     */
    final void applyDisplayState() {
        if (this.cameraParams == null) {
            return;
        }
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};
        String mode = this.displayState >= 0 && this.displayState < modes.length ? modes[this.displayState] : this.flashMode;
        List<String> supported = this.cameraParams.getSupportedFlashModes();
        if (mode != null && supported != null && supported.contains(mode)) {
            this.cameraParams.setFlashMode(mode);
        }
    }

    /**
     * The size whose aspect ratio is within 0.05 of the given one and whose height is nearest the
     * view's; without such a size, the one nearest in height.
     */
    final Camera.Size chooseSize(List<Camera.Size> sizes, double ratio, int width, int height) {
        Camera.Size best = null;
        Camera.Size nearest = null;
        for (Camera.Size size : sizes) {
            if (nearest == null || Math.abs(size.height - height) < Math.abs(nearest.height - height)) {
                nearest = size;
            }
            if (size.height > 0 && Math.abs((double) size.width / size.height - ratio) < 0.05
                    && (best == null || Math.abs(size.height - height) < Math.abs(best.height - height))) {
                best = size;
            }
        }
        return best != null ? best : nearest;
    }

    final void tapToFocus() {
        if (this.camera != null && this.previewing) {
            this.camera.autoFocus(null);
        }
    }
}
