/*
 * Holder for three ints, which Node uses as its weights.
 */
package com.sydelio.sydelio.hashing.geometry;

public class IntTriple
{
    private int[] values;

    public IntTriple()
    {
        values = new int[3];
    }

    public IntTriple(int a, int b, int c)
    {
        values = new int[3];
        values[0] = a;
        values[1] = b;
        values[2] = c;
    }

    public IntTriple(IntTriple other)
    {
        values = new int[3];
        values[0] = other.valueAt(0);
        values[1] = other.valueAt(1);
        values[2] = other.valueAt(2);
    }

    /**
     * The index is taken modulo 3, so 4 reads slot 1; a negative index gives a negative remainder
     * and throws ArrayIndexOutOfBoundsException.
     */
    public int valueAt(int index)
    {
        return values[index % 3];
    }

    public void setValue(int index, int newValue)
    {
        values[index % 3] = newValue;
    }

    @Override
    public String toString()
    {
        return values[0] + ", " + values[1] + ", " + values[2];
    }
}
