package com.sydelio.sydelio.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera on a surface, runs its preview and hands out single preview frames and
 * focus requests.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private int previewFormat;
    private Handler frameHandler;
    private int frameWhat;
    private boolean focusing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void open(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        // The screen is upright, so the preview is turned by 90 degrees, like the captured frame.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        previewSize = parameters.getPreviewSize();
        previewFormat = parameters.getPreviewFormat();
    }

    public boolean isOpen() {
        return camera != null;
    }

    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * The next preview frame goes to handler as what, with the NV21 bytes as obj and the frame
     * width and height as arg1 and arg2. Only one frame is sent per request.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        frameHandler = handler;
        frameWhat = what;
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (frameHandler != null) {
            frameHandler.obtainMessage(frameWhat, previewSize.width, previewSize.height, data).sendToTarget();
            frameHandler = null;
        }
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    /**
     * Contours are in the turned frame, whose width is the preview's height.
     */
    public ScaleFactor getScaleFactor() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        return new ScaleFactor((float) screen.widthPixels / previewSize.height, (float) screen.heightPixels / previewSize.width);
    }

    /** A tap asks the camera to focus, unless a focus is already under way. */
    public void requestFocus() {
        if (!focusing) {
            focusing = true;
            camera.autoFocus(this);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        onFocusComplete();
    }

    /** Called when the camera has focused or the frames show strong contrast. */
    public void onFocusComplete() {
        focusing = false;
    }
}
