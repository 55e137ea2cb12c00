/*
 * Turns each detection into a SydelioResult through a lazily created ScanProcessor and decides
 * whether to accept it. A successful trace is accepted only when its hash is already among the
 * last four seen, or when the accuracy preference is off. Once a scan is accepted, later reads are
 * ignored. Each handled read first asks the activity to restart the preview, and reports of
 * unaccepted results are limited to one per 100 ms.
 */
package com.sydelio.sydelio.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.hashing.ScanProcessor;
import com.sydelio.sydelio.imaging.DetectionResult;
import com.sydelio.sydelio.model.SydelioResult;
import com.sydelio.sydelio.ui.activity.ScanHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on SydelioThread. It turns detections into SydelioResults, decides whether a scan is
 * accepted, and reports to the activity.
 */
public class SydelioHandler extends Handler {
    private final Context context;
    private final ScanHost activity;
    private ScanProcessor processor;
    private boolean running = true;
    /**
     * Once a scan is accepted, every later read_sydelio is ignored for the life of this handler.
     */
    private boolean accepted = false;
    /**
     * Holds up to four recent hash strings, oldest first.
     */
    private List recent;
    /**
     * Uptime of the last unaccepted report that was sent; starts at 0, so the first one always
     * passes.
     */
    private long lastReportTime;

    SydelioHandler(Context application, ScanHost mainActivity) {
        activity = mainActivity;
        context = application;
        recent = new ArrayList<String>(4);
        lastReportTime = 0;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }

        switch (message.what) {
            case R.id.read_sydelio:
                if (!accepted) {
                    Handler activityHandler = activity.getHandler();
                    if (activityHandler != null) {
                        // The preview restart goes out before the trace, so frames keep flowing
                        // whether or not this read ends up accepted.
                        Message.obtain(activityHandler, R.id.restart_preview)
                                .sendToTarget();
                    }
                    report((DetectionResult) message.obj);
                }
                break;
            case R.id.quit:
                running = false;

                if (processor != null) {
                    processor = null;
                }
                Looper.myLooper().quit();
                break;
        }
    }

    private void report(DetectionResult result) {
        if (processor == null) {
            processor = new ScanProcessor(context);
        }
        SydelioResult sydelio = processor.traceScan(result);
        Handler activityHandler = activity.getHandler();

        if (activityHandler == null || sydelio == null) {
            return;
        }

        // Example with the preference on: the first successful read of hash H is stored and not
        // accepted. A second successful read of H, while H is still among the last four, is
        // accepted. isDuplicate runs only for successful traces. The success flag is then
        // overwritten, so the activity sees acceptance rather than raw success.
        accepted = sydelio.getData().isSuccess() && isDuplicate(sydelio.getHashValue());
        sydelio.getData().success = accepted;

        if (accepted) {
            // Only accepted results carry a position, which is the buffer slot of the frame they
            // came from.
            sydelio.setPosition(result.getBufferSlot());
        } else {
            long current = SystemClock.uptimeMillis();

            // Example: after a report at 1000 ms, an unaccepted result at 1050 ms is dropped and
            // one at 1100 ms is sent. Dropped results do not move lastReportTime.
            if (current - lastReportTime < 100L) {
                return; // Throttle reports of unaccepted scans
            }
            lastReportTime = current;
        }

        Message message = Message.obtain(activityHandler, R.id.sydelio_report, sydelio);
        message.sendToTarget();
    }

    /**
     * Returns true when the hash is already in recent or when the preference is off. Otherwise it
     * records the hash, dropping the oldest entry once four are held, and returns false.
     */
    private boolean isDuplicate(String hashValue) {
        boolean duplicate = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getAppContext());
        boolean improveAccuracy = prefs.getBoolean("preferences_improve_accuracy", true);

        if (improveAccuracy && !recent.contains(hashValue)) {
            if (recent.size() > 3) {
                recent.remove(0);
            }
            recent.add(hashValue);
            duplicate = false;
        }
        return duplicate;
    }
}
