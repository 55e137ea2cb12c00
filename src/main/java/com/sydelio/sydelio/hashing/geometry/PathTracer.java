/*
 * Walks a six-neighbour lattice of cells over an image buffer, starting just outside one vertex of
 * the seed triangle, and builds a ShapeHash from the cells the grid accepts. solve builds the
 * start node and six sector directions, then processes visited in order: each raw node is decoded
 * by a sampler from SamplerSet, classed by how many sectors its sweep found, and relaxed, which
 * registers its sectors in the grid, appends new neighbour nodes to visited and records segments
 * in pairs. Nodes classed as paths wait and are later walked by searchPath, which spreads nodes
 * along a straight run. At the end every gap sample gathered by the samplers must lie near a
 * recorded segment. solve resets grid, visited and pairs, so the getters reflect the latest call
 * only.
 */
package com.sydelio.sydelio.hashing.geometry;

import android.os.SystemClock;
import android.util.Pair;

import com.sydelio.sydelio.hashing.ContourTracer;
import com.sydelio.sydelio.hashing.PointRegistry;
import com.sydelio.sydelio.hashing.RadialSweep;
import com.sydelio.sydelio.hashing.ShapeHash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class PathTracer {
    private static double RIGHT_ANGLE = Math.PI / 2.0;
    private static double ANGLE_TOLERANCE = RIGHT_ANGLE / 3.0d;
    /**
     * Time budget for one solve in uptime milliseconds; past it solve returns -5 unless debug
     * image storage is enabled.
     */
    private static long TIMEOUT_MS = 2000;
    /**
     * Created in the constructor and again by each solve, like grid and visited, so only the
     * segments of the latest call count in isCovered.
     */
    ArrayList pairs;
    /**
     * The six direction samples from createStartState, in sector order: index 0 is the sample
     * nearest angle 0 and the rest ascend; computeAngleBounds reads neighbours in this order
     * circularly.
     */
    private ArrayList angles;
    private com.sydelio.sydelio.hashing.ShapeHash result;
    private int height;
    /**
     * Replaced by a fresh registry at each solve; relaxNode registers every sector of each relaxed
     * node here, and solve reads the accepted cells from it.
     */
    com.sydelio.sydelio.hashing.PointRegistry grid = new PointRegistry();
    private int width;
    /**
     * Every node found in the current solve, in discovery order; solve walks it with a cursor, and
     * relaxNode and visit look nodes up in it through contains and indexOf.
     */
    private ArrayList visited;

    public PathTracer() {
        pairs = new ArrayList();
    }

    // Классификация точки по числу найденных секторов
    private int classifyShape(RadialSweep finder) {
        // Returns 5 for one found sector, 1 when exactly two found sectors are opposite, and
        // otherwise 4 if the sweep is ready or 3 if not.
        double[] sectors = finder.getSectors();
        boolean h = finder.getReady();
        int[] edgeIds = new int[6];
        int ct = 0;
        // Собираем индексы всех найденных секторов
        for (int i = 0; i < 6; i++) {
            if (sectors[i] != -1) {
                edgeIds[ct] = i;
                ct += 1;
            }
        }
        // Indices are collected ascending, so the test edgeIds[0] == (edgeIds[1] + 3) % 6 catches
        // every opposite pair: sectors 1 and 4 give (4 + 3) % 6 = 1. With no found sector edgeIds
        // stays all zero, the test fails and the result is 4 or 3.
        if (ct <= 2) {
            if (ct == 1) return 5; // найден один сектор

            // Два противоположных сектора (индексы отличаются на 3, например 0 и 3) - это путь.
            if (edgeIds[0] == (edgeIds[1] + 3) % 6) return 1; // PATH

            return h ? 4 : 3;
        }

        return h ? 4 : 3;
    }

    //поиск пути
    private int searchPath(byte[] imageBytes, Node current, com.sydelio.sydelio.hashing.geometry.SamplerSet SAMPLERS) {
        // Steps from a path node in its own direction, one weight length at a time along the
        // parent-to-node angle, decoding each probe until one is no longer class 1. It then
        // spreads nodes evenly over the run from the parent to that end and relaxes them,
        // returning 0 or the first nonzero status.
        int direction = current.getIndex();
        double ANGLE = com.sydelio.sydelio.hashing.geometry.Geometry.angleBetween(current.getParentPosition(), current.getPosition());
        Node path = current;
        int SIZE = current.getWeights().valueAt(direction); /* длина шага */
        int z = -1;
        boolean r;
        int steps = 0;
        do {
            path = new Node(path);
            //находим точку
            path.setIndex(direction);
            path.setPosition(com.sydelio.sydelio.hashing.geometry.Point2.offset(path.getPosition(), SIZE, ANGLE));

            //читаем в этой точке
            z = decodeSample(imageBytes, path, SAMPLERS);
            if (z != 0)
                return z;
            //идём дальше, пока точка остаётся на пути
            r = path.getPositionDepth() != 1;
            // The sixth probe returns -5 even if it ended the run, so a run must end within five
            // steps.
            if ((++steps) > 5) {
                return -5;
            }
        } while (!r);

        //это promote
        DepthPoint o = current.getParentPosition();
        DepthPoint e = path.getPosition();
        double length = com.sydelio.sydelio.hashing.geometry.Geometry.distance(e, o);

        // Rounds the run to whole steps and spaces them evenly: length 250 with SIZE 100 gives
        // (int)(2.5 + 0.5) = 3 cells with d ≈ 83.3.
        int cellCount = (int) (length / SIZE + 0.5);
        double d = length / cellCount;
        double runAngle = com.sydelio.sydelio.hashing.geometry.Geometry.angleBetween(o, e);

        // With one cell, current takes over the end probe's decoded data; otherwise it moves to
        // the first point at distance d and gets depth 2, which solve does not decode and visit
        // does not overwrite.
        if (cellCount == 1) {
            // оба collapse в одну точку
            current.setPosition(path.getPosition());
            current.setPositionDepth(path.getPositionDepth());
            current.setSweep(path.getSweep());
        } else {
            /* первая промежуточная точка на отрезке */
            current.setPosition(com.sydelio.sydelio.hashing.geometry.Point2.offset(o, d, runAngle));
            current.setPositionDepth(2);
        }
        // промежуточные точки: дедупликация + relaxation
        ArrayList accepted = new ArrayList();
        // current comes from visited through solve's path queue, so it is relaxed without passing
        // through visit.
        accepted.add(current);
        cellCount -= 1;
        int gap = 2;
        Node c = current;
        // Each further cell lies one shiftCell step beyond the previous one. For 3 cells: current
        // at d, a new depth-2 node at 2d, and the end probe in the third cell, keeping its decoded
        // position and sweep.
        while (cellCount > 0) {
            Size size = shiftCell(c.getSize(), direction);
            if (cellCount == 1) {
                path.setSize(size);
                c = path;
            } else {
                c = new Node(size, DepthPoint.polarOffset(o, gap * d, runAngle));
                c.setPositionDepth(2);
                c.setSweep(current.getSweep());
                c.setWeights(current.getWeights());
            }
            gap += 1;
            cellCount -= 1;
            Node visitedNode = visit(c);
            if (visitedNode != null) {
                accepted.add(visitedNode);
            }
        }
        // Relaxation starts only after every run cell has gone through visit, so relaxNode finds
        // those nodes in visited instead of spawning new ones for their cells.
        Iterator i = accepted.iterator();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            z = relaxNode(n);
            if (z != 0)
                return z;
        }
        return 0;
    }

    // Функция проверки и мержинга точек
    private Node visit(Node pointA) {
        // Returns the node to relax. A new node is appended. A known raw node (depth 0 or 1) takes
        // the new position, depth and sweep. Any other known node yields null.
        Node toRelax;
        if (!visited.contains(pointA)) {
            visited.add(pointA);
            toRelax = pointA;
        } else {
            toRelax = (Node) visited.get(visited.indexOf(pointA));
            // Если найденная точка "сырая" (0 - STANDARD или 1 - PATH),
            // то мы обновляем её данными из новой точки.
            if (toRelax.getPositionDepth() == 0 || toRelax.getPositionDepth() == 1) {
                toRelax.setPosition(pointA.getPosition());
                toRelax.setPositionDepth(pointA.getPositionDepth());
                toRelax.setSweep(pointA.getSweep());
            } else {
                // Если точка уже обработана, мы её не трогаем.
                toRelax = null;
            }
        }
        return toRelax;
    }

    //у выбранного чела спросить про его соседей
    //выбираем look, но не идем
    private Node spawnNeighbor(Node parent, Size nodeSize, int direction, double lookAngle) {
        // Places the child one weight length from the parent's position along the angle the
        // parent's sweep found, clamped into the image; relaxNode appends it to visited, where
        // solve's cursor reaches it later.
        int length = parent.getWeights().valueAt(direction);
        DepthPoint childPos = DepthPoint.polarOffset(parent.getPosition(), length, lookAngle);
        childPos.clamp(width, height);
        Node child = new Node(new Size(nodeSize), childPos);
        child.setParent(parent);
        child.setIndex(direction);
        child.setWeights(new IntTriple(parent.getWeights()));
        return child;
    }

    private Node createStartState(Point2[] vertices, int lineWidth) {
        // Builds six direction samples: each triangle edge and its reverse. Each is weighted by
        // the truncated edge length plus 2 × lineWidth, so an edge of 40.7 with lineWidth 5 gives 50.
        angles = new ArrayList(6);
        for (int j = 0; j < 3; j += 1) {
            double a = com.sydelio.sydelio.hashing.geometry.Geometry.angleBetween(vertices[j], vertices[(j + 1) % 3]);
            int weight = (int) Geometry.distance(vertices[j], vertices[(j + 1) % 3]) + 2 * lineWidth;
            angles.add(new AngleSample(a, weight));
            double a2 = a + Math.PI;
            if (a2 > 2 * Math.PI)
                a2 -= 2 * Math.PI;
            angles.add(new AngleSample(a2, weight));
        }

        // b becomes the index of the sample whose angle, normalized about 0, has the smallest
        // magnitude below π.
        int b = 0;
        {
            double m = Math.PI;
            int i = 0;
            while (i < 6) {
                {
                    double na = com.sydelio.sydelio.hashing.geometry.Geometry.normalizeAngle(((com.sydelio.sydelio.hashing.geometry.AngleSample) angles.get(i)).angle, 0);
                    double angle = Math.abs(na);
                    if (angle < m) {
                        m = angle;
                        b = i;
                    }
                }
                i++;
            }
        }
        // That sample moves to the front and the other five are sorted ascending, so sector 0 is
        // the direction nearest angle 0.
        com.sydelio.sydelio.hashing.geometry.AngleSample closest = (com.sydelio.sydelio.hashing.geometry.AngleSample) angles.remove(b);
        {
            Collections.sort(angles);
        }
        angles.add(0, closest);
        // Samples were added two per edge, so b / 2 is that edge's first vertex: b = 3, the
        // reverse of edge 1, picks vertices[1].
        final com.sydelio.sydelio.hashing.geometry.Point2 startCorner = vertices[b / 2];
        com.sydelio.sydelio.hashing.geometry.Point2 centroid = new com.sydelio.sydelio.hashing.geometry.Point2(0, 0);
        centroid.x += vertices[0].x + vertices[1].x + vertices[2].x;
        centroid.y += vertices[0].y + vertices[1].y + vertices[2].y;
        // Integer division truncates the centroid: x coordinates 10, 20 and 31 give 61 / 3 = 20.
        centroid.x /= 3;
        centroid.y /= 3;

        final int startVertex = b / 2;
        // Стартовая точка: вершина, сдвинутая на lineWidth в направлении от центра
        final Point2 startPoint =
                Point2.offset(startCorner, lineWidth, Geometry.angleBetween(centroid, startCorner));
        final Point2 nextCorner = vertices[(startVertex + 1) % 3];

        // The start node sits in cell (0, 0) with index 0, its parent is a node at the next
        // vertex, and its weights come from sectors 0 to 2.
        Node k = new Node(new Size(0, 0), new DepthPoint(startPoint));
        k.setParent(new Node(nextCorner));
        k.setIndex(0);
        k.setWeights(new IntTriple(((AngleSample) angles.get(0)).weight, ((AngleSample) angles.get(1)).weight,
                ((AngleSample) angles.get(2)).weight));
        return k;
    }

    //СДВИГАЕМ!
    private Size shiftCell(Size nodeIndex, int direction) {
        // Moves a cell one step in a sector direction: 0 (+1, 0), 1 (0, +1), 2 (-1, +1), 3 (-1,
        // 0), 4 (0, -1), 5 (+1, -1). Directions d and d + 3 cancel, matching the opposite-sector
        // test in classifyShape; any other value returns an unchanged copy.
        Size offset = new Size(nodeIndex);
        switch (direction) {
            case 0:
                offset.width++;
                break;
            case 1:
                offset.height++;
                break;
            case 2:
                offset.width--;
                offset.height++;
                break;
            case 3:
                offset.width--;
                break;
            case 4:
                offset.height--;
                break;
            case 5:
                offset.height--;
                offset.width++;
                break;
            default:
                break;
        }
        return offset;
    }

    //проверить, покрывают ли линии все сэмплы
    private boolean isCovered(ArrayList samples, int s) {
        // A sample is covered when some segment in pairs has both ends within 2s of it on each
        // axis, lies no farther than 5/8 of the segment length from its midpoint, and has a
        // perpendicular distance below a quarter of the length. The first uncovered sample gives
        // false; an empty sample list gives true.
        int treshold = 2 * s;
        Iterator i = samples.iterator();
        while (i.hasNext()) {
            com.sydelio.sydelio.hashing.geometry.Point2 sample = (com.sydelio.sydelio.hashing.geometry.Point2) i.next();
            boolean isCovered;
            Iterator ii;
            for (isCovered = false, ii = pairs.iterator(); ii.hasNext(); ) {
                Pair line = (Pair) ii.next();
                com.sydelio.sydelio.hashing.geometry.Point2 A = (com.sydelio.sydelio.hashing.geometry.Point2) line.first;
                if (Math.abs(A.x - sample.x) >= treshold) continue;
                if (Math.abs(A.y - sample.y) >= treshold) continue;
                com.sydelio.sydelio.hashing.geometry.Point2 B = (com.sydelio.sydelio.hashing.geometry.Point2) line.second;
                if (Math.abs(B.x - sample.x) >= treshold) continue;
                if (Math.abs(B.y - sample.y) >= treshold) continue;
                int dy = B.y - A.y;
                int dx = B.x - A.x;
                int len = (int) com.sydelio.sydelio.hashing.geometry.Geometry.distance(B, A);
                // Example with s = 10: segment (0,0)-(16,0) and sample (8,3) pass the 20-pixel
                // box, the midpoint distance 3 is within 10, and hei = |-16·3| / 16 = 3 < 4, so
                // the sample is covered.
                int hei = (int) (Math.abs(dy * sample.x - dx * sample.y + B.x * A.y - A.x * B.y) /
                        Math.sqrt(dy * dy + dx * dx));
                int midx = (A.x + B.x) / 2;
                int midy = (A.y + B.y) / 2;
                com.sydelio.sydelio.hashing.geometry.Point2 mid = new com.sydelio.sydelio.hashing.geometry.Point2(midx, midy);
                int distance = (int) com.sydelio.sydelio.hashing.geometry.Geometry.distance(mid, sample);
                if (distance > (len * 5 / 8)) continue;
                if (hei < len / 4) isCovered = true;
            }
            if (!isCovered) return false;
        }
        return true;
    }

    //главные рёбра
    private int relaxNode(Node k) {
        // Registers all six sectors in the grid; for each found sector the grid answers 2 for, the
        // node is linked to the neighbour cell, spawning and appending a new node or reusing the
        // known one, and the segment between the two positions joins pairs. Returns -4 as soon as
        // the grid answers -1, otherwise 0.
        double[] angles = k.getSweep().getSectors();
        int i = 0;
        int res;
        while (i < 6) {
            // Sectors without an edge (-1) are still passed to the grid; only a -1 reply stops the
            // loop.
            res = grid.addPoint(k.getSize(), i, angles[i]);
            if (res == -1) {
                return -4;
            }
            if ((angles[i] != -1) && (res == 2)) {
                Size neighborIndex = shiftCell(k.getSize(), i);
                //создаем временного соседа, что-бы через него обратиться к истории
                Node temp = new Node(neighborIndex, new DepthPoint(0, 0));
                Node neighbor = null;
                if (!visited.contains(temp)) {
                    neighbor = spawnNeighbor(k, neighborIndex, i, angles[i]);
                    visited.add(neighbor);
                    com.sydelio.sydelio.hashing.geometry.Point2 A = k.getPosition();
                    com.sydelio.sydelio.hashing.geometry.Point2 B = neighbor.getPosition();
                    pairs.add(new Pair(A, B));
                } else {
                    // Получаем существующего соседа
                    neighbor = (Node) visited.get(visited.indexOf(temp));

                    // Усреднение: если сосед "сырой" (depth 1), усредняем его веса с весами текущего узла
                    if (neighbor.getPositionDepth() == 1) {
                        IntTriple myWeights = neighbor.getWeights();
                        IntTriple evWeights = k.getWeights();
                        // Integer averaging truncates: weights 100 and 91 give 95.
                        myWeights.setValue(0, (evWeights.valueAt(0) + myWeights.valueAt(0)) / 2);
                        myWeights.setValue(1, (evWeights.valueAt(1) + myWeights.valueAt(1)) / 2);
                        myWeights.setValue(2, (evWeights.valueAt(2) + myWeights.valueAt(2)) / 2);
                    }

                    com.sydelio.sydelio.hashing.geometry.Point2 A = k.getPosition();
                    com.sydelio.sydelio.hashing.geometry.Point2 B = neighbor.getPosition();
                    pairs.add(new Pair(A, B));
                }
            }
            i++;
        }
        return 0;
    }

    //читаем в точке
    //collapse неопределенные точки
    private int decodeSample(byte[] buffer, Node node, SamplerSet SAMPLERS) {
        // Half the node's weight in its own direction picks the sampler, so weight 80 asks for
        // size 40. A trace that throws InvalidHashException yields -3; on success the node takes
        // the sweep's center, its class from classifyShape and the sweep itself.
        int length = node.getWeights().valueAt(node.getIndex());
        ContourTracer tracer = SAMPLERS.selectSampler(length / 2);
        //try и ДЕКОДИРУеm
        RadialSweep finder;
        try {
            finder = tracer.trace(buffer, width, height, node);
        } catch (InvalidHashException e) {
            return -3;
        }
        Point2 center = finder.getCenter();

        //ставим найденный центр
        node.setPosition(new Point2(center));
        node.setPositionDepth(classifyShape(finder));
        node.setSweep(finder);
        return 0;
    }

    private double[][] computeAngleBounds(Node k) {
        // Row 0 holds the lower and row 1 the upper angle bound for each sector. Each bound lies
        // halfway to the previous or next sorted sample, narrowed by a fixed margin of about 0.039
        // rad; a lower bound above 2π or an upper bound below 0 is wrapped once.
        double[][] bounds = new double[2][6];
        for (int i = 0; i < 6; i++) { //сектора
            // Neighbours wrap around: sector 0 takes sample 5 as previous and sector 5 takes
            // sample 0 as next.
            int previous = (i + 5) % 6;
            int next = (i + 1) % 6;
            double v1 = ((AngleSample) angles.get(previous)).angle;
            double a = ((AngleSample) angles.get(i)).angle;
            double v2 = ((AngleSample) angles.get(next)).angle;
            double lw = com.sydelio.sydelio.hashing.geometry.Geometry.averageAngle(v1, a) + 0.039269908169872414;
            double up = com.sydelio.sydelio.hashing.geometry.Geometry.averageAngle(a, v2) - 0.039269908169872414;
            if (lw > 2 * Math.PI)
                lw -= 2 * Math.PI;
            if (up < 0)
                up += 2 * Math.PI;
            bounds[0][i] = lw;
            bounds[1][i] = up;
        }
        return bounds;
    }

    //главный цикл
    public int solve(byte[] imageBuffer, Point2[] seeds, int width, int height, int lineWidth, int radius) {
        // Returns 0 on success, -3 when tracing fails, -4 on grid rejection, no accepted cells or
        // missing coverage, and -5 on timeout or a path run longer than five steps.
        this.width = width;
        this.height = height;
        long startTime = SystemClock.uptimeMillis();
        boolean r;
        Node k = createStartState(seeds, lineWidth);
        // computeAngleBounds reads the angles list that createStartState has just rebuilt, so
        // these two calls must stay in this order.
        double[][] bounds = computeAngleBounds(k);

        SamplerSet SAMPLERS = new SamplerSet(imageBuffer, this.width, this.height, lineWidth, bounds);
        // The first sampler has size radius / 2; selectSampler adds more on demand.
        SAMPLERS.addSampler(radius / 2);

        //свежие сетки
        grid = new PointRegistry();
        // Results of any earlier call are discarded here; the start node becomes the first entry
        // of visited.
        visited = new ArrayList();
        pairs = new ArrayList();
        ArrayList pathNodes = new ArrayList();

        // cursor indexes the next node of visited to handle; relaxNode and searchPath append while
        // the loops run, so processing ends only when cursor reaches the end and no path node
        // waits.
        int cursor = 0;
        Random rand = new Random();
        visited.add(k);
        while (visited.size() > cursor || pathNodes.size() > 0) {
            // Основная фаза обхода
            while (visited.size() > cursor) {
                // Таймаут (не действует в режиме отладки)
                if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS && !com.sydelio.sydelio.debug.DebugImageStore.enabled) {
                    if (grid != null)
                        grid.countAccepted();
                    return -5;
                }
                Node track = (Node) visited.get(cursor);
                // Only raw nodes (depth 0) are decoded; nodes already decoded, overwritten or
                // placed by a run are skipped.
                if (track.getPositionDepth() != 0) {
                    cursor++;
                    continue;
                }

                int status = decodeSample(imageBuffer, track, SAMPLERS);
                if (status != 0) {
                    // On failure, nodes appended after the failing one are removed before the
                    // status is returned.
                    while (visited.size() > cursor + 1)
                        visited.remove(visited.size() - 1);
                    return status;
                }

                int conf = track.getPositionDepth();
                // Class 4 nodes are relaxed first when their parent data is complete. Class 1
                // nodes wait in pathNodes and skip relaxNode here; all other classes go straight to
                // relaxNode.
                if (conf == 4) {
                    // КРУТО -> relax
                    if (track.hasFullParent())
                        track.relax();
                } else if (conf == 1) {
                    // ПУТЬ -> в очередь на обработку
                    pathNodes.add(track);
                    cursor++;
                    continue;
                }

                status = relaxNode(track);
                if (status != 0)
                    return status;
                cursor++;
            }

            boolean searchSuccess = false;
            while (pathNodes.size() > 0 && searchSuccess == false) {
                // Path nodes are drawn at random, so runs are walked in a different order on each
                // call; a node whose depth changed while queued, for example through visit, is
                // dropped, and after one walked run the drain of visited resumes.
                Node el = (Node) pathNodes.remove(rand.nextInt(pathNodes.size()));
                if (el.getPositionDepth() == 1) {
                    int status = searchPath(imageBuffer, el, SAMPLERS);
                    if (status != 0)
                        return status;
                    searchSuccess = true;
                    break;
                }
            }
        }

        // Coverage is checked against the gap samples that every sampler collected while tracing.
        ArrayList samples = SAMPLERS.collectSamples();
        r = isCovered(samples, radius);
        if (com.sydelio.sydelio.debug.DebugImageStore.enabled) {

        }
        int accepted = grid.countAccepted();
        if (accepted == 0)
            return -4;
        // result is assigned before the coverage verdict, so getResult returns this hash even when
        // solve then returns -4 for missing coverage.
        result = new ShapeHash(grid.getAccepted());
        if (!r)
            return -4;

        return 0;
    }

    public ShapeHash getResult() {
        return result;
    }

    public ArrayList getVisited() {
        return visited;
    }

    public ArrayList getPairs() {
        return pairs;
    }
}
