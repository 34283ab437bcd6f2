// Stand-in for GraphView's GraphView (a graph-drawing library no registry here serves): draws the
// title, the axes with their min/max labels and titles, and each series as lines over the viewport.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no grid and labels each axis only at its ends (max y, min y, max x). The library draws a
 * grid with evenly spaced labels, and here the viewport ranges are always used as set, never
 * worked out from the data.
 */
public class GraphView extends View {
    private final List<LineGraphSeries<?>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer labels = new GridLabelRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return labels;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public List<LineGraphSeries<?>> getSeries() {
        return series;
    }

    public void addSeries(LineGraphSeries<?> s) {
        series.add(s);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = 12 * getResources().getDisplayMetrics().scaledDensity;
        float left = labels.labelVerticalWidth + text, top = 2 * text;
        float right = getWidth() - text, bottom = getHeight() - labels.labelHorizontalHeight - text;
        paint.setTextSize(text);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(label(viewport.maxY), left - 4, top + text, paint);
        canvas.drawText(label(viewport.minY), left - 4, bottom, paint);
        canvas.drawText(label(viewport.maxX), right, bottom + text + 4, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        if (title != null)
            canvas.drawText(title, getWidth() / 2f, text * 1.2f, paint);
        if (labels.horizontalAxisTitle != null)
            canvas.drawText(labels.horizontalAxisTitle, (left + right) / 2, getHeight() - text / 2, paint);
        if (labels.verticalAxisTitle != null) {
            canvas.save();
            canvas.rotate(-90, text, (top + bottom) / 2);
            canvas.drawText(labels.verticalAxisTitle, text, (top + bottom) / 2, paint);
            canvas.restore();
        }
        double sx = (right - left) / (viewport.maxX - viewport.minX), sy = (bottom - top) / (viewport.maxY - viewport.minY);
        for (LineGraphSeries<?> s : series) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.thickness);
            float px = 0, py = 0;
            for (int i = 0; i < s.points.length; i++) {
                DataPoint p = s.points[i];
                float x = (float) (left + (p.getX() - viewport.minX) * sx), y = (float) (bottom - (p.getY() - viewport.minY) * sy);
                if (i > 0)
                    canvas.drawLine(px, py, x, y, paint);
                // The dot radius is the line thickness. The library sizes dots by
                // setDataPointsRadius instead.
                if (s.drawDataPoints)
                    canvas.drawCircle(x, y, s.thickness, paint);
                px = x;
                py = y;
            }
        }
    }

    private static String label(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
