package com.sydelio.sydelio.hashing.geometry;

/**
 * A point given by its distance from a centre and its angle.
 */
public class PolarPoint
{
    public double radius;
    public double angle;

    public PolarPoint(double radius, double angle)
    {
        this.radius = radius;
        this.angle = angle;
    }
}
