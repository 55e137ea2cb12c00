package com.sydelio.sydelio.hashing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.sydelio.sydelio.debug.DebugFigure;
import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.hashing.geometry.Geometry;
import com.sydelio.sydelio.hashing.geometry.Point2;
import com.sydelio.sydelio.hashing.geometry.PolarPoint;
import com.sydelio.sydelio.hashing.geometry.TileNode;
import com.sydelio.sydelio.hashing.geometry.Walker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Scans a pixel buffer for enclosed empty regions, fits a triangle to each region's contour, and
 * keeps the accepted fits as TileNode candidates. Results are valid only when found is true.
 */
public class TriangleFinder {

	int								averageWeight;
	int								averageSize;
	double							rotation;
	private double[]				angles;
	Point2[]						vertices;
	private byte[]					pixels;
	private int						width, height;
	private int[]					stack;
	ArrayList<Integer>				edgePixels;
	private ArrayList<TileNode>		triangles;
	private int						regionSize;
	private int						minRegionSize;
	private static byte				EMPTY		= 0;
	private static byte				BLACK		= 1;
	private static byte				VISITED		= 7;
	boolean							found;

	Point2							origin, startCorner, centroid, bottomLeft, topRight;

	private long					startTime;
	private long					timeBudget;

	/**
	 * Work happens in the constructor. The caller's array is copied because flood fills overwrite
	 * pixels with VISITED.
	 */
	public TriangleFinder(byte[] startingPixels, int imageWidth, int imageHeight) {
		// effectively no time limit while debug figures are being captured
		if (DebugImageStore.enabled)
			timeBudget = 1000000000L;
		else
			timeBudget = 800;
		startTime = SystemClock.uptimeMillis();
		pixels = Arrays.copyOf(startingPixels, startingPixels.length);
		width = imageWidth;
		height = imageHeight;
		// Starting at the pixel count means the first region can never fail the twice-the-smallest
		// size check in tryFitTriangle.
		minRegionSize = pixels.length;
		triangles = new ArrayList<TileNode>();
		// Pixels are marked VISITED when pushed, so each is pushed at most once and one slot per
		// pixel is enough.
		stack = new int[imageWidth * imageHeight];
		// Any pixel reached by an earlier fill is already VISITED, so each region is filled once.
		// Regions touching the border return -1 and are not fitted.
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != EMPTY)
				continue;
			if (floodFill(i) != 0)
				continue;
			tryFitTriangle();
			// On timeout the constructor returns early: found stays false, and neither summarize
			// nor the debug image runs.
			if (SystemClock.uptimeMillis() - startTime > timeBudget)
				return;
		}
		found = triangles.size() > 0;
		if (found)
			summarize();
		if (DebugImageStore.enabled)
			renderDebugImage();
	}

	// Finds every contiguous unknown pixel and marks it a distinct color while
	// identifying all the boundary pixels. Returns -1 if the region touches the
	// image border.
	private int floodFill(int start) {
		edgePixels = new ArrayList<Integer>();
		Point2 centroidSums = new Point2(0, 0);

		origin = new Point2(0, 0);
		startCorner = new Point2(0, 0);
		bottomLeft = new Point2(0, height - 1);
		topRight = new Point2(width - 1, 0);

		boolean edged, bounded;
		int bottomStack, cursor;
		int s, x, y;

		// Marking on push rather than on pop keeps duplicates out of stack.
		pixels[start] = VISITED;
		stack[0] = start;
		cursor = 0;
		bottomStack = 1;
		bounded = false;

		// stack is read from the front (cursor) and appended at the back, so the fill is
		// breadth-first.
		while (cursor < bottomStack) {
			edged = false;

			s = stack[cursor++];
			x = s % width;
			y = s / width;

			centroidSums.x += x;
			centroidSums.y += y;

			// check the four neighbours
			if (x < width - 1) {
				if (pixels[s + 1] == EMPTY) {
					stack[bottomStack++] = s + 1;
					pixels[s + 1] = VISITED;
				} else if (pixels[s + 1] != VISITED)
					edged = true;
			} else bounded = true;

			if (x > 0) {
				if (pixels[s - 1] == EMPTY) {
					stack[bottomStack++] = s - 1;
					pixels[s - 1] = VISITED;
				} else if (pixels[s - 1] != VISITED)
					edged = true;
			} else bounded = true;

			if (y < height - 1) {
				if (pixels[s + width] == EMPTY) {
					stack[bottomStack++] = s + width;
					pixels[s + width] = VISITED;
				} else if (pixels[s + width] != VISITED)
					edged = true;
			} else bounded = true;

			if (y > 0) {
				if (pixels[s - width] == EMPTY) {
					stack[bottomStack++] = s - width;
					pixels[s - width] = VISITED;
				} else if (pixels[s - width] != VISITED)
					edged = true;
			} else bounded = true;

			if (edged) edgePixels.add(s);
		}

		// Every region pixel was pushed exactly once, so bottomStack is the region's pixel count.
		regionSize = bottomStack;

		centroid = new Point2(centroidSums.x / regionSize, centroidSums.y / regionSize);
		return bounded ? -1 : 0;
	}

	// Averages the triangles whose region is less than twice the smallest one
	// and takes the geometry of the median one.
	private void summarize() {
		// Depth is the region size, and tryFitTriangle rejects regions under 24, so leastDepth is
		// positive. The first tile always counts, so count is at least 1.
		Collections.sort(triangles);
		int sumWeight = 0;
		int sumRank = 0;
		int count = 0;
		int leastDepth = triangles.get(0).getDepth();
		for (int i = 0; i < triangles.size(); i++) {
			TileNode tile = triangles.get(i);
			if (tile.getDepth() >= leastDepth * 2) break;
			// The names cross over: averageSize gets the mean weight (mean side length), and
			// averageWeight gets the mean rank.
			sumWeight += tile.getWeight();
			sumRank += tile.getRank();
			count += 1;
		}
		if (count > 0) {
			averageSize = sumWeight / count;
			averageWeight = sumRank / count;
		}
		// Middle tile of the averaged group, e.g. with count 5, index 2.
		TileNode best = triangles.get(count / 2);
		this.vertices = new Point2[3];
		vertices[0] = best.getFirstCorner();
		vertices[1] = best.getSecondCorner();
		vertices[2] = best.getThirdCorner();

		angles = new double[3];
		angles[0] = Geometry.angleBetween(vertices[0], vertices[1]);
		angles[1] = Geometry.angleBetween(vertices[1], vertices[2]);
		angles[2] = Geometry.angleBetween(vertices[2], vertices[0]);

		this.rotation = best.getRotation();
	}

	private void renderDebugImage() {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int p;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				p = pixels[y * width + x];
				if (p == BLACK) bm.setPixel(x, y, Color.rgb(0, 0, 0));
				else if (p == EMPTY) bm.setPixel(x, y, Color.rgb(255, 255, 255));
				else bm.setPixel(x, y, Color.rgb(255, 50, 50));
			}

		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		for (TileNode t : triangles) {
			paint.setColor(Color.CYAN);
			Point2[] corners = t.getCorners();
			for (int i = 0; i < 3; i++)
				canvas.drawCircle(corners[i].x, corners[i].y, 4, paint);
			paint.setColor(Color.YELLOW);
			Point2[] path = t.getPath();
			for (int i = 0; i < 24; i++)
				canvas.drawCircle(path[i].x, path[i].y, 2, paint);
		}

		DebugFigure fig = new DebugFigure("SeedTriangle", "Triangle Found = " + Boolean.toString(found), bm);
		DebugImageStore.getInstance().saveFigure(fig);
	}

	// Examine the points composing the contour of this region and try to find
	// three peaks roughly a third of a turn apart around the centroid.
	private boolean tryFitTriangle() {
		// Fewer than 24 pixels cannot fill the 24 angular sectors.
		if (regionSize < 24) return false;
		// minRegionSize shrinks only when a fit is accepted, so later regions more than twice the
		// smallest accepted one are skipped.
		if (regionSize > minRegionSize * 2) return false;
		double angle, distance, err;
		// protractor holds the max distance (i.e. radius) in each of 24 sectors
		// from 0 to 2pi, radials holds the angle of that farthest point
		// polar holds the distance and angle of the three best points
		// cartesian holds the three points in cartesian form
		double protractor[] = new double[24];
		double radials[] = new double[24];
		double best, goodDistance, bestAngle;
		int maxIndex, sectorIndex;
		PolarPoint[] polar = new PolarPoint[3];
		double slope[] = new double[3];
		double theta[] = new double[3];
		Double m[] = new Double[3]; // slope

		// convert edge points to polar coordinates around the centroid.
		// keep the location and value of the point with the greatest distance
		// in index 0 of polar.
		goodDistance = 0;
		bestAngle = 0;
		maxIndex = 0;
		best = 0;
		for (int s : edgePixels) {
			Point2 p = new Point2(s % width, s / width);
			distance = Geometry.distance(centroid, p);
			angle = Geometry.angleBetween(centroid, p);
			// Sectors are 2π/24 = 15° wide; an angle of π/2 falls in sector 6.
			int i = (int) (angle / (2 * Math.PI / 24));
			if (distance > protractor[i]) {
				protractor[i] = distance;
				radials[i] = angle;
			}
			if (distance > best) {
				best = distance;
				maxIndex = i;
				goodDistance = distance;
				bestAngle = angle;
			}
		}
		polar[0] = new PolarPoint(goodDistance, bestAngle);

		// find the points on the contour with the greatest distance (i.e.
		// radius) in the two sectors of a third of the circle that follow,
		// starting a sixth of the way around from the best point (in index 0)
		int start = (maxIndex + 4) % 24;
		int half1 = (start + 8) % 24;
		int half2 = (half1 + 8) % 24;
		best = 0;
		sectorIndex = 0;
		int i = 0;
		for (i = start; i != half1; i = (i + 1) % 24) {
			if (protractor[i] > best) {
				best = protractor[i];
				sectorIndex = i;
			}
		}
		polar[1] = new PolarPoint(protractor[sectorIndex], radials[sectorIndex]);

		best = 0;
		for (i = half1; i != half2; i = (i + 1) % 24) {
			if (protractor[i] > best) {
				best = protractor[i];
				sectorIndex = i;
			}
		}
		polar[2] = new PolarPoint(protractor[sectorIndex], radials[sectorIndex]);

		// Convert the 3 polar points to cartesian and
		// figure out the pairwise angles between the three points.
		Point2[] cartesian = new Point2[3];
		for (i = 0; i < 3; i++) {
			// y is subtracted because image rows grow downward.
			cartesian[i] = new Point2(centroid.x + (int) (polar[i].radius * Math.cos(polar[i].angle)),
					centroid.y - (int) (polar[i].radius * Math.sin(polar[i].angle)));
		}
		slope[0] = Geometry.angleBetween(cartesian[1], cartesian[0]);
		slope[1] = Geometry.angleBetween(cartesian[2], cartesian[1]);
		slope[2] = Geometry.angleBetween(cartesian[0], cartesian[2]);
		theta[0] = Geometry.normalizeAngle(bestAngle, slope[0]);
		theta[1] = Geometry.normalizeAngle(polar[1].angle, slope[1]);
		theta[2] = Geometry.normalizeAngle(polar[2].angle, slope[2]);

		// fit a triangle to connect the dots
		// save the slope of each line, m.
		for (i = 0; i < 3; i++) {
			// Slope of side i, from corner i to corner i+1, with y negated to match the
			// upward-positive convention. Null marks a vertical side.
			if (cartesian[(i + 1) % 3].x - cartesian[i].x != 0) m[i] = new Double(
					((double) cartesian[i].y - cartesian[(i + 1) % 3].y)
							/ (cartesian[(i + 1) % 3].x - cartesian[i].x));
			else m[i] = null;
		}
		// check the contour radius in every sector against the side of the
		// triangle facing it.

		boolean bounded = true;
		// The contour may deviate from the fitted side by a quarter of the peak radius, e.g. 10 px
		// when the peak is 40.
		double tolerance = goodDistance / 4;
		Point2[] path = new Point2[24];
		for (int p = 0; p < 24; p++) {

			// Intersect the ray from the centroid at this sector's angle with
			// the triangle side covering the sector. The contour must lie within
			// a quarter of the peak radius of that side.

			int index = (p + maxIndex) % 24;
			// Sectors are taken in order from the peak, so side 0 covers the first 8, side 1 the
			// next 8, and side 2 the last 8.
			int sect = p / 8;

			if (m[sect] != null) distance = (centroid.y - cartesian[sect].y - m[sect]
					* (cartesian[sect].x - centroid.x))
					/ (Math.sin(radials[index]) - m[sect] * Math.cos(radials[index]));
			else distance = (cartesian[sect].x - centroid.x) / Math.cos(radials[index]);

			path[index] = Point2.offset(centroid, distance, radials[index]);

			err = Math.abs(distance - protractor[index]);
			if (err > tolerance) {
				bounded = false;
			}
		}

		if (!bounded) return false;
		TileNode candidate = new TileNode();
		candidate.setCorners(cartesian);
		candidate.setDepth(regionSize);
		candidate.setPath(path);

		double sumSpan = 0.0 + Geometry.distance(cartesian[0], cartesian[1])
				+ Geometry.distance(cartesian[1], cartesian[2]) + Geometry.distance(cartesian[0], cartesian[2]);
		// set the tile size
		averageSize = (int) (sumSpan / 3);
		candidate.setWeight(sumSpan / 3);

		// calculate the tile rank: the mean thickness of the dark border met
		// when walking from the region away from each vertex
		double sumErr = 0;
		int count = 0;
		for (int idx = 0; idx < 3; idx++) {
			Walker walker = new Walker(centroid);
			double heading = polar[idx].angle - Math.PI;
			if (heading < 0) heading += 2 * Math.PI;
			walker.plan(heading, 8);
			// Walk out of the filled region first, so beginWalk lies on its boundary.
			while (pixels[walker.x + walker.y * width] == VISITED)
				walker.advance();
			Point2 beginWalk = new Point2(walker.x, walker.y);
			int empties = 0;
			Point2 endWalk = null;
			while (walker.x >= 0 && walker.y >= 0 && walker.x < width && walker.y < height
					&& empties < averageSize / 8) {
				if (pixels[walker.x + walker.y * width] != BLACK) {
					// endWalk is the first non-black pixel of the current run, so short gaps
					// inside the dark border are measured through.
					if (empties == 0) endWalk = new Point2(walker);
					empties++;
				} else empties = 0;
				walker.advance();
			}
			// A walk that never meets a non-black pixel adds nothing to the rank.
			if (endWalk == null) continue;
			sumErr += Geometry.distance(beginWalk, endWalk);
			count++;
		}
		double err1, err2;
		// If all three walks were skipped, 0.0/0 is NaN and the int cast gives rank 0.
		candidate.setRank((int) (sumErr / count));

		// calculate the tile rotation: the mean deviation of the vertex angles,
		// shifted by pi/6, from the lower or upper bound of the pi/3 sector
		// holding the farthest point, whichever is smaller.
		double shifted = bestAngle + Math.PI / 6;
		// Example: bestAngle π/4 shifts to 5π/12, which falls in π/3 sector 1, bounded by π/3 and
		// 2π/3.
		int roundedRadial = (int) ((shifted > 2 * Math.PI ? shifted - 2 * Math.PI : shifted) / (Math.PI / 3));
		err1 = 0;
		err2 = 0;
		for (i = 0; i < 3; i++) {
			theta[i] = polar[i].angle + Math.PI / 6;
			if (theta[i] > 2 * Math.PI) theta[i] -= 2 * Math.PI;
			err1 += Geometry.normalizeAngle(roundedRadial * (Math.PI / 3), theta[i]);
			err2 += Geometry.normalizeAngle((roundedRadial + 1) * (Math.PI / 3), theta[i]);
		}
		err1 /= 3;
		err2 /= 3;
		// The bound with the smaller mean deviation wins, and that deviation keeps its sign.
		if (Math.abs(err1) < Math.abs(err2)) rotation = err1;
		else rotation = err2;
		candidate.setRotation(rotation);
		if (regionSize < minRegionSize) minRegionSize = regionSize;
		triangles.add(candidate);
		return true;
	}

	public int getAverageSize() {
		return averageSize;
	}

	public int getAverageWeight() {
		return averageWeight;
	}

	public double[] getAngles() {
		return angles;
	}

	public Point2[] getVertices() {
		return vertices;
	}

}
