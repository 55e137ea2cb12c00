/*
 * Runs a ReaderHandler on its own looper thread, so crosshair detection happens off the decode
 * thread. getHandler blocks on a one-count latch until run has created the handler. If the wait is
 * interrupted, it returns the field anyway, which can then be null.
 */
package com.sydelio.sydelio.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydelio.sydelio.ui.activity.ScanHost;

import java.util.concurrent.CountDownLatch;

public class ReaderThread extends Thread {
    private final Context context;
    ScanHost activity;
    private final SydelioThread sydelioThread;
    Handler handler;
    private final CountDownLatch readyLatch;

    public ReaderThread(Context application, ScanHost mainActivity, SydelioThread sydelio) {
        super();
        context = application;
        activity = mainActivity;
        sydelioThread = sydelio;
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
        // Created inside run so the handler binds to this thread's looper.
        handler = new ReaderHandler(context, activity, sydelioThread);
        readyLatch.countDown();
        Looper.loop();
    }
}
