/*
 * Mutable width and height pair compared by value, used by Node equality.
 */
package com.sydelio.sydelio.hashing.geometry;

public class Size
{
    public int width;
    public int height;

    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public Size(Size other)
    {
        this.width = other.width;
        this.height = other.height;
    }

    /**
     * Two sizes are equal when both width and height match; null or any other type gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        return o != null && o instanceof Size ? (width == ((Size) o).width && height == ((Size) o).height) : false;
    }

    @Override
    public String toString()
    {
        return "{ " + width + ", " + height + "}";
    }
}
