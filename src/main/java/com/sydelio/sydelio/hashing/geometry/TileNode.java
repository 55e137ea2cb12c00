/*
 * Holds one tile: three corner points, an optional point path, and rank, depth, rotation and
 * weight values set by callers. The natural ordering is ascending by depth, so sorting tiles puts
 * the smallest depth first; corners start as three null entries and path stays null until set.
 */
package com.sydelio.sydelio.hashing.geometry;

public class TileNode implements Comparable {

    private int rank;
    private int depth;
    private double rotation;
    private double weight;
    private Point2[] corners;
    private Point2[] path;

    public TileNode() {
        corners = new Point2[3];
    }

    public int getRank() {
        return rank;
    }

    public int compareDepth(TileNode other) {
        // Plain subtraction of depths: depth 2 against 5 gives -3, so this tile sorts first.
        return depth - other.getDepth();
    }

    public void setRotation(double r) {
        rotation = r;
    }

    public void setRank(int n) {
        rank = n;
    }

    public void setCorners(com.sydelio.sydelio.hashing.geometry.Point2[] c) {
        // Builds new Point2 objects from c's first three entries rather than keeping c's
        // references, whereas setPath stores the array it is given; c needs at least three
        // entries.
        corners[0] = new com.sydelio.sydelio.hashing.geometry.Point2(c[0]);
        corners[1] = new com.sydelio.sydelio.hashing.geometry.Point2(c[1]);
        corners[2] = new com.sydelio.sydelio.hashing.geometry.Point2(c[2]);
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double w) {
        weight = w;
    }

    public void setDepth(int d) {
        depth = d;

    }

    public void setPath(Point2[] path) {
        this.path = path;
    }

    public Point2[] getCorners() {
        return corners;
    }

    @Override
    public int compareTo(Object o) {
        return compareDepth((TileNode) o);
    }

    public int getDepth() {
        return depth;
    }

    public double getRotation() {
        return rotation;
    }

    public com.sydelio.sydelio.hashing.geometry.Point2 getFirstCorner() {
        return corners[0];
    }

    public com.sydelio.sydelio.hashing.geometry.Point2 getSecondCorner() {
        return corners[1];
    }

    public com.sydelio.sydelio.hashing.geometry.Point2 getThirdCorner() {
        return corners[2];
    }

    public Point2[] getPath() {
        return path;
    }
}
