/*
 * Collects angles from a sweep and files each into one of six sectors whose limits come from
 * bounds, minimums in row 0 and maximums in row 1. Every sample is kept in samples, while a sector
 * keeps only its latest angle; -1 marks an empty sector.
 */
package com.sydelio.sydelio.hashing;

import com.sydelio.sydelio.hashing.geometry.Point2;

import java.util.ArrayList;

public class RadialSweep {
  private final double[][] bounds;
  private boolean ready = false;

  private final double[] sectors;
  private ArrayList samples = new ArrayList();
  private Point2 center = null;

  public RadialSweep(final double bounds[][]) {
    this.bounds = bounds;
    sectors = new double[6];
    for (int i = 0; i < 6; i++) {
      sectors[i] = -1;
    }
  }

  // Stores the angle in the first sector whose bounds contain it; bounds may wrap around.
  private boolean recordAngle(final double angle) {
    for (int i = 0; i < 6; i++) {
        final double min = bounds[0][i];
        final double max = bounds[1][i];

        if (min < max) {
            // Limits are exclusive, so an angle equal to a bound matches no sector here.
            if (angle > min && angle < max) {
                sectors[i] = angle;
                return true;
            }
        } else {
            // Wrapping case: with min 5.5 and max 0.5, both 6.0 and 0.2 match.
            if (angle > min || angle < max) {
                sectors[i] = angle;
                return true;
            }
        }
    }
    return false;
  }

  public Point2 getCenter() {
      return center;
  }
  public void setCenter(final Point2 center) {
      this.center = center;
  }

  public void setReady(final boolean ready) {
      this.ready = ready;
  }

  /**
   * The angle is stored in samples even when no sector takes it.
   */
  public boolean addSample(final double angle) {
    samples.add(angle);
    return recordAngle(angle);
  }
  public boolean getReady() {
      return ready;
  }
  public double[] getSectors() {
      return sectors;
  }
}
