/*
 * Detects a crosshair in each screened image using a detector created from the first image's size.
 * A hit is tagged with its image's buffer slot, and the same result object is posted to both the
 * sydelio thread and the activity. A quit message releases the detector and stops this looper.
 */
package com.sydelio.sydelio.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;
import com.sydelio.sydelio.imaging.CrosshairDetector;
import com.sydelio.sydelio.imaging.CrosshairMap;
import com.sydelio.sydelio.imaging.DetectionResult;
import com.sydelio.sydelio.ui.activity.ScanHost;

/**
 * Runs on ReaderThread. It looks for a crosshair in each image, and sends hits to the sydelio
 * thread and the activity. A miss asks the activity to restart the preview.
 */
public class ReaderHandler extends Handler {
    private final Context context;
    private final ScanHost activity;
    private final SydelioThread sydelioThread;

    /**
     * Cleared by quit, so later process_image messages are ignored.
     */
    private boolean running = true;
    /**
     * Built lazily on the first image, so its dimensions are fixed by that image.
     */
    private CrosshairDetector reader = null;

    public ReaderHandler(Context application, ScanHost mainActivity, SydelioThread sydelio) {
        context = application;
        activity = mainActivity;
        sydelioThread = sydelio;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }

        switch (message.what) {
            case R.id.process_image:
                // arg1 carries the contrast score computed by DecodeHandler.
                read((CrosshairMap) message.obj, message.arg1);
                break;
            case R.id.quit:
                running = false;
                if (reader != null) {
                    reader.release();
                }
                Looper.myLooper().quit();
                break;
        }
    }

    private void read(CrosshairMap image, int contrast) {
        DetectionResult result;

        SystemClock.uptimeMillis();

        if (reader == null) {
            reader = new CrosshairDetector(context, image.getWidth(), image.getHeight());
        }

        try {
            result = reader.detect(image, contrast);
        } catch (InvalidHashException e) {
            e.printStackTrace();
            result = null;
        }

        if (result != null) {
            // Copying the slot lets the sydelio thread set an accepted scan's position to the
            // bitmap DecodeHandler kept for this frame.
            result.setBufferSlot(image.getBufferSlot());

            // Hand the result to the sydelio thread
            Handler sydelioHandler = sydelioThread.getHandler();
            if (sydelioHandler != null) {
                Message message = Message.obtain(sydelioHandler, R.id.read_sydelio, result);
                message.sendToTarget();
            }

            // Display scanned image
            Handler activityHandler = activity.getHandler();
            if (activityHandler != null) {
                Message message = Message.obtain(activityHandler, R.id.display_fill, result);
                message.sendToTarget();
            }
        } else {
            Handler activityHandler = activity.getHandler();
            if (activityHandler != null) {
                Message message = Message.obtain(activityHandler, R.id.restart_preview);
                message.sendToTarget();
            }
        }
    }
}
