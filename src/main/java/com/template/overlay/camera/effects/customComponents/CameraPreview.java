/*
 * Drives a camera handed to it through the public camera field. startPreview sets the display
 * orientation and the largest preview and picture sizes for the current camera id, then attaches
 * the surface and starts the preview. takePicture sends the JPEG to a PhotoHandler that reports
 * back to the owning activity.
 */
package com.template.overlay.camera.effects.customComponents;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.template.overlay.camera.effects.CameraActivity;
import com.template.overlay.camera.effects.PhotoHandler;

import java.io.IOException;
import java.util.List;

/**
 * Shows the live preview of camera, which CameraActivity opens, swaps and releases. A preview
 * started before the surface exists gets the surface once it is created.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Must be set before startPreview or takePicture is called; surfaceCreated is the only place
     * that checks it for null.
     */
    public Camera camera;
    private final CameraActivity activity;

    public CameraPreview(Context context, CameraActivity activity) {
        super(context);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    public void startPreview() {
        // Camera id 0 is taken as the back camera and any other id as the front one.
        if (CameraActivity.currentCameraId == 0) {
            setBackCameraParams();
        } else {
            setFrontCameraParams();
        }
        // Parameters come first, because the sizes must be set before the preview starts.
        setPreviewDisplay();
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraPreview", "Can't show the preview: " + e);
        }
    }

    /**
     * The back camera's picture turns upright in portrait by its sensor orientation.
     */
    public void setBackCameraParams() {
        setParams(cameraInfo().orientation);
    }

    /**
     * The front camera's preview is mirrored, so it turns the other way.
     */
    public void setFrontCameraParams() {
        // A front sensor at 270 gives (360 - 270) % 360 = 90, and one at 0 gives 0, since % 360
        // maps 360 back to 0.
        setParams((360 - cameraInfo().orientation) % 360);
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraActivity.currentCameraId, info);
        return info;
    }

    /**
     * Preview and picture sizes are each chosen as the largest of their own list, so their aspect
     * ratios can differ.
     */
    private void setParams(int displayOrientation) {
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = largest(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    /**
     * The list must hold at least one size, since its first entry seeds the search; on equal areas
     * the earlier size is kept, and e.g. 1920x1080 (2,073,600) beats 1280x960 (1,228,800).
     */
    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size largest = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * Hands the JPEG to a PhotoHandler, which saves it with the skin and tells the activity.
     */
    public void takePicture() {
        // No shutter or raw callback is passed; only the JPEG reaches PhotoHandler, with the
        // activity as its listener.
        camera.takePicture(null, null, new PhotoHandler(getContext(), activity));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera yet there is nothing to attach; startPreview attaches the surface itself
        // once the camera is set.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
