/*
 * Static angle and distance helpers for integer points, with angles measured toward smaller y.
 */
package com.sydelio.sydelio.hashing.geometry;

/**
 * Class holding a collection of useful geometric functions
 */
public class Geometry
{
    /**
     * Shifts by 2π at most once, so a = 6 with reference = 0.5 gives 5.5 - 2π ≈ -0.78.
     */
    public static double normalizeAngle(double a, double reference)
    {
        double normalized = a - reference;
        if (normalized > Math.PI)
        {
            normalized -= 2 * Math.PI;
        }
        if (normalized < -Math.PI)
        {
            normalized += 2 * Math.PI;
        }
        return normalized;
    }

    public static double distance(Point2 A, Point2 B)
    {
        int dx = A.x - B.x;
        int dy = A.y - B.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * When the inputs are π or more apart, the bisector is turned by π onto the shorter arc: 0.2
     * and 6.0 give 3.1 + π ≈ 6.24.
     */
    public static double averageAngle(double a, double b)
    {
        double result = (a + b) / 2;
        if (!(Math.abs(a - b) < Math.PI))
        {
            result += Math.PI;
            if (result > 2 * Math.PI)
            {
                result -= 2 * Math.PI;
            }
        }
        return result;
    }

    /**
     * The result lies in [0, 2π); b at (0, -5) seen from a at (0, 0) gives π/2.
     */
    public static double angleBetween(Point2 a, Point2 b)
    {
        double angle = Math.atan2(a.y - b.y, b.x - a.x);
        if (angle < 0)
        {
            angle += 2 * Math.PI;
        }
        return angle;
    }
}
