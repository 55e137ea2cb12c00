/*
 * Runs a whole scan under native graphics. An owner creates a tag on the rule's server, and the
 * camera activity receives synthetic NV21 preview frames through the shadow camera. The test waits
 * for the contour, then the capture view, then opens the found tag. Frames come from the app's own
 * FigureRenderer, centred on a white 640x480 bitmap and converted to NV21. The polling helpers
 * interleave real sleeps with main-looper idles because the frames are decoded on worker threads.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.camera.CameraManager;
import com.sydelio.sydelio.hashing.ShapeHash;
import com.sydelio.sydelio.util.FigureRenderer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTagTest {
    /** A figure with two closed triangles (drawn turned by 3 sixths below). */
    public static final String HASH = "BQxwEAAQAA";

    @Rule
    public ServerRule serverRule = new ServerRule();

    /** A 640x480 preview frame of a printed tag: the figure as the app draws it, 240 px long, on white. */
    public static Bitmap frame(String hash, int turns) {
        // Renders the hash turned by the given number of steps.
        Bitmap figure = FigureRenderer.renderFigure(RuntimeEnvironment.getApplication(), new ShapeHash(hash, turns));
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        // Scales so that the longer side is 240 px. For example, a 400x300 figure gives k = 0.6,
        // so it is drawn at 240x180 into the rectangle (200,150)-(440,330).
        float k = 240f / Math.max(figure.getWidth(), figure.getHeight());
        int w = Math.round(figure.getWidth() * k), h = Math.round(figure.getHeight() * k);
        // The filter flag smooths the scaled edges rather than leaving nearest-pixel steps.
        canvas.drawBitmap(figure, null, new Rect((640 - w) / 2, (480 - h) / 2, (640 + w) / 2, (480 + h) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }

    /** The camera's NV21 bytes of a frame (BT.601, video range). */
    static byte[] nv21(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        // NV21 is a full-size Y plane followed by one interleaved V,U pair per 2x2 block, hence
        // w*h*3/2 bytes: 460800 for 640x480.
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            // uv skips the Y plane, moves to chroma row (pixel row / 2), each w bytes wide, and
            // takes the even column of the pixel's pair. For example, with w = 640, i = 641 (row
            // 1, column 1) maps to 307200 + 0 + 0 = 307200.
            int r = px[i] >> 16 & 255, g = px[i] >> 8 & 255, b = px[i] & 255, uv = w * h + i / w / 2 * w + (i % w & ~1);
            // Video-range luma: white (255,255,255) gives ((220 × 255 + 128) >> 8) + 16 = 235, and
            // black gives 16.
            out[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            // V is written before U, the NV21 order. All four pixels of a block write the same
            // pair, so the block's bottom-right pixel, written last, sets the value.
            out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
        }
        return out;
    }

    /** Runs the main looper, while the worker threads run, until done holds (at most 20 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Failing here turns a timeout into a test failure rather than a silent return.
        assertTrue(done.getAsBoolean());
    }

    private static Camera camera(CamActivity activity) throws Exception {
        // Reads CameraManager's private camera field by reflection, since the shadow needs the
        // Camera instance the activity opened; the string must match the field's name.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity.cameraManager);
    }

    /** Shows the frame to the camera, again each second (a frame nobody asked for is dropped), until done. */
    private static void show(CamActivity activity, byte[] frame, BooleanSupplier done) throws Exception {
        Camera camera = camera(activity);
        // Up to 20 frames, each followed by up to 40 waits of 25 ms: one frame per second, with a
        // 20 s ceiling.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            for (int j = 0; j < 40 && !done.getAsBoolean(); j++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void scanTag() throws Exception {
        JSONObject owner = ServerRule.signIn("owner@example.com");
        // The owner's tag uses HASH and the title "Found me", with the locked, anon and
        // direct_link flags off.
        ServerRule.post(R.array.create_sydelio, "id", owner.getString("sydelio_id"), "secret", owner.getString("sydelio_account_secret"),
                "hash0", HASH, "title", "Found me", "content", "", "message", "", "locked", "0", "anon", "0", "direct_link", "0");
        CamActivity activity = Robolectric.buildActivity(CamActivity.class).setup().get();
        // A fresh camera first starts the intro HelpActivity; taking it leaves the queue empty for
        // the ViewSydelioActivity start after capture.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("intro", false));

        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surfaceview);
        // The fake holder never reports a surface by itself, so each registered callback is told
        // by hand that the surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View contour = activity.findViewById(R.id.fillView), capture = activity.findViewById(R.id.continueView);
        Bitmap wall = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A plain coloured frame with no figure on it.
        wall.eraseColor(0xffd8d0c0);
        // The tag frame, turned by 3 steps as the HASH comment describes.
        byte[] tag = nv21(frame(HASH, 3));
        // A blank wall is dropped and the next frame asked for, so the tag shown after it is read.
        shadowOf(camera(activity)).invokePreviewCallback(nv21(wall));
        // Improve accuracy (on by default): the first read shows the contour, the second captures.
        show(activity, tag, () -> contour.getVisibility() == View.VISIBLE);
        // After the first read only the contour shows; the capture view is still hidden.
        assertEquals(View.INVISIBLE, capture.getVisibility());
        show(activity, tag, () -> capture.getVisibility() == View.VISIBLE);
        // The shadow records the last vibration length, which must be 50 ms on capture.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
        // The captured hash matches the created one even though the frame was turned.
        assertEquals(HASH, activity.getSydelioApplication().getCurrentSydelio().getHashValue());

        // Back on the capture scans again; a tap on the crosshair focuses the new camera.
        activity.onBackPressed();
        // Back hides the capture view again, so the same tag has to be read twice more.
        assertEquals(View.INVISIBLE, capture.getVisibility());
        activity.findViewById(R.id.crosshairView).performClick();
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        show(activity, tag, () -> contour.getVisibility() == View.VISIBLE);
        show(activity, tag, () -> capture.getVisibility() == View.VISIBLE);

        capture.performClick();
        // The tap on the capture view starts ViewSydelioActivity; its intent is replayed into a
        // real instance.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSydelioActivity.class.getName(), view.getComponent().getClassName());
        ViewSydelioActivity viewActivity = Robolectric.buildActivity(ViewSydelioActivity.class, view).setup().get();
        TextView title = (TextView) viewActivity.findViewById(R.id.title_view);
        // The title arrives from the server off the main thread, so this polls until it shows.
        await(() -> "Found me".contentEquals(title.getText()));
        // Viewing puts the hash at the front of the recent list.
        assertEquals(HASH, viewActivity.getSydelioApplication().getRecentHashes().get(0));
    }
}
