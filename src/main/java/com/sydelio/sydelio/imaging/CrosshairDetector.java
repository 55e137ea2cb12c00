/*
 * Runs a RenderScript edge kernel to extract the figure region around a crosshair midpoint found
 * by CrosshairMap. The constructor creates the context, a full-frame int buffer, a five-int result
 * buffer, and grid and label buffers sized to the frame divided by the scale. detect asks the map
 * for midpoints, loads the colors, contrast and grid sizes into the script, and fills the grid. It
 * then runs the edge pass, collects the region from the first midpoint and wraps the grid and the
 * result ints in a DetectionResult. The map's profiles must already be computed, since
 * findMidpoints reads them.
 */
package com.sydelio.sydelio.imaging;

import android.content.Context;
import android.os.SystemClock;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.sydelio.sydelio.EdgeFilterScript;
import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;
import com.sydelio.sydelio.hashing.geometry.Point2;

public class CrosshairDetector
{
    private final Context context;
    private final double scaleFactor = 2.0;
    private RenderScript renderScript;
    private EdgeFilterScript script;
    private Allocation inputAllocation;
    private Allocation resultAllocation;
    private Allocation labelAllocation;
    private Allocation gridAllocation;
    private int[] resultPixels;
    /**
     * Grid sizes are the frame sizes divided by scale with integer division, so a 641-wide frame
     * at scale 2 gives 320 columns.
     */
    private int gridWidth, gridHeight, gridSize;
    private final int width;
    private final int height;
    private int scale;
    private static long timeoutMillis = 800L;
    private int frameCount = 0;
    /**
     * Divides the chroma threshold into the script's contrast value; for example, a chroma
     * threshold of 300 gives a contrast of 20.
     */
    private final int divisions = 15;
    /**
     * width and height are set before initRenderScript runs, because it reads them to size the
     * full-frame buffer.
     */
    public CrosshairDetector(Context context, int width, int height)
    {
        this.width = width;
        this.height = height;
        this.context = context;
        initRenderScript();
    }

    /**
     * Recreates the grid and label buffers for a downscale factor, binds them as the script's
     * input and output, and resizes resultPixels to match so detect can copy the whole grid back.
     */
    private void configureGrid(int scaleX)
    {
        scale = scaleX;
        gridWidth = width / scale;
        gridHeight = height / scale;
        gridSize = gridWidth * gridHeight;
        final Type.Builder gridTypeBuilder = new Type.Builder(renderScript, Element.I32(renderScript));
        gridTypeBuilder.setX(gridSize);
        final Type gridType = gridTypeBuilder.create();
        gridAllocation = Allocation.createTyped(renderScript, gridType, Allocation.USAGE_SCRIPT);
        // The label buffer reuses the grid's type, so it also holds gridSize ints.
        labelAllocation = Allocation.createTyped(renderScript, gridAllocation.getType());
        script.setInputAllocation(gridAllocation);
        script.setOutputAllocation(labelAllocation);
        resultPixels = new int[gridSize];
    }

    private void initRenderScript()
    {
        renderScript = RenderScript.create(this.context);
        script = new EdgeFilterScript(renderScript);
        script.setFrameWidth(this.width);
        script.setFrameHeight(this.height);
        //Initialize all allocations and grid
        final Type.Builder frameTypeBuilder = new Type.Builder(renderScript, Element.I32(renderScript));
        // Holds one int per frame pixel, which matches the packed ARGB array returned by
        // CrosshairMap.getPixels.
        frameTypeBuilder.setX(width * height);
        final Type frameType = frameTypeBuilder.create();
        //int allocation for the full input frame
        inputAllocation = Allocation.createTyped(renderScript, frameType, Allocation.USAGE_SCRIPT);
        //five-element result buffer
        final Type.Builder resultTypeBuilder = new Type.Builder(renderScript, Element.I32(renderScript));
        // detect reads slot 0 as the point count and slots 1 to 4 as the region bounds.
        resultTypeBuilder.setX(5);
        final Type resultType = resultTypeBuilder.create();
        resultAllocation = Allocation.createTyped(renderScript, resultType, Allocation.USAGE_SCRIPT);
        script.setResultAllocation(resultAllocation);
        //allocate for grid
        configureGrid(2);
    }

    /**
     * Returns null when no midpoint is found or the secondary color is 0. Throws when the edge
     * pass marks no points.
     */
    public DetectionResult detect(CrosshairMap map, int gridscaleThreshold) throws InvalidHashException
    {
        final long startTime = SystemClock.uptimeMillis();
        DetectionResult result = null;
        // For example, a grid-scale threshold of 600 gives a chroma threshold of 300.
        int chromaThreshold = (int) (gridscaleThreshold / 2.0);
        // The grid center is passed as the figure center, so the accepted midpoints come back in
        // grid coordinates. A return of 0 means at least one midpoint was accepted.
        int midpoint = map.findMidpoints(new Point2(gridWidth / 2, gridHeight / 2), this.scale, chromaThreshold);
        if (midpoint == 0)
        {
            int secondaryColor = map.getSecondaryColor();
            // 0 is what averageColor returns for an empty list.
            if (secondaryColor != 0)
            {
                int primaryColor = map.getPrimaryColor();
                Point2 midpointAddress = map.getMidpoint(0);
                final long startR = SystemClock.uptimeMillis();
                //Auto adjust chroma threshold to mapping threshold
                int threshold = chromaThreshold / divisions;
                script.setGamma(0);
                script.setSaturation(1);
                script.setContrast(threshold);
                script.setSecondaryColor(secondaryColor);
                script.setPrimaryColor(primaryColor);
                script.setScale(scale);
                script.setGridWidth(gridWidth);
                script.setGridHeight(gridHeight);
                script.setGridSize(gridSize);
                final int[] pixels = map.getPixels();
                // Above scale 1, the script's default kernel reads the full frame and writes the
                // downsampled grid. At scale 1 the frame is copied straight into the grid, which
                // fits only when gridSize equals the pixel count.
                if (scale != 1)
                {
                    inputAllocation.copyFrom(pixels);
                    script.setBindingAllocation(inputAllocation);
                    script.forEachWithDefaults(gridAllocation);
                }
                else
                {
                    gridAllocation.copyFrom(pixels);
                }
                script.setScriptRef(script);
                // The edge pass reads the grid and writes per-cell labels into the label buffer.
                script.forEachEdge(gridAllocation, labelAllocation);
                final long edgeRstartRef = SystemClock.uptimeMillis();
                // Region collection starts at the first accepted midpoint and writes its count and
                // bounds into the result buffer.
                script.collectRegion(midpointAddress.x, midpointAddress.y);
                final int[] resultData = new int[5];
                resultAllocation.copyTo(resultData);
                int pointCount = resultData[0]; //pointCount on mask
                if (pointCount == 0)
                {
                    throw new InvalidHashException("Figure Leak Error.");
                }
                // The same resultPixels array is reused on every call. DetectionResult reads it
                // while it is being built, taking the first pointCount entries as grid offsets.
                gridAllocation.copyTo(resultPixels);
                // gridWidth goes in as the stride, and result slots 1 to 4 go in as originX, endX,
                // originY and endY, in that order.
                result = new DetectionResult(resultPixels, pointCount, secondaryColor, primaryColor, gridWidth, gridHeight, scale, resultData[1], resultData[2], resultData[3], resultData[4]);
                // Records the full-resolution frame size next to the grid-scale bounds.
                result.setFrameSize(map.getWidth(), map.getHeight());
                if (DebugImageStore.enabled) {
                }
            }
        }
        return result;
    }

    public void release()
    {
        // Destroys the context that owns the script and every allocation created here.
        renderScript.destroy();
    }
}
