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

  private Cell createPoint(final Size S, final int offset) {
    final Cell point = new Cell(S);
    // Offsets 0 to 5 give orientations 0,1,2,0,1,2. Offsets 3 to 5 also shift the cell: 3 moves x
    // by -1, 4 moves y by -1, and 5 moves y by -1 and x by +1.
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
  public int addPoint(final Size S, final int offset, final double dist) {
    // Stays -1 when the cell already sits in the opposite collection.
    int type = -1;
    Cell Cell = createPoint(S, offset);
    // A distance above -1 means accept; -1 or lower means reject.
    if (dist > -1) {
      Cell.distance = dist;
      if (!isRejected(Cell)) {
        type = accepted.add(Cell) ? 2 : 0;
      }
    } else {
      if (!isAccepted(Cell)) {
        // rejected is a list, so add always succeeds and a repeated rejection returns 1 again.
        type = rejected.add(Cell) ? 1 : 0;
      }
    }
    return type;
  }

  public boolean isAccepted(final Cell Cell) {
    return accepted.contains(Cell);
  }
  public HashSet getAccepted() {
    return accepted;
  }

  public boolean isRejected(final Cell Cell) {
    return rejected.contains(Cell);
  }
}
