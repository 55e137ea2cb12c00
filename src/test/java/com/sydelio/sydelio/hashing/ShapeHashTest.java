/*
 * Checks that ShapeHash identifies a figure of triangular-lattice edges up to turning and
 * shifting, that its hash decodes back to the figure, that a cut hash is rejected, and that
 * AngleSample ties keep their order. Each Cell is an edge that starts at (x, y) and runs along the
 * DIRS entry its type selects. turn builds rotated copies, and normal moves a figure so its
 * smallest x and y are 0 before figures are compared.
 */
package com.sydelio.sydelio.hashing;

import static org.junit.Assert.*;

import com.sydelio.sydelio.hashing.geometry.AngleSample;
import com.sydelio.sydelio.hashing.geometry.Cell;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;

import java.util.*;

import org.junit.Test;

public class ShapeHashTest {
    /**
     * Type 0 runs along +x, type 1 along +y and type 2 along (-1, +1).
     */
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 1}};

    private static Set<Cell> shape(int... xyt) {
        Set<Cell> cells = new HashSet<>();
        // Reads the numbers as x, y, type triples.
        for (int i = 0; i < xyt.length; i += 3) cells.add(new Cell(xyt[i], xyt[i + 1], xyt[i + 2]));
        return cells;
    }

    /** A sixth turn about the origin, from the edges' end points: lattice (a, b) goes to (-b, a + b). */
    private static Set<Cell> turn(Set<Cell> cells, int dx, int dy) {
        Set<Cell> out = new HashSet<>();
        for (Cell c : cells) {
            int px = -c.y + dx, py = c.x + c.y + dy;
            int ex = c.x + DIRS[c.type][0], ey = c.y + DIRS[c.type][1];
            int qx = -ey + dx, qy = ex + ey + dy;
            // A turned edge runs either along a DIRS direction or against one; in the second case
            // it is stored from its other end. For example, the type 2 edge from (0, 0) to (-1, 1)
            // turns into the edge from (0, 0) to (-1, 0), which is stored as type 0 from (-1, 0).
            for (int t = 0; t < 3; t++) {
                if (qx - px == DIRS[t][0] && qy - py == DIRS[t][1]) out.add(new Cell(px, py, t));
                if (px - qx == DIRS[t][0] && py - qy == DIRS[t][1]) out.add(new Cell(qx, qy, t));
            }
        }
        return out;
    }

    private static Set<List<Integer>> normal(Set<Cell> cells) {
        // The minima are taken separately, so they may come from different cells.
        int mx = Integer.MAX_VALUE, my = Integer.MAX_VALUE;
        for (Cell c : cells) { mx = Math.min(mx, c.x); my = Math.min(my, c.y); }
        Set<List<Integer>> out = new HashSet<>();
        for (Cell c : cells) out.add(Arrays.asList(c.x - mx, c.y - my, c.type));
        return out;
    }

    // Any turn or shift of a figure hashes alike, and the hash decodes back to the figure.
    @Test
    public void hashIsTheFigureUpToTurnAndShift() throws Exception {
        Set<Cell> figure = shape(0, 0, 0, 1, 0, 2, 0, 0, 1, 1, 0, 0, 2, 0, 1, 2, 1, 2);
        ShapeHash hash = new ShapeHash(figure);
        assertEquals(normal(figure), normal(hash.toPoints()));
        assertEquals(normal(figure), normal(new ShapeHash(hash).toPoints()));
        Set<Cell> moved = figure;
        // Each pass turns the previous result one more sixth with a new shift, so pass k sees the
        // figure turned k sixths.
        for (int k = 1; k < 6; k++) {
            moved = turn(moved, k, -2 * k);
            // An unchanged size shows that no two edges merged in the turn.
            assertEquals(figure.size(), moved.size());
            ShapeHash other = new ShapeHash(moved);
            assertEquals(hash, other);
            assertEquals(normal(moved), normal(other.toPoints()));
        }
    }

    @Test
    public void cutHashIsInvalid() throws Exception {
        String hash = new ShapeHash(shape(0, 0, 0, 1, 0, 2, 0, 0, 1)).getHash();
        try {
            // Dropping the last character must fail once the points are decoded.
            new ShapeHash(hash.substring(0, hash.length() - 1), 0).toPoints();
            fail();
        } catch (InvalidHashException expected) {
        }
    }

    // A straight run has no type-0 edge in four of its six turns.
    @Test
    public void straightRunKeepsItsShape() throws Exception {
        Set<Cell> run = shape(0, 0, 1, 0, 1, 1);
        ShapeHash hash = new ShapeHash(run);
        assertEquals(normal(run), normal(hash.toPoints()));
        // One sixth turn makes both edges type 2.
        assertEquals(hash, new ShapeHash(turn(run, 1, 0)));
    }

    // Samples of one angle compare equal, so a sort keeps their order.
    @Test
    public void equalAnglesCompareEqual() {
        AngleSample a = new AngleSample(1.0, 1), b = new AngleSample(1.0, 2);
        assertEquals(0, a.compareTo(b));
        List<AngleSample> list = Arrays.asList(a, b);
        // Collections.sort is stable, so a compareTo of 0 leaves a before b.
        Collections.sort(list);
        assertSame(a, list.get(0));
    }
}
