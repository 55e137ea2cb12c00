/*
 * Turns a detection's mask into a hash. TriangleFinder seeds the marker, its average size and
 * weight set the trace radius, StripeFiller rewrites the mask along the found angles, and
 * PathTracer solves on the result. Outcome data goes into a ScanResult held by the returned
 * SydelioResult, and the hash is set only when the solver returns 0.
 */
package com.sydelio.sydelio.hashing;

import android.content.Context;
import android.os.SystemClock;

import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.hashing.geometry.PathTracer;
import com.sydelio.sydelio.hashing.geometry.Point2;
import com.sydelio.sydelio.imaging.DetectionResult;
import com.sydelio.sydelio.model.SydelioResult;

public class ScanProcessor {

  private static double ANGLE_STEP, HALF_PI = Math.PI / 2;

  private final Context context;
  private long timeout;
  TriangleFinder seeder;

  static {
    // Static initializers run in textual order, so HALF_PI is already set here and ANGLE_STEP is
    // pi/6.
    ANGLE_STEP = HALF_PI / 3;
  }

  public ScanProcessor(final Context context) {
    this.context = context;
    if (DebugImageStore.enabled) {
      timeout = 1000000000;
    } else {
      timeout = 3200;
    }
  }

  public SydelioResult traceScan(final DetectionResult detection) {
    SystemClock.uptimeMillis();

    final SydelioResult result = new SydelioResult();
    final ScanResult scan = new ScanResult();
    result.setData(scan);

    final int width = detection.getBoxWidth();
    final int height = detection.getBoxHeight();
    byte[] markerImage = detection.getMask();
    seeder = new TriangleFinder(markerImage, width, height);
    // On seeding failure the result carries only the log entry, with no contour or hash.
    if (!seeder.found) {
      scan.appendLog("SeedTriangle failed.");
      return result;
    }
    final int weight = seeder.getAverageWeight();
    // Integer arithmetic: size 20 and weight 5 give 5*3/2 = 7, so radius 27.
    final int radius = seeder.getAverageSize() + weight * 3 / 2;

    final double angles[] = seeder.getAngles();
    // The striped mask replaces the original for the solver, while vertices still come from the
    // seeding pass on the unstriped mask.
    markerImage = StripeFiller.applyStripes(markerImage, width, height, weight, angles);

    final Point2[] vertices = seeder.getVertices();

    PathTracer pathTracer = new PathTracer();

    final int status = pathTracer.solve(markerImage, vertices, width, height, weight, radius);

    // Center, contour and radius are filled in before the outcome check, so a failed scan still
    // carries them.
    scan.setCenter(detection.getCenter());
    scan.setSecondaryColor(detection.getSecondaryColor());
    scan.setPrimaryColor(detection.getPrimaryColor());
    scan.transformContour(pathTracer.getVisited(), detection.getCenter(), detection.getScale());
    scan.setScaledRadius(radius, detection.getScale());

    // Only status 0 counts as success; frame size, pairs and hash are filled in just then.
    if (status == 0) {
      scan.success = true;
      scan.appendLog("Success!");

      final int xSize = detection.getFrameWidth();
      final int ySize = detection.getFrameHeight();

      scan.setSize(xSize, ySize);
      scan.setExtras(pathTracer.getPairs());

      result.setHash(pathTracer.getResult());
    } else {
      scan.appendLog("Failure.");
    }

    return result;
  }
}
