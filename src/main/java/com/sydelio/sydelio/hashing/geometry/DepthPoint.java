/*
 * Point with an extra integer depth, which stays zero until setDepth is called.
 */
package com.sydelio.sydelio.hashing.geometry;

public class DepthPoint extends Point2
{
    private int depth;

    public DepthPoint(int x, int y)
    {
        super(x, y);
    }

    public DepthPoint(Point2 position)
    {
        super(position);
    }

    /**
     * Works like Point2.offset: y is subtracted, so angles turn toward smaller y, and the casts
     * truncate toward zero.
     */
    public static DepthPoint polarOffset(Point2 centre, double distance, double theta)
    {
        return new DepthPoint(centre.x + (int) (distance * Math.cos(theta)), centre.y - (int) (distance *
                Math.sin(theta)));
    }

    public int getDepth()
    {
        return depth;
    }

    public void setDepth(int positionDepth)
    {
        this.depth = positionDepth;
    }
}
