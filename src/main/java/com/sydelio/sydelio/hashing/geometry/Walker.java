/*
 * Point that moves by a repeating pattern of unit steps that approximates a straight line at a
 * given angle. plan must run before advance, which otherwise has no directions. Each advance
 * applies the next planned step and wraps back to the first after length steps.
 */
package com.sydelio.sydelio.hashing.geometry;

public class Walker extends Point2
{
    private Point2[] directions;
    private double stepLength;
    private int step;
    private int length;

    public Walker(Point2 start)
    {
        super(start);
    }

    public void advance()
    {
        x += directions[step].x;
        y += directions[step].y;
        step = (step + 1) % length;
    }

    // Plans a sequence of unit steps that follows the given angle as closely as possible
    public void plan(double angle, int length)
    {
        directions = new Point2[length];
        this.length = length;
        Point2 primaryDirection = null, secondaryDirection = null;
        // The quadrant comes from the angle: 0 to π/2 pairs right with up (y - 1), and the later
        // quadrants go on counter-clockwise. Angles of 2π or more, or below -π/2, reach default
        // and leave no steps filled in.
        switch((int) (angle / (Math.PI / 2)))
        {
            case 0:
                primaryDirection = new Point2(1, 0);
                secondaryDirection = new Point2(0, -1);
                break;
            case 1:
                primaryDirection = new Point2(-1, 0);
                secondaryDirection = new Point2(0, -1);
                break;
            case 2:
                primaryDirection = new Point2(-1, 0);
                secondaryDirection = new Point2(0, 1);
                break;
            case 3:
                primaryDirection = new Point2(1, 0);
                secondaryDirection = new Point2(0, 1);
                break;
            default:
                return;
        }
        Point2 startPoint = new Point2(0, 0);
        Point2 endPoint = new Point2(0, 0);
        for (int i = 0; i < length; i++)
        {
            Point2 candidatePrimary = new Point2(endPoint.x + primaryDirection.x, endPoint.y + primaryDirection.y);
            Point2 candidateSecondary = new Point2(endPoint.x + secondaryDirection.x, endPoint.y + secondaryDirection.y);

            // Greedy choice: take whichever step leaves the endpoint nearer the angle as seen from
            // the start, and give ties to the secondary direction. For π/4 the first two steps are
            // up, then right.
            if (Math.abs(Geometry.normalizeAngle(Geometry.angleBetween(startPoint, candidatePrimary), angle)) < Math
                    .abs(Geometry.normalizeAngle(Geometry.angleBetween(startPoint, candidateSecondary), angle)))
            {
                directions[i] = primaryDirection;
                endPoint = candidatePrimary;
            }
            else
            {
                directions[i] = secondaryDirection;
                endPoint = candidateSecondary;
            }
        }
        // Average straight progress per step: angle 0 gives all right steps and 1.0, while zigzag
        // plans give less.
        stepLength = Geometry.distance(endPoint, startPoint) / length;
        step = 0;
    }
}
