/*
 * Holds a region found by CrosshairDetector: its bounding box in grid cells, the primary and
 * secondary colors, and a byte mask built from the region's grid offsets. The constructor works
 * out the box size, area and center from the bounds and then fills the mask. The frame size and
 * buffer slot are set afterwards.
 */
package com.sydelio.sydelio.imaging;

import com.sydelio.sydelio.hashing.geometry.Point2;

public class DetectionResult
{
    private byte[] mask;
    private int pointCount, gridHeight, scale, stride;
    private int frameWidth;
    private int frameHeight;
    private int originX;
    private int originY;
    private int endX;
    private int endY;
    private Point2 center;
    private int boxWidth;
    private int boxHeight;
    private int bufferSlot;
    int secondaryColor;
    private int primaryColor;
    private int area;

    /**
     * stride is the grid width. The first pointCount entries of resultData are row-major offsets
     * into the grid that lie inside the bounds.
     */
    public DetectionResult(int[] resultData, int pointCount, int secondaryColor, int primaryColor, int stride, int gridHeight, int scale, int originX, int endX, int originY, int endY)
    {
        this.pointCount = pointCount;
        this.gridHeight = gridHeight;
        this.stride = stride;
        this.scale = scale;
        this.originX = originX;
        this.originY = originY;
        this.endX = endX;
        this.endY = endY;
        // The center uses swapped axes, like the mask: x is gridHeight - endY and y is originX.
        // For example, gridHeight 240, endY 140 and originX 50 give (100, 50).
        center = new Point2(this.gridHeight - this.endY, this.originX);
        // Inclusive extents, with the axes swapped: boxWidth spans y and boxHeight spans x. For
        // example, originY 10 and endY 19 give a boxWidth of 10.
        this.boxWidth = this.endY - this.originY + 1;
        this.boxHeight = this.endX - this.originX + 1;
        this.area = this.boxWidth * this.boxHeight;
        this.secondaryColor = secondaryColor;
        this.primaryColor = primaryColor;
        fillMask(resultData);
    }

    /**
     * Each offset is split into a column and a row relative to the origin. Each run of boxWidth
     * bytes in the mask holds one grid column, with rows reversed. For example, stride 320, origin
     * (50, 10), boxWidth 10 and offset 3892 give x 2 and y 2, which sets index 9 - 2 + 20 = 27.
     */
    private void fillMask(int[] resultData)
    {
        mask = new byte[area];
        int offset;
        int x;
        int y;
        int maxy = boxWidth - 1;
        for (int i = 0; i < pointCount; i++)
        {
            offset = resultData[i];
            x = offset % stride - originX;
            y = offset / stride - originY;
            //store rotated so that rows follow the x axis
            mask[maxy - y + x * boxWidth] = 1;
        }
    }

    public void setBufferSlot(int bufferSlot)
    {
        this.bufferSlot = bufferSlot;
    }

    public void setFrameSize(int width, int height)
    {
        frameWidth = width;
        frameHeight = height;
    }

    public byte[] getMask()
    {
        return mask;
    }

    public int getBoxWidth()
    {
        return boxWidth;
    }

    public int getBoxHeight()
    {
        return boxHeight;
    }

    public int getSecondaryColor()
    {
        return secondaryColor;
    }

    public Point2 getCenter()
    {
        return center;
    }

    public int getFrameWidth()
    {
        return frameWidth;
    }

    public int getFrameHeight()
    {
        return frameHeight;
    }

    public int getPrimaryColor()
    {
        return primaryColor;
    }

    public int getBufferSlot()
    {
        return bufferSlot;
    }

    public int getScale()
    {
        return scale;
    }
}
