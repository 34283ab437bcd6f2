/*
 * Sets up a calibration GraphView with intensity percent on X and power in watts on Y, then adds
 * line series in cycling colors. initGraph fixes both axes; each later addSeries resets the Y
 * maximum from its data.
 */
package dk.torvino.configapp;

import android.content.Context;
import android.graphics.Color;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

public class GraphHelper {

	private static final int GRAPH_THICKNESS = 10;
    private static final int DEFAULT_MAX_Y = 100;
    private static final int DEFAULT_MIN_XY = 0;
    private static final int LABEL_V_WIDTH = 60;
	private static final int LABEL_H_HEIGHT = 60;

	private static int[] graphColors = {Color.YELLOW, Color.WHITE, Color.BLUE, Color.RED, Color.GREEN, Color.BLACK };
	
	public static void initGraph(Context ctx, GraphView graph, int maxX) {
		graph.setTitle(ctx.getString(R.string.calibration_graph));
        graph.getGridLabelRenderer().setHorizontalAxisTitle(ctx.getString(R.string.Intensity) + " %");
        graph.getGridLabelRenderer().setVerticalAxisTitle(ctx.getString(R.string.calibration_power) + " W");
        graph.getGridLabelRenderer().setLabelVerticalWidth(LABEL_V_WIDTH);
        graph.getGridLabelRenderer().setLabelHorizontalHeight(LABEL_H_HEIGHT);
        
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(DEFAULT_MIN_XY);
        // Ten percent headroom past the largest X: maxX 100 shows up to 110.
        graph.getViewport().setMaxX(maxX * 1.1f);
        
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(DEFAULT_MIN_XY);
        // Placeholder only: the first addSeries replaces it because the graph has no series yet.
        graph.getViewport().setMaxY(DEFAULT_MAX_Y);
	}
	
	public static void addSeries(GraphView graph, DataPoint[] dataPoints) {
		LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dataPoints);
		series.setThickness(GRAPH_THICKNESS);
		// Colors cycle by series count over six entries, so the seventh series is yellow again.
		series.setColor(graphColors[graph.getSeries().size() % graphColors.length]);
		series.setDrawDataPoints(true);
		// The first series sets the Y maximum from its points with 20 percent headroom, for
		// example a peak of 50 gives 60; later series only raise it, so earlier ones stay in view.
		double maxY = getMaxY(dataPoints) * 1.2f;
		graph.getViewport().setMaxY(graph.getSeries().isEmpty() ? maxY : Math.max(maxY, graph.getViewport().getMaxY(false)));
		graph.addSeries(series);
	}
	
	/**
	 * Starts at 0, so empty input or all-negative Y values give 0.
	 */
	public static double getMaxY(DataPoint[] dataPoints) {
		double maxY = 0;
		for (DataPoint dataPoint : dataPoints) {
			if (dataPoint.getY() > maxY) {
				maxY = dataPoint.getY();
			}
		}
		return maxY;
	}
}
