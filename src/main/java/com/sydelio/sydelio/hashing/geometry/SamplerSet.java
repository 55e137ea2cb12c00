/*
 * Keeps a growing pool of ContourTracer samplers over one image buffer, all sharing the cell size
 * and angle bounds given at construction. selectSampler reuses the sampler whose size is
 * relatively nearest the request or creates one, and collectSamples gathers the gaps every sampler
 * recorded.
 */
package com.sydelio.sydelio.hashing.geometry;

import com.sydelio.sydelio.hashing.ContourTracer;

import java.util.ArrayList;
import java.util.Iterator;

public class SamplerSet {
    /**
     * entries and sizes are parallel lists: index i in sizes holds the size the tracer at index i
     * in entries was built with.
     */
    private final ArrayList entries;
    private final int cellSize;
    private ArrayList sizes;
    private byte[] bytes;
    private int width;
    private int height;
    private final double[][] angleBounds;

    public SamplerSet(byte[] bytes, int width, int height, int cellSize, double[][] angleBounds) {
        this.entries = new ArrayList();
        this.sizes = new ArrayList();
        this.cellSize = cellSize;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.angleBounds = angleBounds;
    }

    public ArrayList collectSamples() {
        ArrayList all = new ArrayList();
        Iterator ii = entries.iterator();
        while (ii.hasNext()) {
            ContourTracer tracer = (ContourTracer) ii.next();
            all.addAll(tracer.getGaps());
        }
        return all;
    }

    public void addSampler(int radius) {
        ContourTracer finder = new ContourTracer(radius, cellSize, angleBounds,
                bytes, width, height);
        entries.add(finder);
        sizes.add(Integer.valueOf(radius));
    }

    // Picks the sampler whose size is relatively closest to the requested one, otherwise adds a new sampler.
    public ContourTracer selectSampler(int requested) {
        double threshold = 1.0;
        int gotSampler = -1;
        for (int it = 0; it < sizes.size(); it++) {
            // rel is the relative gap: a request of 20 against size 30 gives 0.5 and is reused
            // because it is below 0.8, while size 40 gives 1.0, never qualifies, and a new sampler
            // of size 20 is added.
            double gap = (double) (int) sizes.get(it) - requested;
            double rel = Math.abs(gap / requested);
            if (rel < threshold) {
                gotSampler = it;
                threshold = rel;
            }
        }
        ContourTracer sampler;
        if (threshold < 0.8)
            sampler = (ContourTracer) entries.get(gotSampler);
        else {
            addSampler(requested);
            sampler = (ContourTracer) entries.get(entries.size() - 1);
        }
        return sampler;
    }
}
