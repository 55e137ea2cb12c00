/*
 * Runs detection in DebugActivity on images rendered by ScanTagTest.frame. Each image is written
 * as a PNG to a temporary folder and handed to the activity as the result of its pick request,
 * then the start button is pressed. The test waits until the log view's text changes and returns
 * it. One test also blocks the debug folder with a plain file to show that detection runs without
 * it.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.debug.DebugImageStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void debugOff() {
        // The static flag is reset after each test so it does not carry into the next one.
        DebugImageStore.enabled = false;
    }

    /** Loads the image through the picker, starts the detection and returns the log it shows. */
    private String detect(DebugActivity activity, Bitmap image) throws Exception {
        // The name is fixed and newFile fails if the file already exists, so each call deletes the
        // file at its end.
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the activity reads back the exact rendered pixels.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.loadButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // Answers the picker with the PNG's file URI, as a gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TextView log = (TextView) activity.findViewById(R.id.textView);
        // Captures the log first, so the wait ends on the first change after the start.
        String before = log.getText().toString();
        activity.findViewById(R.id.startButton).performClick();
        ScanTagTest.await(() -> !before.contentEquals(log.getText()));
        file.delete();
        return log.getText().toString();
    }

    @Test
    public void detectOnImage() throws Exception {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("Success!", detect(activity, ScanTagTest.frame(ScanTagTest.HASH, 3)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A "Z" of three lattice directions: no closed triangle.
        assertEquals("SeedTriangle failed.", detect(activity, ScanTagTest.frame("BgCgA", 0)));
    }

    // A plain file where the debug folder goes, so the folder cannot be made: detection still runs.
    @Test
    public void detectWithoutDebugFolder() throws Exception {
        // Created before the activity is built, so the debug folder's path is already taken.
        new File(Environment.getExternalStorageDirectory(), "SydelioDebug").createNewFile();
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("Success!", detect(activity, ScanTagTest.frame(ScanTagTest.HASH, 3)));
    }
}
