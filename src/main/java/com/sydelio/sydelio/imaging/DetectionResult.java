package com.sydelio.sydelio.imaging;

import com.sydelio.sydelio.hashing.geometry.Point2;

/**
 * Bounding box and bitmask of the points found by the edge pass, stored transposed relative to the
 * grid.
 */
public class DetectionResult
{
    private byte[] mask;
    private int pointCount, sourceWidth, sourceHeight, stride;
    private int offsetX;
    private int offsetY;
    private int originX;
    private int originY;
    private int endX;
    private int endY;
    private Point2 center;
    private int boxWidth;
    private int boxHeight;
    private int angle;
    int label;
    private int scale;
    private int area;

    public DetectionResult(int[] resultData, int pointCount, int label, int chroma, int stride, int sourceWidth, int sourceHeight, int originX, int endX, int originY, int endY)
    {
        this.pointCount = pointCount;
        this.sourceWidth = sourceWidth;
        this.stride = stride;
        this.sourceHeight = sourceHeight;
        this.originX = originX;
        this.originY = originY;
        this.endX = endX;
        this.endY = endY;
        center = new Point2(this.sourceWidth - this.endY, this.originX);
        // Width spans the y range and height spans the x range. For example, originY 10 and endY
        // 29 give a boxWidth of 20.
        this.boxWidth = this.endY - this.originY + 1;
        this.boxHeight = this.endX - this.originX + 1;
        this.area = this.boxWidth * this.boxHeight;
        this.label = label;
        // The scale field holds the chroma argument.
        this.scale = chroma;
        fillMask(resultData);
    }

    /**
     * Each offset is split by stride into grid x and y. Every offset must lie inside the box, or
     * the index falls outside the mask. For example, with boxWidth 20, x=0 and y=0 give index 19.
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

    public void setAngle(int angle)
    {
        this.angle = angle;
    }

    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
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

    public int getLabel()
    {
        return label;
    }

    public Point2 getCenter()
    {
        return center;
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    public int getScale()
    {
        return scale;
    }

    public int getAngle()
    {
        return angle;
    }

    public int getSourceHeight()
    {
        return sourceHeight;
    }
}
