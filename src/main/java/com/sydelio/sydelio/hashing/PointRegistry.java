/*
 * Keeps cells derived from a Size and an offset in two collections: a HashSet of accepted cells,
 * where duplicates depend on Cell equality, and a list of rejected ones. addPoint routes by
 * distance and refuses a cell already held by the other collection.
 */
package com.sydelio.sydelio.hashing;

import com.sydelio.sydelio.hashing.geometry.Cell;
import com.sydelio.sydelio.hashing.geometry.Size;

import java.util.ArrayList;
import java.util.HashSet;

public class PointRegistry {
  private HashSet accepted;
  private ArrayList rejected;

  public PointRegistry() {
    accepted = new HashSet();
    rejected = new ArrayList();
  }

  /**
   * type is offset % 3, and offsets 3, 4 and 5 shift the cell by (-1,0), (0,-1) and (+1,-1);
   * offset 5 gives type 2 at x+1, y-1.
   */
  private Cell createPoint(final Size size, final int offset) {
    final Cell point = new Cell(size);
    point.type = offset % 3;
    switch (offset) {
      case 3:
        point.x -= 1;
        break;
      case 4:
        point.y -= 1;
        break;
      case 5:
        point.y -= 1;
        point.x += 1;
        break;
    }
    return point;
  }

  public int countAccepted() {
    return accepted.size();
  }

  // Returns 2 when newly accepted, 1 when newly rejected, 0 when already accepted,
  // -1 when the point is already held by the other collection.
  public int addPoint(final Size size, final int offset, final double dist) {
    int result = -1;
    Cell cell = createPoint(size, offset);
    // Any distance above -1 means accepted. Adding to the rejected list always succeeds, so a
    // repeat there returns 1 and is stored again.
    if (dist > -1) {
      cell.distance = dist;
      if (!isRejected(cell)) {
        result = accepted.add(cell) ? 2 : 0;
      }
    } else {
      if (!isAccepted(cell)) {
        result = rejected.add(cell) ? 1 : 0;
      }
    }
    return result;
  }

  public boolean isAccepted(final Cell cell) {
    return accepted.contains(cell);
  }
  public HashSet getAccepted() {
    return accepted;
  }

  public boolean isRejected(final Cell cell) {
    return rejected.contains(cell);
  }
}
