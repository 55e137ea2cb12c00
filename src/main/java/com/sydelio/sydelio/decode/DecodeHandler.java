/*
 * Converts camera preview frames into bitmaps on this looper thread, screens them by contrast, and
 * passes usable ones to a reader thread for crosshair detection. The constructor starts a reader
 * thread and a sydelio thread. Hits found by the reader go on to the sydelio thread, and both of
 * those threads report back to the activity's handler. The two most recent kept bitmaps sit in
 * alternating slots, so getRotatedBitmap can later fetch the one an accepted scan came from. A
 * quit message shuts down all three loopers.
 */
package com.sydelio.sydelio.decode;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.debug.DebugFigure;
import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.imaging.CrosshairMap;
import com.sydelio.sydelio.imaging.YuvToRgbConverter;
import com.sydelio.sydelio.ui.activity.ScanHost;

public class DecodeHandler extends Handler {
    private final ScanHost activity;

    /**
     * Created on the first NV21 frame with that frame's width and height and reused for later
     * frames; released and nulled on quit.
     */
    private YuvToRgbConverter decoder;
    /**
     * Cleared by quit, so messages still queued after it are dropped unhandled.
     */
    private boolean running = true;
    /**
     * Read once from the host at construction; only NV21 frames get converted.
     */
    private final int imageFormat;
    private final Bitmap[] buffers;
    private int bufferIndex;

    private final SydelioThread sydelioThread;
    private final ReaderThread readerThread;

    DecodeHandler(ScanHost activity) {
        this.activity = activity;

        imageFormat = activity.getPreviewFormat();

        bufferIndex = 0;
        // Two slots alternate, so the frame being read is kept while the next one is decoded. The
        // slot index travels with the image and the result, then as the scan's position.
        buffers = new Bitmap[2];

        // The sydelio thread is built first because the reader thread's handler posts its hits to
        // it. Each thread hands out its handler only once its looper is ready.
        sydelioThread = new SydelioThread(activity, this);
        readerThread = new ReaderThread(activity.getAppContext(), activity, sydelioThread);

        readerThread.start();
        sydelioThread.start();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }

        switch (message.what) {
            case R.id.decode:
                // arg1 and arg2 of the decode message carry the frame width and height.
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.decode_bmp:
                processBitmap((Bitmap) message.obj);
                break;
            case R.id.quit:
                running = false;

                // Each getHandler waits until that thread has created its handler, so the quit
                // reaches a live handler.
                readerThread.getHandler().obtainMessage(R.id.quit).sendToTarget();
                sydelioThread.getHandler().obtainMessage(R.id.quit).sendToTarget();
                if (decoder != null) {
                    decoder.release();
                }
                decoder = null;

                // Quits only this thread's looper; the other two loopers stop when they handle
                // their own quit messages.
                Looper.myLooper().quit();
                break;
            case R.id.restart_preview:
                Message.obtain(activity.getHandler(), R.id.restart_preview).sendToTarget();
                break;
        }
    }

    /**
     * Any format other than NV21 shows an error dialog and drops the frame, and no restart_preview
     * is sent.
     */
    private void decodeFrame(byte[] imageBuffer, int imageWidth, int imageHeight) {
        if (imageFormat == ImageFormat.NV21) {

            SystemClock.uptimeMillis();

            if (decoder == null) {
                decoder = new YuvToRgbConverter(activity.getAppContext(), imageWidth, imageHeight);
            }

            Bitmap tempBmp = decoder.toBitmap(imageBuffer, imageWidth, imageHeight);
            processBitmap(tempBmp);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity.getContext());
            dialog.setMessage("Wrong image format.");
            dialog.setTitle("Error");
            dialog.show();
        }
    }

    /**
     * Copies the bitmap's pixels into an int array for CrosshairMap, whose computeProfiles returns
     * the contrast score that decides what happens to the frame.
     */
    private void processBitmap(Bitmap tempBmp) {
        int height = tempBmp.getHeight();
        int width = tempBmp.getWidth();
        int pixels[] = new int[width * height];
        tempBmp.getPixels(pixels, 0, width, 0, 0, width, height);

        CrosshairMap img = new CrosshairMap(pixels, width, height);
        int contrast = img.computeProfiles();

        // Example: a score of 25000 asks the activity to restart the preview and the bitmap is not
        // stored. A score of 80000 goes on to detection without a focus notice. A score of 150000
        // sends focused and also goes on.
        if (contrast <= 30000) {
            Message message = Message.obtain(activity.getHandler(), R.id.restart_preview);
            if (message != null) {
                message.sendToTarget();
            }
            return;
        }

        if (contrast > 120000) {
            // Strong contrast: notify the activity that the image is focused
            Message message = Message.obtain(activity.getHandler(), R.id.focused);
            if (message != null) {
                message.sendToTarget();
            }
        }

        // The slot's previous bitmap is recycled before reuse. Slots alternate 0, 1, 0, so the
        // third kept frame recycles the first and at most two converted bitmaps stay live.
        if (buffers[bufferIndex] != null) {
            buffers[bufferIndex].recycle();
        }
        buffers[bufferIndex] = tempBmp;

        // The slot index rides on the image so the detection result, and later the accepted scan's
        // position, can name the bitmap to fetch.
        img.setBufferSlot(bufferIndex);
        bufferIndex = (bufferIndex + 1) % 2;

        if (DebugImageStore.enabled) {
            logRawImage(tempBmp);
        }

        // The contrast score travels as arg1 so the reader can pass it to the detector.
        Message message = Message.obtain(readerThread.getHandler(), R.id.process_image, contrast, 0, img);
        if (message != null) {
            message.sendToTarget();
        }
    }

    private void logRawImage(Bitmap bitmap) {
        DebugFigure figure = new DebugFigure("DecodeHandler", "Raw Image", bitmap);
        DebugImageStore store = DebugImageStore.getInstance();
        store.saveFigure(figure);
    }

    /**
     * Returns the slot's bitmap rotated by 90 degrees, so width and height swap. The other slot's
     * bitmap and the source are both recycled, which leaves the returned copy as the only usable
     * bitmap.
     */
    public Bitmap getRotatedBitmap(int index) {
        int otherSlot = (index + 1) % 2;
        if (buffers[otherSlot] != null) {
            buffers[otherSlot].recycle();
        }
        Bitmap tempBmp = buffers[index];
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0F);
        Bitmap rotatedBmp = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(), tempBmp.getHeight(), matrix, false);

        tempBmp.recycle();

        return rotatedBmp;
    }
}
