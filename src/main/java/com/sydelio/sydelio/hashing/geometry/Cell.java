package com.sydelio.sydelio.hashing.geometry;

/**
 * A unit edge of the triangular lattice: its start corner (x, y) and its type, one of the three
 * lattice directions (0, 1, 2). Equal by x, y and type, so it can live in hash sets.
 */
public class Cell
{
    public int x;
    public int y;
    public int type;
    public double distance;

    public Cell(int x, int y, int type)
    {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public Cell(Cell other)
    {
        this(other.x, other.y, other.type);
        distance = other.distance;
    }

    public Cell(Size size)
    {
        this(size.width, size.height, 0);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Cell && x == ((Cell) o).x && y == ((Cell) o).y && type == ((Cell) o).type;
    }

    @Override
    public int hashCode()
    {
        return (x * 31 + y) * 3 + type;
    }
}
