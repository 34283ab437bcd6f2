/*
 * Draws short tick marks with text labels along one edge of the view, placed by the x or y range
 * of an IDGraphView and coloured with its paint colour. The marks come from one of three modes: an
 * explicit array of values, the range split into a count of equal steps, or a start value and a
 * fixed step. Each label comes from either a Formatter or a String.format pattern, and setting one
 * clears the other. Nothing is drawn until update hands in a graph; IDGraphView calls update on
 * bars registered with addDelegate whenever one of its setters changes a value.
 */
package velrolor.views.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IDGraphBars extends View {
	public interface Formatter {
		public String format(float value);
	}

	IDGraphView graphView;
	/**
	 * Orientation values: HORIZONTAL reads the graph's x range and marks the top edge, VERTICAL
	 * reads its y range and marks the right edge.
	 */
	final int HORIZONTAL = 1;
	final int VERTICAL = 2;
	/**
	 * mode starts at 0, which matches none of these, so draw returns without marks until one of
	 * the setMode methods is called.
	 */
	final int MODE_VALUES = 1;
	final int MODE_COUNT = 2;
	final int MODE_DIFFERENCE = 3;
	String format;
	Formatter formatter;
	int mode;
	float[] values;
	int count;
	float startValue;
	float difference;
	int orientation = HORIZONTAL;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IDGraphBars(Context context) {
		super(context);
	}

	public IDGraphBars(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IDGraphBars(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A mark is drawn at each entry; the array is kept by reference.
	 */
	public void setModeValues(float[] values) {
		mode = MODE_VALUES;
		this.values = values;
	}

	/**
	 * count is the number of equal steps across the range, e.g. 4 on 0..100 gives marks at 0, 25,
	 * 50, 75 and 100.
	 */
	public void setModeCount(int count) {
		mode = MODE_COUNT;
		this.count = count;
	}

	/**
	 * The start is moved forward in whole steps during draw, and the moved value is stored back
	 * into startValue.
	 */
	public void setModeDifference(float start, float difference) {
		mode = MODE_DIFFERENCE;
		startValue = start;
		this.difference = difference;
	}

	/**
	 * drawMark uses a non-null formatter first and otherwise passes this pattern to String.format
	 * with the value as its single argument.
	 */
	public void setFormat(String format) {
		formatter = null;
		this.format = format;
		invalidate();
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		this.format = null;
		invalidate();
	}

	/**
	 * Values other than HORIZONTAL and VERTICAL make draw skip all marks.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void update(IDGraphView graph) {
		graphView = graph;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Until update hands it a graph there is no range to mark.
		if (graphView == null)
			return;
		float min;
		float max;
		if (orientation == HORIZONTAL)
			min = graphView.getMinX();
		else min = graphView.getMinY();
		if (orientation == HORIZONTAL)
			max = graphView.getMaxX();
		else max = graphView.getMaxY();
		paint.setColor(graphView.getPaintColor());
		// Labels are 12 scaled pixels, so they follow the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);

		// Both orientations share one body; drawMark chooses the axis.
		switch (orientation) {
		case VERTICAL:
		case HORIZONTAL: {
			switch (mode) {
			case MODE_VALUES:
				for (float value : values)
					drawMark(canvas, value, min, max);
				break;
			case MODE_COUNT:
				// Count mode fills start and step from the current range and falls through to the
				// difference case.
				startValue = min;
				difference = (max - min) / count;
			case MODE_DIFFERENCE:
				// move the start forward in whole steps so it is not below the visible range
				if (startValue < min) {
					// The cast truncates, so the start stops on the last step not past min: start
					// 3, min 10, step 5 gives c = 1 and a start of 8.
					int c = (int) ((min - startValue) / difference);
					startValue += c * difference;
				}
				// The loop includes max itself, and the step accumulates in float.
				for (float c = startValue; c <= max; c += difference) {
					drawMark(canvas, c, min, max);
				}
				break;
			default:
				return;
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Draws a short mark at the value and its label beside it, placed by min..max: along the top
	 * edge for HORIZONTAL, along the right edge with y pointing up, as in the graph, for VERTICAL.
	 */
	private void drawMark(Canvas canvas, float value, float min, float max) {
		String label = formatter != null ? formatter.format(value) : String.format(format, value);
		// The tick is half the text size long.
		float mark = paint.getTextSize() / 2;
		if (orientation == HORIZONTAL) {
			// Linear map of min..max onto 0..width, e.g. value 25 on 0..100 in a 400 px view lands
			// at x = 100.
			float x = (value - min) / (max - min) * getWidth();
			canvas.drawLine(x, 0, x, mark, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits one text height below the tick's end, so the label hangs under it.
			canvas.drawText(label, x, mark + paint.getTextSize(), paint);
		} else {
			// Inverted so larger values are higher: value 75 on 0..100 in a 200 px view gives y =
			// 50.
			float y = (max - value) / (max - min) * getHeight();
			canvas.drawLine(getWidth() - mark, y, getWidth(), y, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			// Right-aligned text ends one tick length left of the tick, and the baseline drops a
			// third of the text size to sit roughly centred on it.
			canvas.drawText(label, getWidth() - 2 * mark, y + paint.getTextSize() / 3, paint);
		}
	}
}
