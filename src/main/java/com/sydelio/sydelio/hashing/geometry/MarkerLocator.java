package com.sydelio.sydelio.hashing.geometry;

/**
 * Class for locating markers in an input image
 */
public class MarkerLocator
{

    private final byte[] pixels;
    private final int width;
    private final int height;
    private final int radius;
    private final int diameter;
    /**
     * Truncated distance from the window centre for each offset, indexed dy * diameter + dx.
     */
    private final int[] distances;

    /**
     * Constructor for the MarkerLocator class
     *
     * @param pixels Labelled pixel data from the input image
     * @param width  Width of the input image
     * @param height Height of the input image
     * @param radius Search radius to use
     */
    public MarkerLocator(byte[] pixels, int width, int height, int radius)
    {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.radius = radius;
        // For example, radius 3 gives diameter 7 and 49 entries.
        diameter = 2 * radius + 1;
        distances = new int[diameter * diameter];
        precomputeDistances();
    }

    /*
     * Precompute all the distances from within the search radius to the midpoint of the search area
     */
    private void precomputeDistances()
    {
        int dt;
        for (int dx = 0; dx < diameter; dx++)
        {
            for (int dy = 0; dy < diameter; dy++)
            {
                dt = dx - radius;
                int deltaX = dt * dt;
                dt = dy - radius;
                // The cast truncates. Offset (2, 2) gives sqrt(8) = 2.83, stored as 2.
                distances[dy * diameter + dx] = ((int) Math.sqrt(deltaX + dt * dt));
            }
        }
    }

    /**
     * Locate the next marker
     *
     * @param search The current search point, updated in place
     * @return 1 if marker pixels were found and the point was moved to their weighted centre
     * 0 if the point was moved to the nearest set pixel or already lay on a set pixel
     * -1 if no set pixel lies within the search radius
     */
    public int locate(Point2 search)
    {
        boolean noMarker = true;

        // A start point on any non-zero pixel counts as already on a marker, so the nearest-pixel
        // fallback is skipped.
        if (search.x >= 0 && search.x < width && search.y >= 0 && search.y < height &&
                pixels[search.x + search.y * width] != 0)
        {
            noMarker = false;
        }

        int xa = search.x - radius;
        int ya = search.y - radius;
        int dx = 0;
        int dy = 0;
        int stopcol = diameter;
        int maxrow = diameter;

        // Clips the window to the image. dx and dy skip the matching columns and rows of the
        // distance table so both indexes stay aligned. For example, x = 1 with radius 3 gives xa =
        // -2, stopcol 5 and dx 2.
        if (xa < 0)
        {
            stopcol += xa;
            dx = -xa;
            xa = 0;
        }
        if (ya < 0)
        {
            maxrow += ya;
            dy = -ya;
            ya = 0;
        }
        if (ya + maxrow > height)
        {
            maxrow = height - ya;
        }
        if (xa + stopcol > width)
        {
            stopcol = width - xa;
        }

        int r = xa + ya * width;
        int d = dx + dy * diameter;
        // Starts above every accepted distance, since only distances below radius are scanned.
        int dad = radius * 2;
        int ysum = 0, xsum = 0;
        int xsum1 = 0, ysum1 = 0, n1 = 0;
        int xsum2 = 0, ysum2 = 0, n2 = 0;
        int bestx = 0, besty = 0;
        boolean fill = false;

        for (int y = 0; y < maxrow; y++)
        {
            int i = r + width * y;
            int di = d + diameter * y;
            for (int x = 0; x < stopcol; x++)
            {
                int dist = distances[di++];
                // Keeps a disc rather than the full square.
                if (dist < radius)
                {
                    int pixel = pixels[i];
                    if (pixel != 0)
                    {
                        if (pixel == 3)
                        {
                            xsum1 += i % width;
                            ysum1 += i / width;
                            n1++;
                            noMarker = false;
                        }
                        else if (pixel == 4)
                        {
                            xsum2 += i % width;
                            ysum2 += i / width;
                            n2++;
                            noMarker = false;
                        }
                        else if (noMarker)
                        {
                            if (dist < dad)
                            {
                                bestx = i % width;
                                besty = i / width;
                                dad = dist;
                            }
                        }
                    }
                }
                i++;
            }
        }

        if (n1 > 0 || n2 > 0)
        {
            // Label-4 pixels weigh double. For example, a label-3 pixel at x = 10 and a label-4
            // pixel at x = 13 give (26 + 10) / 3 = 12. The division truncates.
            xsum = (2 * xsum2 + xsum1) / (2 * n2 + n1);
            fill = true;
            ysum = (2 * ysum2 + ysum1) / (2 * n2 + n1);
        }
        else
        {
            // The point stays where it is.
            if (!noMarker)
            {
                return 0;
            }
            if (dad < radius)
            {
                xsum = bestx;
                ysum = besty;
            }
            else
            {
                return -1;
            }
        }

        search.x = xsum;
        search.y = ysum;
        return fill ? 1 : 0;
    }
}
