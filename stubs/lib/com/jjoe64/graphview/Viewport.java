// Stand-in for GraphView's Viewport: the x/y ranges the graph shows (always the ones set).
package com.jjoe64.graphview;

public class Viewport {
    double minX, maxX = 1, minY, maxY = 1;

    public void setXAxisBoundsManual(boolean manual) {
    }

    public void setYAxisBoundsManual(boolean manual) {
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    /**
     * This stub ignores completeRange, whereas GraphView returns the range of all series data when
     * completeRange is true.
     */
    public double getMaxY(boolean completeRange) {
        return maxY;
    }
}
