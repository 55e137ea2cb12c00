/*
 * Holds what one scan produced for the caller: the two colors, the center, a contour and radius
 * scaled back to source coordinates, the frame size, extra points, a success flag and a running
 * log. ScanProcessor fills it, and the getters hand back the stored references directly.
 */
package com.sydelio.sydelio.hashing;

import com.sydelio.sydelio.hashing.geometry.DepthPoint;
import com.sydelio.sydelio.hashing.geometry.Node;
import com.sydelio.sydelio.hashing.geometry.Point2;

import java.util.ArrayList;

public class ScanResult {
  /**
   * Set by transformContour only when at least one node came in; nothing here clears it.
   */
  private boolean contourFound = false;

  private ArrayList contour;
  private int secondaryColor;
  private int primaryColor;
  private String log = new String();
  private int width;
  private int height;
  public boolean success = false;
  private Point2 center;
  private int scaledRadius;
  private ArrayList extras;

  public ArrayList getContour() {
    return contour;
  }

  public void setSecondaryColor(final int color) {
    secondaryColor = color;
  }

  public void setSize(final int width, final int height) {
    this.width = width;
    this.height = height;
  }

  public void setCenter(final Point2 center) {
    this.center = center;
  }

  public void appendLog(final String message) {
    // Messages are joined with no separator.
    log = log + message;
  }

  /**
   * ScanProcessor passes PathTracer's pairs here, only on success.
   */
  public void setExtras(final ArrayList gaps) {
    extras = gaps;
  }

  // Moves each node position by the center and scales it back to source coordinates.
  public void transformContour(final ArrayList contourList, final Point2 center, final int scale) {
    Node newNode;
    DepthPoint originalPosition;
    contour = new ArrayList();
    // The value returned by getPosition is edited and added as is. The center is added before
    // scaling: x 3, center x 10 and scale 4 give (3+10)*4 = 52.
    for (int i = 0; i < contourList.size(); i++) {
      newNode = (Node) contourList.get(i);
      originalPosition = newNode.getPosition();
      originalPosition.x += center.x;
      originalPosition.y += center.y;
      originalPosition.x *= scale;
      originalPosition.y *= scale;
      contour.add(originalPosition);
    }

    if (contour.size() > 0) {
      contourFound = true;
    }
  }

  public void setPrimaryColor(final int color) {
    primaryColor = color;
  }

  public void setScaledRadius(final int radius, final int scale) {
    // Scales the radius back to source coordinates; radius 27 and scale 4 give 108.
    scaledRadius = radius * scale;
  }

  public boolean getContourFound() {
    return contourFound;
  }

  public int getSecondaryColor() {
    return secondaryColor;
  }
  public int getPrimaryColor() {
    return primaryColor;
  }
  public boolean isSuccess() {
    return success;
  }

  public ArrayList getExtras() {
    return extras;
  }

  public int getScaledRadius() {
    return scaledRadius;
  }

  public String getLog() {
    return log;
  }
}
