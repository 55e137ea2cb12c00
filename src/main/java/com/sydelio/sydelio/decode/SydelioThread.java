/*
 * Runs a SydelioHandler on its own looper thread to turn detections into scan results.
 * DecodeHandler creates and starts it, and ReaderHandler posts hits to the handler returned by
 * getHandler. getHandler blocks on a one-count latch until run has built that handler. If the wait
 * is interrupted, the field is returned as it is, possibly null.
 */
package com.sydelio.sydelio.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydelio.sydelio.ui.activity.ScanHost;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a {@link SydelioHandler} on its own looper to process scan results.
 */
public class SydelioThread extends Thread {
    Handler handler;
    private final Context context;
    private final ScanHost activity;
    DecodeHandler decodeHandler;
    private final CountDownLatch readyLatch;

    public SydelioThread(ScanHost mainActivity, DecodeHandler decoder) {
        context = mainActivity.getAppContext();
        activity = mainActivity;
        decodeHandler = decoder;
        readyLatch = new CountDownLatch(1);
    }

    public Handler getHandler() {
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
        handler = new SydelioHandler(context, activity);
        readyLatch.countDown();
        Looper.loop();
    }
}
