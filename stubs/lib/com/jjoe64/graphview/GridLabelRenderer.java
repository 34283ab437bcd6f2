// Stand-in for GraphView's GridLabelRenderer: the axis titles and the room kept for axis labels.
package com.jjoe64.graphview;

public class GridLabelRenderer {
    String horizontalAxisTitle, verticalAxisTitle;
    /**
     * Label room defaults to a fixed 60 here, whereas GraphView measures the labels until a size
     * is set.
     */
    int labelVerticalWidth = 60, labelHorizontalHeight = 60;

    public void setHorizontalAxisTitle(String title) {
        horizontalAxisTitle = title;
    }

    public void setVerticalAxisTitle(String title) {
        verticalAxisTitle = title;
    }

    public void setLabelVerticalWidth(int width) {
        labelVerticalWidth = width;
    }

    public void setLabelHorizontalHeight(int height) {
        labelHorizontalHeight = height;
    }
}
