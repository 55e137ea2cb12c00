/*
 * Maps single characters of the standard Base64 alphabet to values 0 to 63 and back, one character
 * per value with no byte packing or padding; ShapeHash stores each six-bit flag value this way.
 */
package com.sydelio.sydelio.hashing.geometry;

/**
 * Helper functions for converting between Base64 characters and six-bit values
 */
public class Base64Util
{
    /**
     * Tests ranges from the top down, so 'a' gives 26 and '0' gives 52; '+' gives 62, and every
     * other character below '0' gives 63.
     */
    public static byte toSextet(char c)
    {
        if (c >= 'a')
        {
            return (byte) (c - 'a' + 26);
        }
        if (c >= 'A')
        {
            return (byte) (c - 'A');
        }
        if (c >= '0')
        {
            return (byte) (c - '0' + 52);
        }
        if (c == '+')
        {
            return (byte) 62;
        }
        return (byte) 63;
    }

    public static char toChar(byte b)
    {
        if (b < 26)
        {
            return (char) (b + 'A');
        }
        if (b < 52)
        {
            return (char) (b - 26 + 'a');
        }
        if (b < 62)
        {
            return (char) (b - 52 + '0');
        }
        if (b == 62)
        {
            return '+';
        }
        return '/';
    }

    /**
     * Converts only the first length entries.
     */
    public static String toBase64String(byte[] buffer, int length)
    {
        StringBuilder buff = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            buff.append(toChar(buffer[i]));
        }
        return buff.toString();
    }

    public static byte[] toSextets(String s)
    {
        int length = s.length();
        byte[] sextets = new byte[length];
        for (int i = 0; i < length; i++)
        {
            sextets[i] = toSextet(s.charAt(i));
        }
        return sextets;
    }
}
