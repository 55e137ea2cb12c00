/*
 * Finds the angles of set-pixel runs on a discrete circle around a marker center and records them
 * in a RadialSweep. The constructor traces the circle once into ring and sizes the check window
 * from its length. trace asks a MarkerLocator about the node position, walks every ring cell
 * offset by that center, and confirms each run of set pixels with hasEdgeNear before adding the
 * run's middle angle to the sweep. Ring midpoints whose check fails are kept in gaps, which
 * persists across trace calls.
 */
package com.sydelio.sydelio.hashing;

import com.sydelio.sydelio.hashing.geometry.DepthPoint;
import com.sydelio.sydelio.hashing.geometry.Geometry;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;
import com.sydelio.sydelio.hashing.geometry.MarkerLocator;
import com.sydelio.sydelio.hashing.geometry.Node;
import com.sydelio.sydelio.hashing.geometry.Point2;
import com.sydelio.sydelio.hashing.geometry.Size;

import java.util.ArrayList;

public class ContourTracer {
  /**
   * Ring midpoints, as absolute Point2 positions, whose half-radius arc held no set pixel; this
   * class only adds to it and never clears it.
   */
  private ArrayList gaps;
  /**
   * Ring cells as consecutive x,y pairs relative to the origin, in tracing order; only the first
   * ringSize pairs are filled.
   */
  int[] ring;
  /**
   * ringSize is the number of traced cells; window is the arc length, in ring steps, that
   * hasEdgeNear scans.
   */
  private int ringSize, window;
  int radius;
  private MarkerLocator searcher;
  double startAngle;
  private final double[][] bounds;

  public ContourTracer(final int radius, final int sampleWindow,
      final double[][] bounds, final byte[] mask, final int width, final int height) {
    gaps = new ArrayList();

    // Must run before window is computed, since it sets ringSize.
    buildRing(radius);
    this.radius = radius;

    this.bounds = bounds;
    startAngle = 0;
    // With ringSize 5 and sampleWindow 1, 5/7 truncates to 0, giving -1, which the clamp below
    // raises to 2.
    window = (int) ((double) ringSize / 7) - sampleWindow;
    if (window < 2) {
      window = 2;
    }

    searcher = new MarkerLocator(mask, width, height, this.radius);

  }

  /**
   * Status -1 from the locator aborts the trace; 1 marks the sweep ready, and any other value
   * leaves it not ready but still returned. The sweep takes the very location object passed to the
   * locator as its center. The image arguments are not read here.
   */
  private RadialSweep locateCenter(
          final byte[] image,
          final int markerImageWidth,
          final int markerImageHeight,
          final Point2 location) throws InvalidHashException {
    boolean result = true;
    final int status = searcher.locate(location);

    if (status == -1) {
      throw new InvalidHashException("Find Center failure. Center found out of range: ");
    } else if (status != 1) {
      result = false;
    }

    final RadialSweep sweep = new RadialSweep(bounds);
    sweep.setCenter(location);
    sweep.setReady(result);

    return sweep;
  }

  // Traces a discrete circle of the given radius around the origin, storing x,y pairs in ring.
  private void buildRing(final int radius) {
    final Point2 center;
    Point2 move, point;
    double diff, bestDiff, cellDiff;
    int count, offset;

    count = 0;
    center = new Point2(0, 0);
    move = new Point2(0, 0);
    point = new Point2(center);
    point.x += radius;

    // Two ints are stored per traced cell; the array length grows linearly with radius.
    ring = new int[(int) (18.84955592153876 * radius)];

    ring[0] = point.x;
    ring[1] = point.y;

    count += 2;

    final Point2[] neighbors = {new Point2(0, -1), new Point2(-1, -1), new Point2(-1, 0),
        new Point2(-1, 1), new Point2(0, 1), new Point2(1, 1), new Point2(1, 0), new Point2(1, -1),
        new Point2(0, -1)};

    offset = 0;
    boolean done = false;

    // Each step looks only at the three neighbours picked by quadrant and takes the one whose
    // distance from the origin is closest to radius, ties going to the first. From (radius, 0) the
    // walk heads toward negative y and stops on coming back to the first cell, which is not stored
    // twice. Radius 1 yields (1,0), (0,-1), (-1,0), (0,1), (1,1), so ringSize is 5.
    while (done == false) {
      if (point.x > 0) {
        if (point.y > 0) {
          offset = 6;
        } else {
          offset = 0;
        }
      } else {
        if (point.y < 0) {
          offset = 2;
        } else {
          offset = 4;
        }
      }

      bestDiff = -1;
      for (int i = 0; i < 3; i++) {
        final Point2 cell = new Point2(point);
        cell.add(neighbors[offset + i]);
        cellDiff = Geometry.distance(cell, center);
        diff = Math.abs(cellDiff - radius);
        if (diff < bestDiff || bestDiff == -1) {
          bestDiff = diff;
          move = cell;
        }
      }

      if (move.x == ring[0] && move.y == ring[1]) {
        done = true;
      } else {
        ring[count++] = move.x;
        ring[count++] = move.y;
        point = move;
      }
    }
    ringSize = count / 2;
  }

  private void markFrame(final Point2 position, final Size boundingBox, final int width,
      final int height, final byte color) {

  }

  // Checks for a set pixel on a half-scale ring arc around the middle of the given ring segment.
  private boolean hasEdgeNear(
      final byte[] source, final int width, final int height,
      final int start, final int end, final Point2 center) {
    Point2 p;
    final int mid = (end + start) / 2;
    boolean result = false;
    Point2 o = new Point2(ring[mid * 2], ring[mid * 2 + 1]);

    o.x += center.x;
    o.y += center.y;

    // The scan starts window/2 steps before mid, wrapping below zero, and stops just before index
    // (mid + window/2) modulo ringSize.
    int offset = mid - window / 2;
    if (offset < 0) {
      offset += ringSize;
    }

    final int finish = (mid + window / 2) % ringSize;

    for (int i = offset; i != finish; i++, i %= ringSize) {
      p = new Point2(ring[i * 2], ring[i * 2 + 1]);
      // Each ring offset is halved and flipped, with integer division truncating toward zero, and
      // added to o, giving a half-radius arc that bends back toward the center; the offset at mid
      // itself lands about halfway between center and o.
      p.x /= -2;
      p.y /= -2;
      p.x += o.x;
      p.y += o.y;
      // Points off the image are skipped rather than failing the check.
      if (p.x < width && p.x >= 0 && p.y < height && p.y >= 0 && source[p.x + p.y * width] > 0) {
        result = true;
        break;
      }
    }

    if (!result) {
      gaps.add(o);
    }

    return result;
  }

  public RadialSweep trace(
          final byte[] image,
          final int markerImageWidth,
          final int markerImageHeight,
          final Node node) throws InvalidHashException {
    // inside marks an open run of set pixels; lastEdge and start hold the run's first pixel and
    // its ring index.
    boolean inside = false;
    int xLoop = 0, yLoop = 0;
    byte pixel = 0;
    int start = 0;
    final DepthPoint approximateCenter = node.getPosition();
    Point2 lastEdge = new Point2(0, 0);

    markFrame(approximateCenter, null, markerImageWidth, markerImageHeight, (byte) 5);

    final RadialSweep sweep = locateCenter(image, markerImageWidth, markerImageHeight,
            approximateCenter);
    Point2 center = sweep.getCenter();

    markFrame(center, node.getSize(), markerImageWidth, markerImageHeight, (byte) 6);

    double angle;
    for (int i = 0; i < ringSize; i++) {
      xLoop = ring[i * 2];
      yLoop = ring[i * 2 + 1];
      xLoop += center.x;
      yLoop += center.y;
      pixel = 0;
      // Ring cells outside the image read as 0, so they close any open run.
      if (xLoop < markerImageWidth && xLoop >= 0 && yLoop < markerImageHeight && yLoop >= 0) {
        pixel = image[xLoop + yLoop * markerImageWidth];
      }
      if (inside && pixel == 0) {
        // A run ends at the first unset pixel; if confirmed, its angle is the average of the
        // angles to that pixel and to lastEdge, roughly the run's middle. An angle that fits no
        // sector throws.
        if (hasEdgeNear(image, markerImageWidth, markerImageHeight, start, i, center)) {
          angle = Geometry.angleBetween(center, new Point2(xLoop, yLoop));
          angle = Geometry.averageAngle(angle, Geometry.angleBetween(center, lastEdge));
          if (!sweep.addSample(angle)) { // Sample add failed
            throw new InvalidHashException("Ambiguous Angle!");
          }
        }
        inside = false;
      }

      if (!inside && pixel > 0) {
        inside = true;
        lastEdge = new Point2(xLoop, yLoop);
        start = i;
      }
    }
    // A run still open at the last ring cell is closed here, so a run crossing index 0 is handled
    // as two separate runs, one at each end of the sweep.
    if (inside) {
      if (hasEdgeNear(image, markerImageWidth, markerImageHeight, start, ringSize - 1, center)) {
        angle = Geometry.angleBetween(center, new Point2(xLoop, yLoop - 1));
        angle = Geometry.averageAngle(angle, Geometry.angleBetween(center, lastEdge));
        if (!sweep.addSample(angle)) { // Sample add failed
          throw new InvalidHashException("Ambiguous Angle!");
        }
      }
    }

    return sweep;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList getGaps() {
    return gaps;
  }
}
