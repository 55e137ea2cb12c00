package com.sydelio.sydelio.hashing;

import android.os.SystemClock;

import com.sydelio.sydelio.hashing.geometry.StepTable;

/**
 * Strengthens long runs of set pixels along stepped lines at up to three orientations,
 * incrementing pixels in place.
 */
public class StripeFiller {

	// Scan the step pattern down from each column of the top edge and increment
	// every run of set pixels longer than the threshold.
	private static void fillVertical(byte[] pixels, int width, int height, int lineWidth, StepTable step) {

		int xIndex;

		int n, e, x, y, len, offset;

		int[][] s = step.getOffsets();
		n = s[0].length;
		// Example: lineWidth 3 and step length 1 give (int) 7.77 = 7, so only runs of 8 or more
		// samples are incremented.
		int threshold = (int) (lineWidth * 2.59 * (step.getStepLength()));

		for (xIndex = 0; xIndex < width; xIndex++) {
			x = xIndex;

			e = y = len = offset = 0;
			boolean counting = false;
			int si = 0;
			int scan;

			boolean endOfLine = false;

			while (y != height) {
				scan = y * width + x;
				if (pixels[scan] > 0) {
					if (!counting) {
						si = scan;
						counting = true;
						// Saving the step phase lets the replay below follow exactly the same path
						// as the scan.
						offset = e;
					}
					len += 1;
				} else {
					if (counting) {
						if (len > threshold) {
							while (si != scan) {
								pixels[si] += 1;
								si += s[0][offset] + s[1][offset] * width;
								offset += 1;
								offset = offset % n;
							}
						}
						len = 0;
						counting = false;
					}
				}

				x += s[0][e];
				y += s[1][e];
				e += 1;
				e = e % n;

				endOfLine = y == height;

				// wrap around at the left and right edges
				if (x < 0 || x == width) {
					x = (x + width) % width;
					endOfLine = true;
				}
				if (endOfLine) {
					if (counting) {
						if (len > threshold) {
							while (si != scan) {
								pixels[si] += 1;
								si += s[0][offset] + s[1][offset] * width;
								offset += 1;
								offset = offset % n;
							}
							// The pixel at scan is set and ends the run.
							pixels[si] += 1;
						}
						len = 0;
						counting = false;
					}
				}
			}
		}
	}

	// Scan the step pattern right from each row of the left edge and increment
	// every run of set pixels longer than the threshold.
	private static void fillHorizontal(byte[] pixels, int width, int height, int lineWidth, StepTable step) {

		int[][] s = step.getOffsets();
		int n = s[0].length;
		int threshold = (int) (lineWidth * 2.59 * (step.getStepLength()));
		int yIndex;
		int scan, offset;

		for (yIndex = 0; yIndex < height; yIndex++) {
			int x = 0;
			int y = yIndex;
			int e = 0;
			int len = 0;
			offset = 0;
			boolean endOfLine = false;
			int kMark = 0;
			boolean counting = false;
			while (x != width) {
				scan = x + y * width;
				if (pixels[scan] > 0) {
					if (!counting) {
						kMark = x + y * width;
						counting = true;
						offset = e;
					}
					len += 1;
				} else {
					if (counting) {
						if (len > threshold) {
							while (kMark != scan) {
								pixels[kMark] += 1;
								kMark += s[0][offset] + s[1][offset] * width;
								offset += 1;
								offset = offset % n;
							}
						}
						len = 0;
						counting = false;
					}
				}

				x += s[0][e];
				y += s[1][e];
				e += 1;
				e = e % n;

				endOfLine = x == width;

				// wrap around at the top and bottom edges
				if (y < 0 || y == height) {
					y = (y + height) % height;
					endOfLine = true;
				}
				if (endOfLine) {
					if (counting) {
						if (len > threshold) {
							while (kMark != scan) {
								pixels[kMark] += 1;
								kMark += s[0][offset] + s[1][offset] * width;
								offset += 1;
								offset = offset % n;
							}
							// The pixel at scan is set and ends the run.
							pixels[kMark] += 1;
						}
						len = 0;
						counting = false;
					}
				}
			}
		}
	}

	// Adds stripes to the image along each of the first three orientations
	// in r.
	public static byte[] applyStripes(byte[] pixels, int w, int h, int lineWidth, double r[]) {

		int n;
		SystemClock.uptimeMillis();
		// determine the interval length for discretizing the step pattern. use
		// the longest dimension of the width or height of the region of
		// interest.
		if (w > h) n = w / 8;
		else n = h / 8;

		// for each orientation, build the step pattern and apply it to the
		// region of interest.
		for (int k = 0; k < 3; k++) {
			double theta = r[k];
			// For non-negative theta this maps it into [0, π), e.g. 4.0 becomes about 0.858, since
			// a line's direction repeats every π.
			StepTable step = new StepTable(theta - (int) (theta / Math.PI) * Math.PI, n);
			if (step.getOrientation() == 0) fillHorizontal(pixels, w, h, lineWidth, step);
			else fillVertical(pixels, w, h, lineWidth, step);
		}
		// This is the same array that was passed in, now modified.
		return pixels;
	}

}
