/*
 * Tree node holding a position with depth, a size, a weight triple, a parent link and a sweep
 * object. relax needs both the parent and the weights set: it compares the real distance to the
 * parent with the weight chosen by index % 3 and rescales the other two. The copy constructor
 * shares weight triples between nodes, so relaxing one node changes the weights every sharer sees.
 */
package com.sydelio.sydelio.hashing.geometry;

import com.sydelio.sydelio.hashing.RadialSweep;

/**
 * A node with a position, size and weights, linked to a parent node
 */
public class Node
{
    private int index;
    private boolean visited;
    private boolean closed;
    private int level;

    private DepthPoint position;
    private Size size;
    private IntTriple weights;
    private Node parent;
    private RadialSweep sweep;

    public Node()
    {
        visited = false;
        closed = false;
        level = 0;
        position = new DepthPoint(0, 0);
        size = new Size(0, 0);
    }

    /**
     * The weights object is shared with other, not copied. Index, parent and sweep are not taken
     * over.
     */
    public Node(Node other)
    {
        visited = false;
        closed = false;
        level = 0;
        position = new DepthPoint(other.getPosition());
        size = new Size(other.getSize());
        weights = other.getWeights();
    }

    public Node(Point2 position)
    {
        visited = false;
        closed = false;
        level = 0;
        this.position = new DepthPoint(position);
        size = new Size(0, 0);
    }

    /**
     * Keeps the given objects rather than copies; weights stay null until setWeights is called.
     */
    public Node(Size size, DepthPoint position)
    {
        level = 0;
        visited = false;
        closed = false;
        this.size = size;
        this.position = position;
    }

    public DepthPoint getPosition()
    {
        return position;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setParent(Node parent)
    {
        this.parent = parent;
    }

    /**
     * Copies the coordinates into the existing point, so its depth is kept and any holder of the
     * object from getPosition sees the change.
     */
    public void setPosition(Point2 position)
    {
        this.position.x = position.x;
        this.position.y = position.y;
    }

    public void setSize(Size size)
    {
        this.size = size;
    }

    public void setWeights(IntTriple weights)
    {
        this.weights = weights;
    }

    public void setSweep(RadialSweep sweep)
    {
        this.sweep = sweep;
    }

    public Size getSize()
    {
        return size;
    }

    public void setPositionDepth(int positionDepth)
    {
        position.setDepth(positionDepth);
    }

    public DepthPoint getParentPosition()
    {
        return parent.getPosition();
    }

    public IntTriple getWeights()
    {
        return weights;
    }

    // Clamps the distance to the parent to 75%..125% of the current weight and rescales the other weights
    public void relax()
    {
        // Example: a weight of 100 with the parent 140 away gives a ratio of 1.4, clamped to 125;
        // the scale is then (125 + 100) / 200 = 1.125, so a weight of 80 becomes 90.
        int usize = weights.valueAt(index % 3);
        int newsize = (int) Geometry.distance(parent.getPosition(), position);
        // newsize is an int, but the division is done in double, so the ratio keeps its fraction.
        double p = (double) newsize / usize;
        if (p > 1.25)
        {
            newsize = (int) (1.25 * usize);
        }
        else if (p < 0.75)
        {
            newsize = (int) (0.75 * usize);
        }
        weights.setValue(index % 3, newsize);
        p = ((double) newsize + usize) / (2 * (double) usize);
        weights.setValue((index + 1) % 3, (int) (p * weights.valueAt((index + 1) % 3)));
        weights.setValue((index + 2) % 3, (int) (p * weights.valueAt((index + 2) % 3)));
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Requires a parent; true when the parent's depth is exactly 4.
     */
    public boolean hasFullParent()
    {
        return parent.getPositionDepth() == 4;
    }

    public int getPositionDepth()
    {
        return position.getDepth();
    }

    public RadialSweep getSweep()
    {
        return sweep;
    }

    /**
     * Compares sizes only, ignoring position, weights and parent.
     */
    @Override
    public boolean equals(Object o)
    {
        return o != null && o instanceof Node ? size.equals(((Node) o).getSize()) : false;
    }
}
