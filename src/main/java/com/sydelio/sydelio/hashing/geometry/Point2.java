/*
 * Mutable integer point in image coordinates, with offset, clamping and in-place addition.
 */
package com.sydelio.sydelio.hashing.geometry;

public class Point2
{
    public int x;
    public int y;

    public Point2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Point2(Point2 point)
    {
        x = point.x;
        y = point.y;
    }

    /**
     * Example: centre (10, 10), distance 5 and angle π/2 give (10, 5), because the cosine part
     * truncates to 0 and y decreases.
     */
    public static Point2 offset(Point2 centre, double distance, double theta)
    {
        return new Point2(centre.x + (int) (distance * Math.cos(theta)), centre.y - (int) (distance *
                Math.sin(theta)));
    }

    /**
     * Limits x to 0..width-1 and y to 0..height-1; with width 0, x ends at -1 because the upper
     * check runs last.
     */
    public void clamp(int width, int height)
    {
        if (x < 0)
        {
            x = 0;
        }
        if (x > width - 1)
        {
            x = width - 1;
        }
        if (y < 0)
        {
            y = 0;
        }
        if (y > height - 1)
        {
            y = height - 1;
        }
    }

    public void add(Point2 offset)
    {
        x += offset.x;
        y += offset.y;
    }

    @Override
    public String toString()
    {
        return "{ " + x + ", " + y + "}";
    }
}
