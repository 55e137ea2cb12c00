/*
 * Turns a set of lattice cells into a compact string that does not depend on position or rotation,
 * and turns the string back into cells. Each cell links point (x, y) to a neighbour chosen by its
 * type: 0 to (x+1, y), 1 to (x, y+1), 2 to (x-1, y+1). encode walks these links breadth-first and
 * writes one six-bit flag value per visited point, and decode replays the same walk from (0, 0).
 * canonicalize keeps the smallest encoding over six rotations along with its rotation count,
 * toPoints undoes that rotation, and equality uses the string alone.
 */
package com.sydelio.sydelio.hashing;

import com.sydelio.sydelio.hashing.geometry.Base64Util;
import com.sydelio.sydelio.hashing.geometry.Cell;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ShapeHash
{
    private String hash;
    /**
     * Number of rotate calls applied to the input to produce hash, from 0 to 5.
     */
    private int rotation;

    public ShapeHash(ShapeHash shapeHash)
    {
        hash = shapeHash.getHash();
        rotation = shapeHash.getRotation();
    }

    public ShapeHash(String hash, int rotation)
    {
        this.hash = hash;
        this.rotation = rotation;
    }

    public ShapeHash(Set<Cell> cells)
    {
        canonicalize(cells);
    }

    /**
     * Only the order of links from the start point is stored, so shifting the shape keeps the same
     * string. Cells not linked to the start are left out, and an empty set gives "A".
     */
    public static String encode(Set<Cell> shape)
    {
        Set<Cell> cells = new HashSet<>(shape);
        // One byte is written per dequeued point, which is one plus the number of reached cells,
        // so more than 255 reached cells make put throw BufferOverflowException.
        ByteBuffer hash = ByteBuffer.allocate(256);
        ArrayList<Cell> queue = new ArrayList<>();
        Cell top = new Cell(0, Integer.MIN_VALUE, 0);
        // The walk starts at the type-0 cell with the greatest y, taking the smallest x on a tie,
        // or at such a cell of any type when the shape has no type-0 cell.
        // This fixes the start regardless of set iteration order.
        boolean anyType0 = false;
        for (Cell c : cells)
        {
            anyType0 |= c.type == 0;
        }
        for (Cell c : cells)
        {
            if (c.type != 0 && anyType0)
            {
                continue;
            }

            if (c.y > top.y)
            {
                top = new Cell(c);
            }
            else if (c.y == top.y)
            {
                if (c.x < top.x)
                {
                    top = new Cell(c);
                }
            }
        }
        queue.add(top);
        // Each byte flags which of the six edges around the current cell are present
        while (queue.size() > 0)
        {
            // A point is queued once for each link reaching it, so repeat visits find nothing left
            // and write 0; decode expects those zeros in the same places.
            Cell cell = queue.remove(0);
            byte sextet = 0;
            // The check order and queue order must match decode, which pairs each byte with the
            // next queued point; bits 8, 16 and 32 are links stored on the neighbouring point.
            if (cells.remove(new Cell(cell.x, cell.y, 0)))
            {
                sextet++;
                queue.add(new Cell(cell.x + 1, cell.y, 0));
            }
            if (cells.remove(new Cell(cell.x, cell.y, 1)))
            {
                sextet += 2;
                queue.add(new Cell(cell.x, cell.y + 1, 0));
            }
            if (cells.remove(new Cell(cell.x, cell.y, 2)))
            {
                sextet += 4;
                queue.add(new Cell(cell.x - 1, cell.y + 1, 0));
            }
            if (cells.remove(new Cell(cell.x - 1, cell.y, 0)))
            {
                sextet += 8;
                queue.add(new Cell(cell.x - 1, cell.y, 0));
            }
            if (cells.remove(new Cell(cell.x, cell.y - 1, 1)))
            {
                sextet += 16;
                queue.add(new Cell(cell.x, cell.y - 1, 0));
            }
            if (cells.remove(new Cell(cell.x + 1, cell.y - 1, 2)))
            {
                sextet += 32;
                queue.add(new Cell(cell.x + 1, cell.y - 1, 0));
            }
            hash.put(sextet);
        }
        return Base64Util.toBase64String(hash.array(), hash.position());
    }

    /**
     * Dequeues one point per character. Points still queued at the end mean the string stopped
     * early and raise InvalidHashException, while extra characters make remove(0) throw
     * IndexOutOfBoundsException.
     */
    private Set<Cell> decode(String hash) throws InvalidHashException
    {
        Set<Cell> shape = new HashSet<>();
        byte[] sextets = Base64Util.toSextets(hash);
        ArrayList<Cell> queue = new ArrayList<>();
        queue.add(new Cell(0, 0, 0));
        for (int i = 0; i < sextets.length; i++)
        {
            Cell cell = queue.remove(0);
            byte sextet = sextets[i];
            if ((sextet & 1) == 1)
            {
                shape.add(new Cell(cell.x, cell.y, 0));
                queue.add(new Cell(cell.x + 1, cell.y, 0));
            }
            if ((sextet & 2) == 2)
            {
                shape.add(new Cell(cell.x, cell.y, 1));
                queue.add(new Cell(cell.x, cell.y + 1, 0));
            }
            if ((sextet & 4) == 4)
            {
                shape.add(new Cell(cell.x, cell.y, 2));
                queue.add(new Cell(cell.x - 1, cell.y + 1, 0));
            }
            if ((sextet & 8) == 8)
            {
                shape.add(new Cell(cell.x - 1, cell.y, 0));
                queue.add(new Cell(cell.x - 1, cell.y, 0));
            }
            if ((sextet & 16) == 16)
            {
                shape.add(new Cell(cell.x, cell.y - 1, 1));
                queue.add(new Cell(cell.x, cell.y - 1, 0));
            }
            if ((sextet & 32) == 32)
            {
                shape.add(new Cell(cell.x + 1, cell.y - 1, 2));
                queue.add(new Cell(cell.x + 1, cell.y - 1, 0));
            }
        }
        if (queue.size() > 0)
        {
            throw new InvalidHashException("Invalid hash!");
        }
        return shape;
    }

    // Keeps the smallest hash over all six rotations
    private void canonicalize(Set<Cell> shape)
    {
        Set<Cell> cells = new HashSet<>(shape);
        hash = encode(cells);
        rotation = 0;
        // Each pass rotates the previous result once more, so i is the total turn count; the
        // strict comparison keeps the lowest i when strings tie.
        for (int i = 1; i < 6; i++)
        {
            cells = rotate(cells);
            String rotatedHash = encode(cells);
            if (hash.compareTo(rotatedHash) > 0)
            {
                hash = rotatedHash;
                rotation = i;
            }
        }
    }

    /**
     * Maps point (x, y) to (-y, x + y), a sixth of a turn, and cycles types 0, 1, 2. A type-2 link
     * becomes type 0 shifted one step left, e.g. (2, 0, 2) becomes (-1, 2, 0). Six calls return
     * the input.
     */
    private Set<Cell> rotate(Set<Cell> shape)
    {
        Set<Cell> rotated = new HashSet<>();
        int type, x, y;
        for (Cell c : shape)
        {
            x = -c.y;
            y = c.x + c.y;
            if (c.type == 2)
            {
                type = 0;
                x--;
            }
            else
            {
                type = c.type + 1;
            }
            rotated.add(new Cell(x, y, type));
        }
        return rotated;
    }

    public int lengthModulo(int modulus)
    {
        return hash.length() % modulus;
    }

    public Set<Cell> toPoints() throws InvalidHashException
    {
        Set<Cell> cell = decode(hash);
        // Together with the rotation turns already applied this makes a multiple of six, which
        // restores the input's orientation but not its position.
        int rotations = (6 - rotation) % 6;
        for (int i = 0; i < rotations; i++)
        {
            cell = rotate(cell);
        }
        return cell;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public int getRotation()
    {
        return rotation;
    }

    public String getHash()
    {
        return hash;
    }

    /**
     * Rotation is ignored, so one shape in any orientation compares equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ShapeHash))
        {
            return false;
        }
        ShapeHash shapeHash = (ShapeHash) obj;
        return hash.equals(shapeHash.getHash());
    }

    @Override
    public int hashCode()
    {
        return hash.hashCode();
    }
}
