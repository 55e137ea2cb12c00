/*
 * Static helpers for packed colors: a straight-line distance over the red, green and blue channels
 * that ignores alpha, and a per-channel integer mean of a list that is returned as an opaque
 * color.
 */
package com.sydelio.sydelio.imaging;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorUtils
{
    public static double colorDistance(int color1, int color2)
    {
        int r = Color.red(color1) - Color.red(color2);
        int g = Color.green(color1) - Color.green(color2);
        int b = Color.blue(color1) - Color.blue(color2);

        // Ranges from 0 for equal RGB values up to sqrt(3 * 255 * 255), about 441.7, for black
        // against white.
        return Math.sqrt(r * r + g * g + b * b);
    }

    public static int averageColor(ArrayList<Integer> colors)
    {
        int length = colors.size();
        // An empty list returns 0 (transparent), which no average can be, as averages are opaque.
        if (length == 0)
            return 0;
        int sumRed = 0, sumGreen = 0, sumBlue = 0;
        for (int c : colors)
        {
            sumRed += Color.red(c);
            sumGreen += Color.green(c);
            sumBlue += Color.blue(c);
        }
        // Integer division truncates each mean; for example, reds 10 and 13 average to 11.
        int avgRed = sumRed / length;
        int avgGreen = sumGreen / length;
        int avgBlue = sumBlue / length;
        return Color.rgb(avgRed, avgGreen, avgBlue);
    }
}
