/*
 * Checked exception that ShapeHash decoding throws for a malformed string.
 */
package com.sydelio.sydelio.hashing.geometry;

public class InvalidHashException extends Exception
{
    public InvalidHashException(String message)
    {
        super(message);
    }
}
