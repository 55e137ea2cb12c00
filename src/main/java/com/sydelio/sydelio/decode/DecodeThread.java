/*
 * Starts a looper thread that owns a DecodeHandler, whose constructor starts the reader and
 * sydelio threads from this thread. A one-count latch makes getHandler block any caller until run
 * has created the handler.
 */
package com.sydelio.sydelio.decode;

import android.os.Looper;

import com.sydelio.sydelio.ui.activity.ScanHost;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a {@link DecodeHandler} on its own looper, so image conversion
 * happens off the UI thread.
 */
public class DecodeThread extends Thread {
    private final ScanHost activity;
    private DecodeHandler handler;
    private final CountDownLatch readyLatch;

    public DecodeThread(ScanHost activity) {
        this.activity = activity;
        readyLatch = new CountDownLatch(1);
    }

    /**
     * If the wait is interrupted, the stack trace is printed and the handler field is returned as
     * it is, which may still be null.
     */
    public DecodeHandler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        readyLatch.countDown();
        Looper.loop();
    }
}
