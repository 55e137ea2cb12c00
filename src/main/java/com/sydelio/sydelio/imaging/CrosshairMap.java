/*
 * Analyses a packed ARGB frame along the horizontal and vertical lines through its center to find
 * crosshair midpoints and two reference colors. computeProfiles samples a square window, a quarter
 * of the shorter side wide, and stores a Sobel gradient and the original pixel at each step on
 * both lines. findMidpoints reads those profiles, finds low-gradient dips, filters them by width
 * and color, sets the primary and secondary colors, and moves the accepted midpoints into grid
 * coordinates. CrosshairDetector then reads the colors, the first midpoint and the pixels through
 * the getters.
 */
package com.sydelio.sydelio.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sydelio.sydelio.debug.DebugFigure;
import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.hashing.geometry.Point2;

import java.util.ArrayList;

public class CrosshairMap
{
    /**
     * A 3x3 kernel stored row by row; gradientAt indexes it as 3 * (v + 1) + 1 + u for offsets u
     * and v in -1..1.
     */
    public static final int[] SOBEL_X = {
        -1, 0, 1,
        -2, 0, 2,
        -1, 0, 1
    };

    public static int[] SOBEL_Y = {
        -1, -2, -1,
        0, 0, 0,
        1, 2, 1
    };

    private final int width;
    private final int height;
    protected int[] kernelX = CrosshairMap.SOBEL_X;
    protected int[] kernelY = CrosshairMap.SOBEL_Y;
    private int[] pixels;
    private int bufferSlot;
    private int primaryColor;
    private int secondaryColor;
    /**
     * These lists are rebuilt on every findMidpoints call. midpointRadii starts with one extra
     * entry, so it holds one more entry than midpointPoints.
     */
    private ArrayList<Point2> midpointPoints;
    private ArrayList<Integer> midpointColors;
    private ArrayList<Double> midpointRadii;
    /**
     * The window side; for example, a 640x480 frame gives 120 for both sampleWidth and
     * sampleHeight.
     */
    int sampleWidth, sampleHeight, peakValue;
    private int[] horizontalProfile;
    private int[] verticalProfile;
    private int[] horizontalPixels;
    private int[] verticalPixels;

    public CrosshairMap(int[] pixels, int width, int height)
    {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        // Both sample sizes come from the shorter side, so the window is always square.
        if (this.width < this.height)
        {
            sampleWidth = this.width / 4;
            sampleHeight = sampleWidth;
        }
        else
        {
            sampleWidth = this.height / 4;
            sampleHeight = sampleWidth;
        }
        horizontalProfile = new int[sampleWidth];
        verticalProfile = new int[sampleHeight];
        horizontalPixels = new int[sampleWidth];
        verticalPixels = new int[sampleHeight];
    }

    /**
     * Adds up, over red, green and blue, the squared vertical Sobel response plus the squared
     * horizontal one at (x, y). For example, a red step from 0 to 255 across x gives a horizontal
     * response of 255 * 4 = 1020 and a result of 1040400.
     */
    private int gradientAt(int[] srcPixels, int x, int y, int w, int h)
    {
        int rmag = 0;
        int rmag2 = 0;
        int rmag3 = 0;
        int rmag4 = 0;
        int rmag5 = 0;
        int rmag6 = 0;
        int xk, yk, base;

        for (int v = -1; v <= 1; v++)
        {
            // A neighbour row outside the image is replaced by the center row; columns are handled
            // the same way, so border pixels repeat the center pixel.
            if (y + v < 0 || y + v >= h)
            {
                yk = y;
            }
            else
            {
                yk = y + v;
            }
            base = yk * w;
            // Index of the middle column of the current kernel row: 1, 4 or 7.
            int delta = 3 * (v + 1) + 1;

            for (int u = -1; u <= 1; u++)
            {
                if (x + u < 0 || x + u >= w)
                {
                    xk = x;
                }
                else
                {
                    xk = x + u;
                }

                int pix = (srcPixels[xk + base]);
                float kern0 = kernelY[delta + u];
                float kern = kernelX[delta + u];
                // Channels are taken by mask and shift, so alpha never counts.
                int redComp = (pix & 0x00ff0000) >> 16;
                int greenComp = (pix & 0x0000ff00) >> 8;
                int blueComp = (pix & 0x000000ff);
                rmag += (int) (redComp * kern0);
                rmag2 += (int) (greenComp * kern0);
                rmag3 += (int) (blueComp * kern0);
                rmag4 += (int) (redComp * kern);
                rmag5 += (int) (greenComp * kern);
                rmag6 += (int) (blueComp * kern);
            }
        }

        int gr1 = rmag * rmag + rmag4 * rmag4;
        int gr2 = rmag2 * rmag2 + rmag5 * rmag5;
        int gr3 = rmag3 * rmag3 + rmag6 * rmag6;

        gr1 = gr1 < 0 ? gr1 * -1 : gr1;
        gr2 = gr2 < 0 ? gr2 * -1 : gr2;
        gr3 = gr3 < 0 ? gr3 * -1 : gr3;

        return gr1 + gr2 + gr3;
    }

    /**
     * Draws three debug figures. The first is a window-sized bitmap with the two profile lines in
     * their original colors, black wherever the gradient exceeds the threshold, plus the accepted
     * midpoints and swatches of the primary and secondary colors. The other two are the full frame
     * and a copy of it with every candidate circled.
     */
    private void saveDebugImages(ArrayList<Point2> candidates, ArrayList<Point2> midPtsFiltered,
                                 ArrayList<Integer> midPointColorsFiltered,
                                 int threshold)
    {
        //Create debug images
        Bitmap fullBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);

        Bitmap smoothed = fullBitmap.copy(Bitmap.Config.ARGB_8888, true);

        //Create bitmap of extracted points with midpoints
        Bitmap origin = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);

        int pixel = 0;
        //Draw original color pixels, black where the profile is above the threshold
        for (int i = 0; i < horizontalProfile.length; i++)
        {
            // The horizontal line is drawn on the window's middle row and the vertical line on its
            // middle column, matching where the candidates are placed.
            pixel = horizontalProfile[i] > threshold ? Color.BLACK : horizontalPixels[i];
            origin.setPixel(i, sampleHeight / 2, pixel);
        }

        for (int j = 0; j < verticalProfile.length; j++)
        {
            pixel = verticalProfile[j] > threshold ? Color.BLACK : verticalPixels[j];
            origin.setPixel(sampleWidth / 2, j, pixel);
        }

        //Draw detected midpoints
        Canvas midPointCanvas = new Canvas(origin);
        Paint midPointPaint = new Paint();
        midPointPaint.setColor(Color.MAGENTA);
        for (int i = 0; i < midPtsFiltered.size(); i++)
        {
            pixel = midPointColorsFiltered.get(i);
            midPointPaint.setColor(pixel);
            Point2 pt = midPtsFiltered.get(i);
            midPointCanvas.drawCircle(pt.x, pt.y, 2.0f, midPointPaint);
        }
        midPointPaint.setColor(primaryColor);
        // Swatches: primary at (4, 4), secondary at (12, 4).
        midPointCanvas.drawCircle(4, 4, 2.0f, midPointPaint);
        midPointPaint.setColor(secondaryColor);
        midPointCanvas.drawCircle(12, 4, 2.0f, midPointPaint);

        Canvas smoothedCanvas = new Canvas(smoothed);
        Paint smoothedPaint = new Paint();
        smoothedPaint.setColor(Color.CYAN);

        for (int u = 0; u < candidates.size(); u++)
        {
            Point2 midpt = candidates.get(u);
            // Moves window coordinates to frame coordinates by adding the window's top-left
            // corner. sampleWidth serves for y as well because it always equals sampleHeight.
            smoothedCanvas.drawCircle(midpt.x + width / 2 - sampleWidth / 2,
                                      midpt.y + height / 2 - sampleWidth / 2,
                                      4.0f, smoothedPaint);
        }

        DebugFigure figure1 = new DebugFigure("CrosshairMap", "Color", origin);
        DebugFigure figure2 = new DebugFigure("CrosshairMap", "Color", fullBitmap);
        DebugFigure figure3 = new DebugFigure("CrosshairMap", "Edge & Midpoints\nNumber of midpoints: "
                                                              + candidates.size(), smoothed);
        DebugImageStore.getInstance().saveFigure(figure1);
        DebugImageStore.getInstance().saveFigure(figure2);
        DebugImageStore.getInstance().saveFigure(figure3);
    }

    /**
     * Walks down the center column and then across the center row from the window's top-left edge,
     * filling both profiles. It returns the largest gradient seen and also stores it in peakValue.
     * With an odd sample size the loops fill one entry fewer than the arrays hold.
     */
    public int computeProfiles()
    {
        int numSamples = 0, value, maxValue = 0, cx = width / 2, cy = height / 2;
        int tlX = cx - sampleWidth / 2;
        int tlY = cy - sampleHeight / 2;
        for (int y = tlY; y < cy + sampleHeight / 2; y++, numSamples++)
        {
            value = gradientAt(pixels, cx, y, width, height);
            // The vertical profile is indexed from the window top, so index i is frame row tlY +
            // i.
            verticalPixels[numSamples] = pixels[y * width + cx];
            verticalProfile[numSamples] = value;
            maxValue = value > maxValue ? value : maxValue;
        }

        numSamples = 0;
        for (int x = tlX; x < cx + sampleWidth / 2; x++, numSamples++)
        {
            value = gradientAt(pixels, x, cy, width, height);
            horizontalPixels[numSamples] = pixels[cy * width + x];
            horizontalProfile[numSamples] = value;
            maxValue = value > maxValue ? value : maxValue;
        }

        peakValue = maxValue;
        return peakValue;
    }

    /**
     * A dip is a run of profile values below the threshold. A dip adds a candidate at its lowest
     * value only when it ends before the profile does and did not begin at index 0. Each candidate
     * keeps its original color and its run length as its width. Returns -1 when no candidate is
     * found or none is accepted, and 0 otherwise.
     */
    public int findMidpoints(Point2 figureCenter, int scale, int threshold)
    {
        int midPointValue = 0, minIndex = 0, minValue;
        ArrayList<Point2> candidates = new ArrayList<>();
        ArrayList<Integer> widths = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        midpointPoints = new ArrayList<>();
        midpointColors = new ArrayList<>();
        midpointRadii = new ArrayList<>();
        int baseOfPeak = 0;
        boolean inDip = false;
        // Horizontal candidates lie on the window's middle row.
        int baseY = verticalProfile.length / 2;
        // Starting at the threshold makes the first value below it the dip's initial minimum.
        minValue = threshold;
        //get candidate midpoints with outlined color and
        //their widths at the horizontal line crossing the crosshair center
        for (int x = 0; x < horizontalProfile.length; x++)
        {
            midPointValue = horizontalProfile[x];
            if (midPointValue < threshold) //under threshold
            {
                if (!inDip)
                {
                    inDip = true;
                    baseOfPeak = x;
                }
                // The strict comparison keeps the first index when equal minima occur.
                if (midPointValue < minValue)
                {
                    minIndex = x; //index of the lowest value in this dip
                    minValue = midPointValue;
                }
            }
            else //on or above threshold
            {
                if (inDip) //end of the dip
                {
                    inDip = false;
                    // A dip that begins at the first sample adds no candidate.
                    if (baseOfPeak != 0)
                    {
                        candidates.add(new Point2(minIndex, baseY));
                        colors.add(horizontalPixels[minIndex]);
                        widths.add(x - baseOfPeak);
                    }
                    // Resets the minimum so the next dip starts fresh.
                    minValue = threshold;
                }
            }
        }

        //same search along the vertical line
        minValue = threshold;
        inDip = false;
        // Vertical candidates lie on the window's middle column.
        baseY = horizontalProfile.length / 2;
        for (int x1 = 0; x1 < verticalProfile.length; x1++)
        {
            midPointValue = verticalProfile[x1];
            if (midPointValue < threshold) //under threshold
            {
                if (!inDip)
                {
                    inDip = true;
                    baseOfPeak = x1;
                }
                if (midPointValue < minValue)
                {
                    minIndex = x1; //index of the lowest value in this dip
                    minValue = midPointValue;
                }
            }
            else //on or above threshold
            {
                if (inDip) //end of the dip
                {
                    inDip = false;
                    if (baseOfPeak != 0)
                    {
                        candidates.add(new Point2(baseY, minIndex));
                        colors.add(verticalPixels[minIndex]);
                        widths.add(x1 - baseOfPeak);
                    }
                    minValue = threshold;
                }
            }
        }

        //no candidates found
        if (widths.size() == 0)
        {
            return -1;
        }

        //calculate the average widths of candidate midpoints
        int sumWidth = 0;
        int avgWidth;
        for (int w : widths)
        {
            sumWidth += w;
        }
        // Integer mean; for example, widths 3, 4 and 9 average to 5, which keeps the first two.
        avgWidth = sumWidth / widths.size();

        //keep indices of candidates no wider than the average
        ArrayList<Integer> widthsFiltered = new ArrayList<>();
        for (int i = 0; i < widths.size(); i++)
        {
            if (widths.get(i) <= avgWidth)
            {
                widthsFiltered.add(i);
            }
        }

        //calculate chroma average of candidates with filtered widths
        int filteredCount = widthsFiltered.size();
        int sumRed = 0, sumGreen = 0, sumBlue = 0;
        for (int index : widthsFiltered)
        {
            int color = colors.get(index);
            sumRed += Color.red(color);
            sumGreen += Color.green(color);
            sumBlue += Color.blue(color);
        }
        int finalAverage = Color.rgb(sumRed / filteredCount, sumGreen / filteredCount, sumBlue / filteredCount);

        //Find the colors closest to and farthest from the average
        int minDistance = 1000;
        int maxDistance = 0;
        int distance = 0;
        int closestIndex = 0;
        int farthestIndex = 0;
        for (int colorIndex = 0; colorIndex < colors.size(); colorIndex++)
        {
            final int color = colors.get(colorIndex);
            // The distance is truncated to an int before it is compared.
            distance = (int) ColorUtils.colorDistance(finalAverage, color);
            if (distance < minDistance)
            {
                closestIndex = colorIndex;
                minDistance = distance;
            }
            if (distance > maxDistance)
            {
                farthestIndex = colorIndex;
                maxDistance = distance;
            }
        }

        Integer[] colorArray = new Integer[colors.size()];
        colors.toArray(colorArray);
        int closestColor = colorArray[closestIndex];
        int farthestColor = colorArray[farthestIndex];
        double d2d = ColorUtils.colorDistance(closestColor, farthestColor);
        // Colors are accepted within a quarter of the distance between the closest and farthest
        // colors. For example, 200 accepts colors within 50 of closestColor. If the two colors are
        // equal, the threshold is 0, nothing passes and -1 is returned.
        double acceptThreshold = d2d / 2.0d;

        // primaryColor is set before any candidate is accepted, so it changes even when -1 is
        // returned. secondaryColor keeps its previous value in that case.
        this.primaryColor = farthestColor;
        // The first radius is half the distance from the closest color to the farthest one.
        this.midpointRadii.add(d2d / 2.0d);

        //Search for midpoints that meet accept criteria
        for (int k = 0; k < colors.size(); k++)
        {
            int pointColor = colors.get(k);
            d2d = ColorUtils.colorDistance(closestColor, pointColor);
            if (d2d < acceptThreshold / 2.0d)
            {
                midpointPoints.add(candidates.get(k));
                midpointColors.add(pointColor);
                // Each accepted point's radius is half its color's distance to the primary color.
                midpointRadii.add(ColorUtils.colorDistance(pointColor, farthestColor) / 2.0d);
            }
        }

        //Nothing accepted
        if (midpointPoints.size() == 0)
            return -1;

        //save the average of accepted midpoint colors
        this.secondaryColor = ColorUtils.averageColor(midpointColors);

        if (DebugImageStore.enabled)
            saveDebugImages(candidates, midpointPoints, midpointColors, threshold);

        //Transform midpoint coordinates to the inner scale
        for (Point2 midpoint : midpointPoints)
        {
            // Maps window coordinates to grid coordinates around figureCenter using integer
            // division. For example, with scale 2, center x 160 and sampleWidth 120, x 60 becomes
            // 30 + 160 - 30 = 160. These are the same Point2 instances held in candidates, so the
            // debug images are saved before, while they are still in window coordinates.
            midpoint.x = midpoint.x / scale +  figureCenter.x - sampleWidth / (scale * 2);
            // The same mapping as for x, using sampleHeight.
            midpoint.y = midpoint.y / scale +  figureCenter.y - sampleHeight / (scale * 2);
        }
        return 0;
    }

    /**
     * Valid only after findMidpoints has returned 0; the points are then in grid coordinates.
     */
    public Point2 getMidpoint(int i)
    {
        return midpointPoints.get(i);
    }

    public int getPrimaryColor()
    {
        return primaryColor;
    }

    /**
     * The slot is only stored here and returned by getBufferSlot.
     */
    public void setBufferSlot(int newBufferSlot)
    {
        bufferSlot = newBufferSlot;
    }

    public int getSecondaryColor()
    {
        return secondaryColor;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the array given to the constructor itself.
     */
    public int[] getPixels()
    {
        return pixels;
    }

    public int getBufferSlot()
    {
        return bufferSlot;
    }
}
