/*
 * Pairs a direction angle with an integer weight; the natural ordering compares angles only, so
 * Collections.sort puts a list of samples in ascending direction order.
 */
package com.sydelio.sydelio.hashing.geometry;

public class AngleSample implements Comparable {

    public int weight;
    public double angle;

    public AngleSample() {
    }

    public AngleSample(double angle, int weight) {
        this.weight = weight;
        this.angle = angle;
    }

    /**
     * Ascending by angle; equal angles give 0.
     */
    public int compareAngle(AngleSample other) {
        return Double.compare(angle, other.angle);
    }

    @Override
    public int compareTo(Object o) {
        return compareAngle((AngleSample) o);
    }
}
