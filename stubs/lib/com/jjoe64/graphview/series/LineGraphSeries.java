// Stand-in for GraphView's LineGraphSeries: points joined by lines, with colour, thickness and
// optional dots on the points; GraphView draws it.
package com.jjoe64.graphview.series;

import android.graphics.Color;

public class LineGraphSeries<E extends DataPoint> {
    public final E[] points;
    public int color = Color.BLUE;
    public int thickness = 5;
    public boolean drawDataPoints;

    /**
     * This stub doesn't check the order of the points, whereas GraphView throws
     * IllegalArgumentException when x values are not ascending.
     */
    public LineGraphSeries(E[] points) {
        this.points = points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
    }
}
