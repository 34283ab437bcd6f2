// Stand-in for GraphView's DataPoint (a graph-drawing library no registry here serves): one x/y point.
package com.jjoe64.graphview.series;

public class DataPoint {
    private final double x, y;

    public DataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
