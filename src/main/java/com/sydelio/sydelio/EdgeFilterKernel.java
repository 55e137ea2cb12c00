package com.sydelio.sydelio;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.FieldPacker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The compiled script behind raw resource edgefilter, run by ScriptC. Globals by slot as
 * CrosshairDetector sets them through EdgeFilterScript: 0 grid, 1 labels, 3 result, 4 and 5 frame
 * width and height, 6 scale, 7 grid width, 8 grid height, 10 contrast threshold, 12 secondary
 * (figure) colour, 13 primary (ground) colour; bound slot 16 is the full ARGB frame.
 */
public class EdgeFilterKernel {
    private final Object[] globals = new Object[17];

    public void setVar(int slot, Object value) {
        globals[slot] = value;
    }

    public void bindAllocation(Allocation allocation, int slot) {
        globals[slot] = allocation;
    }

    private int global(int slot) {
        return (Integer) globals[slot];
    }

    private static int[] read(Object allocation) {
        int[] data = new int[((Allocation) allocation).getType().getCount()];
        ((Allocation) allocation).copyTo(data);
        return data;
    }

    /** Squared RGB distance, alpha ignored; the contrast threshold is on this scale. */
    private static int distance(int c1, int c2) {
        int r = (c1 >> 16 & 0xff) - (c2 >> 16 & 0xff), g = (c1 >> 8 & 0xff) - (c2 >> 8 & 0xff), b = (c1 & 0xff) - (c2 & 0xff);
        return r * r + g * g + b * b;
    }

    /**
     * Kernel 1 fills each grid cell with the average colour of its scale x scale block of the
     * frame. Kernel 2 marks (1) the cells nearer the figure colour than the contrast threshold
     * and than the ground colour, and clears (0) the others.
     */
    public void forEach(int slot, Allocation in, Allocation out) {
        int[] cells = new int[out.getType().getCount()];
        if (slot == 1) {
            int[] frame = read(globals[16]);
            int scale = global(6), gridWidth = global(7), width = global(4), n = scale * scale;
            for (int i = 0; i < cells.length; i++) {
                int x0 = i % gridWidth * scale, y0 = i / gridWidth * scale, r = 0, g = 0, b = 0;
                for (int y = y0; y < y0 + scale; y++) {
                    for (int x = x0; x < x0 + scale; x++) {
                        int p = frame[y * width + x];
                        r += p >> 16 & 0xff;
                        g += p >> 8 & 0xff;
                        b += p & 0xff;
                    }
                }
                cells[i] = 0xff000000 | r / n << 16 | g / n << 8 | b / n;
            }
        } else {
            int[] grid = read(in);
            for (int i = 0; i < cells.length; i++) {
                int d = distance(grid[i], global(12));
                cells[i] = d < global(10) && d < distance(grid[i], global(13)) ? 1 : 0;
            }
        }
        out.copyFrom(cells);
    }

    /**
     * Invokable 0, collectRegion(x, y): collects the marked cells 8-connected to the seed cell.
     * Their offsets go to the front of the grid, their count and bounds (minX, maxX, minY, maxY)
     * to the result.
     */
    public void invoke(int slot, FieldPacker args) {
        ByteBuffer seed = ByteBuffer.wrap(args.getData()).order(ByteOrder.LITTLE_ENDIAN);
        int gridWidth = global(7), gridHeight = global(8), sx = seed.getInt(0), sy = seed.getInt(4);
        int[] labels = read(globals[1]), found = new int[labels.length], result = {0, sx, sx, sy, sy};
        if (labels[sy * gridWidth + sx] == 1) {
            labels[sy * gridWidth + sx] = 2;
            found[result[0]++] = sy * gridWidth + sx;
        }
        for (int k = 0; k < result[0]; k++) {
            int x = found[k] % gridWidth, y = found[k] / gridWidth;
            result[1] = Math.min(result[1], x);
            result[2] = Math.max(result[2], x);
            result[3] = Math.min(result[3], y);
            result[4] = Math.max(result[4], y);
            for (int v = Math.max(y - 1, 0); v <= Math.min(y + 1, gridHeight - 1); v++) {
                for (int u = Math.max(x - 1, 0); u <= Math.min(x + 1, gridWidth - 1); u++) {
                    if (labels[v * gridWidth + u] == 1) {
                        labels[v * gridWidth + u] = 2;
                        found[result[0]++] = v * gridWidth + u;
                    }
                }
            }
        }
        int[] grid = read(globals[0]);
        System.arraycopy(found, 0, grid, 0, result[0]);
        ((Allocation) globals[0]).copyFrom(grid);
        ((Allocation) globals[3]).copyFrom(result);
    }
}
