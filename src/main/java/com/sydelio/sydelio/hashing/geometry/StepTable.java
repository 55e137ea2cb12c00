package com.sydelio.sydelio.hashing.geometry;

public class StepTable {

    private int orientation;
    private int[][] offsets;
    private final double stepLength;

    /**
     * Конструктор таблицы движения. Создает список смещений вдоль линии выбранного угла.
     */
    public StepTable(double theta, int step) {
        // Builds step unit moves that trace a ray at theta; row 0 holds the x and row 1 the y of
        // each move. The quadrant is theta in units of π/4, modulo 4, so 0.3π gives 1 and 1.1π
        // gives 0.
        offsets = new int[2][step];
        
        // Определяем, в каком секторе (по PI/4) находится угол, чтобы выбрать правильную стратегию
        int quadrant = (int) ((theta / Math.PI * 4)) % 4;

        // Получаем два кандидата на следующий шаг (Right+ и Right-)
        Point2[] next = buildDirections(quadrant);
        
        // Для нулевого сектора направление разворачивается на PI.
        if (quadrant == 0) theta = theta + Math.PI;
        
        Point2 O = new Point2(0, 0); // Центр сэмплинга
        Point2 c_delta = new Point2(0, 0); // Текущая дельта (позиция относительно центра)
        Point2 l_delta = new Point2(c_delta); // Предыдущая дельта

        int i = 0;
        while (i < step) {
            // Кандидат 1 (например, Right)
            Point2 cnddt_r = new Point2(c_delta.x + next[0].x, c_delta.y + next[0].y);
            // Кандидат 2 (например, Right+)
            Point2 cnddt_rp = new Point2(c_delta.x + next[1].x, c_delta.y + next[1].y);
            
            // Считаем, насколько сильно каждый кандидат отклоняется от заданного луча theta
            double a_r = Geometry.angleBetween(cnddt_r, O);
            double a_rp = Geometry.angleBetween(cnddt_rp, O);
            
            // Each step takes whichever of the two candidate moves keeps the path's angle closer
            // to theta.
            double dt_r = Math.abs(Geometry.normalizeAngle(a_r, theta));
            double dt_rp = Math.abs(Geometry.normalizeAngle(a_rp, theta));
            
            // Выбираем кандидата, который ближе к лучу
            Point2 step_s = (dt_r < dt_rp) ? (cnddt_r) : (cnddt_rp);
            // Записываем выбранный шаг в массив
            offsets[0][i] = (step_s.x - l_delta.x);
            // l_delta always equals c_delta, so each stored offset is exactly the chosen move from
            // buildDirections.
            offsets[1][i] = (step_s.y - l_delta.y);
            
            l_delta = step_s;
            c_delta = step_s;
            i++;
        }
        
        // Средняя длина одного шага
        this.stepLength = Geometry.distance(c_delta, O) / step;
    }

    /**
     * Возвращает два варианта шага для данного квадранта и определяет ориентацию.
     */
    private Point2[] buildDirections(int orientation) {
        Point2[] next = new Point2[2];
        switch (orientation) {
            case 0: next[0] = new Point2(1, 0); next[1] = new Point2(1, -1); break;
            case 1: next[0] = new Point2(0, 1); next[1] = new Point2(-1, 1); break;
            case 2: next[0] = new Point2(0, 1); next[1] = new Point2(1, 1); break;
            case 3: next[0] = new Point2(1, 0); next[1] = new Point2(1, 1); break;
            default: break;
        }
        // Ориентация: 0 для квадрантов 0 и 3, иначе 1
        this.orientation = (orientation == 0 || orientation == 3) ? 0 : 1;
        return next;
    }

    public int[][] getOffsets() {
        return offsets;
    }

    /**
     * 0 means every move advances x by one (quadrants 0 and 3); 1 means every move advances y by
     * one.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Lies between 1 for straight moves and √2 for diagonal ones; 4 diagonal moves give √32 / 4 =
     * √2.
     */
    public double getStepLength() {
        return stepLength;
    }
}
