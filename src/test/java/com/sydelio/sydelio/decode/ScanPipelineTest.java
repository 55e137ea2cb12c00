/*
 * Drives the decoding pipeline end to end on synthetic 640x480 ARGB frames under Robolectric, and
 * also calls the crosshair detector and path tracer directly. A DecodeThread receives each frame
 * as a decode_bmp message on its own handler and answers through the Host, a handler on the main
 * looper that records every message in arrival order. Tests idle the main looper in a polling loop
 * until the wanted reply shows up, and end each thread with a quit message. The first test leaves
 * the improve-accuracy preference switched off in the default shared preferences.
 */
package com.sydelio.sydelio.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.hashing.StripeFiller;
import com.sydelio.sydelio.hashing.TriangleFinder;
import com.sydelio.sydelio.hashing.geometry.PathTracer;
import com.sydelio.sydelio.imaging.CrosshairDetector;
import com.sydelio.sydelio.imaging.CrosshairMap;
import com.sydelio.sydelio.imaging.DetectionResult;
import com.sydelio.sydelio.model.SydelioResult;
import com.sydelio.sydelio.ui.activity.ScanHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPipelineTest {
    /**
     * Line colour and white background of the drawn frames; in the triangle and crosshair frames
     * every pixel is one or the other.
     */
    private static final int FIGURE = 0xff6a1b9a, GROUND = 0xffffffff;

    /** Collects what the worker threads send to their host. */
    static class Host extends Handler implements ScanHost {
        /**
         * Parallel lists: index i holds the what code and the payload of the i-th handled message.
         */
        final List<Integer> what = new ArrayList<>();
        final List<Object> obj = new ArrayList<>();

        Host() {
            // Replies from the worker threads queue on the main looper and reach handleMessage
            // only when a test idles it, so all recording happens on the test thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            what.add(message.what);
            obj.add(message.obj);
        }

        int count(int code) {
            return (int) what.stream().filter(w -> w == code).count();
        }

        /** The n-th (from 1) sydelio_report, once it came (at most 20 s). */
        SydelioResult report(int n) throws InterruptedException {
            // Polls at most 800 times, 25 ms apart, which gives the 20 s limit; each round idles
            // the main looper so queued replies are handled. On timeout the lookup below throws
            // IndexOutOfBoundsException and the test fails.
            for (int i = 0; i < 800 && count(R.id.sydelio_report) < n; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<Object> reports = new ArrayList<>();
            for (int i = 0; i < what.size(); i++) {
                if (what.get(i) == R.id.sydelio_report) reports.add(obj.get(i));
            }
            return (SydelioResult) reports.get(n - 1);
        }

        @Override
        public Context getAppContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public Context getContext() {
            return getAppContext();
        }

        @Override
        public Handler getHandler() {
            // Returning this routes every reply from the thread into handleMessage.
            return this;
        }

        @Override
        public int getPreviewFormat() {
            return ImageFormat.NV21;
        }
    }

    /**
     * Paints the half-open box x0..x1-1, y0..y1-1 of a row-major frame 640 pixels wide; for
     * example (300, 0, 306, 480) paints columns 300 to 305 on every row.
     */
    private static void fill(int[] frame, int color, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) frame[y * 640 + x] = color;
        }
    }

    /** A printed lattice triangle (hash DEAA), its base along a row: 80 px sides, 8 px lines, around the centre. */
    private static Bitmap triangle() {
        int[] frame = new int[640 * 480];
        // The base runs from (280, 280) to (360, 280) and the apex sits 80 * sin 60° ≈ 69.3 px
        // above its middle, so all three sides are 80 px.
        double[][] v = {{280, 280}, {360, 280}, {320, 280 - 80 * 0.8660254}};
        for (int i = 0; i < frame.length; i++) {
            // Samples each pixel at its centre; d becomes the squared distance to the nearest
            // side.
            double px = i % 640 + 0.5, py = i / 640 + 0.5, d = 1e9;
            for (int k = 0; k < 3; k++) {
                double ax = v[k][0], ay = v[k][1], dx = v[(k + 1) % 3][0] - ax, dy = v[(k + 1) % 3][1] - ay;
                // Clamping the projection to 0..1 measures to the segment, so a pixel beyond a
                // corner is measured to that corner.
                double t = Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / (dx * dx + dy * dy)));
                d = Math.min(d, (px - ax - t * dx) * (px - ax - t * dx) + (py - ay - t * dy) * (py - ay - t * dy));
            }
            frame[i] = d <= 16 ? FIGURE : GROUND;
        }
        return Bitmap.createBitmap(frame, 640, 480, Bitmap.Config.ARGB_8888);
    }

    /** Two grey stripes, 6 px wide, across the centre row; their edges give a contrast of 48 * step^2. */
    private static Bitmap stripes(int step) {
        int[] frame = new int[640 * 480];
        fill(frame, 0xff646464, 0, 0, 640, 480);
        // Adds step to each of red, green and blue of the grey-100 background; step 25 gives 125.
        int stripe = 0xff646464 + step * 0x010101;
        fill(frame, stripe, 300, 0, 306, 480);
        fill(frame, stripe, 330, 0, 336, 480);
        return Bitmap.createBitmap(frame, 640, 480, Bitmap.Config.ARGB_8888);
    }

    private static void decode(DecodeThread thread, Bitmap frame) {
        // Only queues the frame; the result arrives later through the Host.
        thread.getHandler().obtainMessage(R.id.decode_bmp, frame).sendToTarget();
    }

    @Test
    public void improveAccuracyNeedsTwoReads() throws Exception {
        Host host = new Host();
        DecodeThread thread = new DecodeThread(host);
        thread.start();
        decode(thread, triangle());
        // With the improve-accuracy preference not yet switched off, the first read already yields
        // the hash and log but is not yet counted as a success.
        SydelioResult first = host.report(1);
        assertEquals("DEAA", first.getHashValue());
        assertEquals("Success!", first.getData().getLog());
        assertFalse(first.getData().isSuccess());
        // The same frame a second time completes the read.
        decode(thread, triangle());
        assertTrue(host.report(2).getData().isSuccess());
        assertEquals("DEAA", host.report(2).getHashValue());
        assertTrue(host.count(R.id.focused) > 0);
        thread.getHandler().obtainMessage(R.id.quit).sendToTarget();

        // commit writes at once, so the thread started below already reads the switched-off
        // preference.
        PreferenceManager.getDefaultSharedPreferences(host.getAppContext()).edit()
                .putBoolean("preferences_improve_accuracy", false).commit();
        // A fresh Host, so report(1) counts only the new thread's replies.
        host = new Host();
        thread = new DecodeThread(host);
        thread.start();
        decode(thread, triangle());
        assertTrue(host.report(1).getData().isSuccess());
        thread.getHandler().obtainMessage(R.id.quit).sendToTarget();
    }

    @Test
    public void lowContrastFramesAreDropped() throws Exception {
        Host host = new Host();
        DecodeThread thread = new DecodeThread(host);
        thread.start();
        // Contrast 30000 is dropped before the crosshair search, 32448 is searched (and found).
        decode(thread, stripes(25));
        // Both frames are handled in order by the one thread.
        decode(thread, stripes(26));
        for (int i = 0; i < 800 && host.count(R.id.display_fill) == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, host.count(R.id.display_fill));
        // The first reply, to the dropped frame, is restart_preview.
        assertEquals(R.id.restart_preview, (int) host.what.get(0));
        assertEquals(0, host.count(R.id.focused));
        thread.getHandler().obtainMessage(R.id.quit).sendToTarget();
    }

    @Test
    public void edgeKernelCollectsCellsConnectedToTheSeed() throws Exception {
        // Grid cells are 2x2 frame pixels. The seed is in bar 1 (grid x 150..152, y 100..139); bar 2
        // (165..167, 110..139) joins it by a base (y 138..139) and a cell (168, 109) joins bar 2 by a
        // corner. Apart: a cell one cell left of bar 1 and a block.
        int[] frame = new int[640 * 480];
        fill(frame, GROUND, 0, 0, 640, 480);
        fill(frame, FIGURE, 300, 200, 306, 280);
        fill(frame, FIGURE, 330, 220, 336, 280);
        // The base, frame x 306..329 and y 276..279, is 12 by 2 grid cells between the bars.
        fill(frame, FIGURE, 306, 276, 330, 280);
        fill(frame, FIGURE, 336, 218, 338, 220);
        // The stray cell at frame (296, 240) is grid (148, 120), which leaves one empty column
        // before bar 1 at grid x 150.
        fill(frame, FIGURE, 296, 240, 298, 242);
        // The block covers grid 50..69 by 50..69, far from the seed.
        fill(frame, FIGURE, 100, 100, 140, 140);
        CrosshairMap map = new CrosshairMap(frame, 640, 480);
        DetectionResult result = new CrosshairDetector(RuntimeEnvironment.getApplication(), 640, 480)
                .detect(map, map.computeProfiles());
        int count = 0;
        for (byte cell : result.getMask()) count += cell;
        // Bar 1 gives 3 x 40 = 120 cells, bar 2 gives 3 x 30 = 90, the base 12 x 2 = 24 and the
        // corner cell 1; the stray cell and the block add nothing.
        assertEquals(120 + 90 + 24 + 1, count);
        // The mask is turned a quarter: its width spans grid y 100..139, its height grid x 150..168,
        // and its corner is (grid height - maxY, minX).
        assertEquals(40, result.getBoxWidth());
        assertEquals(19, result.getBoxHeight());
        // The grid is 480 / 2 = 240 cells high, so the corner's x is 240 - 139 = 101.
        assertEquals(240 - 139, result.getCenter().x);
        assertEquals(150, result.getCenter().y);
    }

    // A second solve on the same tracer counts only its own links.
    @Test
    public void pathTracerSolvesAfresh() throws Exception {
        int[] frame = new int[640 * 480];
        // Copies the triangle's pixels into the int frame that CrosshairMap takes.
        triangle().getPixels(frame, 0, 640, 0, 0, 640, 480);
        CrosshairMap map = new CrosshairMap(frame, 640, 480);
        DetectionResult detection = new CrosshairDetector(RuntimeEnvironment.getApplication(), 640, 480)
                .detect(map, map.computeProfiles());
        int w = detection.getBoxWidth(), h = detection.getBoxHeight();
        TriangleFinder seeder = new TriangleFinder(detection.getMask(), w, h);
        // radius adds one and a half line weights to the average size in integer arithmetic; a
        // weight of 5 adds 7.
        int weight = seeder.getAverageWeight(), radius = seeder.getAverageSize() + weight * 3 / 2;
        byte[] mask = StripeFiller.applyStripes(detection.getMask(), w, h, weight, seeder.getAngles());
        PathTracer tracer = new PathTracer();
        assertEquals(0, tracer.solve(mask, seeder.getVertices(), w, h, weight, radius));
        int pairs = tracer.getPairs().size();
        // Same mask, vertices and sizes as the first solve, so an equal pair count shows that the
        // second solve starts from nothing.
        assertEquals(0, tracer.solve(mask, seeder.getVertices(), w, h, weight, radius));
        assertEquals(pairs, tracer.getPairs().size());
    }
}
