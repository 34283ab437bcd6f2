/*
 * Draws a Path given in graph coordinates, scaled so minX..maxX fills the width and minY..maxY
 * fills the height, with y pointing up. The range and paint come from XML attributes or setters.
 * Each setter that changes a value redraws and calls update on every registered IDGraphBars, so
 * axis marks follow the graph. An optional DrawDelegate draws on the canvas before and after the
 * path.
 */
package velrolor.views.graph;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import dk.velrolor.R;

import java.util.ArrayList;

public class IDGraphView extends View {

	public interface DrawDelegate {
		void beforeDraw(Canvas c);

		void afterDraw(Canvas c);
	}

	DrawDelegate delegate;
	/**
	 * realPath holds graph coordinates; drawPath is its pixel copy, rebuilt on every draw.
	 */
	Path realPath = new Path();
	Path drawPath = new Path();
	Paint drawPaint = new Paint();
	float minX = 0;
	float maxX = 1;
	float minY = 0;
	float maxY = 1;
	/**
	 * Rebuilt in each onDraw; getGraphPoint uses the one from the last draw, or identity before
	 * the first.
	 */
	Matrix scaleMatrix = new Matrix();
	ArrayList<IDGraphBars> graphDelegates = new ArrayList<>();

	/**
	 * Reads no attributes, keeping the range 0..1.
	 */
	public IDGraphView(Context context) {
		super(context);
	}

	public IDGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (isInEditMode()) {
			// Preview diagonal uses the field defaults 0 and 1, since the attributes are read only
			// below.
			realPath.moveTo(minX, minY);
			realPath.lineTo(maxX, maxY);
		}
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IDGraphView);
		// The attribute is an index into Paint.Style's values, so the default 1 is STROKE.
		drawPaint.setStyle(Style.values()[a.getInt(
				R.styleable.IDGraphView_paintStyle, 1)]);
		// Default width is 3 dp using the system density.
		drawPaint.setStrokeWidth(a.getDimension(
				R.styleable.IDGraphView_paintWidth, 3 * Resources.getSystem()
						.getDisplayMetrics().density));
		drawPaint.setColor(a.getColor(R.styleable.IDGraphView_paintColor,
				Color.DKGRAY));
		minX = a.getFloat(R.styleable.IDGraphView_minX, 0);
		maxX = a.getFloat(R.styleable.IDGraphView_maxX, 1);
		minY = a.getFloat(R.styleable.IDGraphView_minY, 0);
		maxY = a.getFloat(R.styleable.IDGraphView_maxY, 1);
		a.recycle();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public IDGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Style getPaintStyle() {
		return drawPaint.getStyle();
	}

	/**
	 * This and the other setters act only on a real change, so equal values cause no redraw or
	 * delegate update.
	 */
	public void setPaintStyle(Style style) {
		if (style != drawPaint.getStyle()) {
			drawPaint.setStyle(style);
			invalidate();
			updateDelegates();
		}
	}

	public float getPaintWidth() {
		return drawPaint.getStrokeWidth();
	}

	public void setPaintWidth(float width) {
		if (drawPaint.getStrokeWidth() != width) {
			drawPaint.setStrokeWidth(width);
			invalidate();
			updateDelegates();
		}
	}

	public int getPaintColor() {
		return drawPaint.getColor();
	}

	public void setPaintColor(int color) {
		if (drawPaint.getColor() != color) {
			drawPaint.setColor(color);
			invalidate();
			updateDelegates();
		}
	}

	public float getMinX() {
		return minX;
	}

	public void setMinX(float minX) {
		if (minX != this.minX) {
			this.minX = minX;
			invalidate();
			updateDelegates();
		}
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxX(float maxX) {
		if (maxX != this.maxX) {
			this.maxX = maxX;
			invalidate();
			updateDelegates();
		}
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		if (minY != this.minY) {
			this.minY = minY;
			invalidate();
			updateDelegates();
		}
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		if (maxY != this.maxY) {
			this.maxY = maxY;
			invalidate();
			updateDelegates();
		}
	}

	/**
	 * Maps graph coordinates to view pixels, e.g. x 0.5 on 0..1 in a 400 px view becomes 200.
	 */
	public PointF getGraphPoint(PointF fromPoint) {
		float f[] = { fromPoint.x, fromPoint.y };
		scaleMatrix.mapPoints(f);
		return new PointF(f[0], f[1]);
	}

	/**
	 * The path is kept by reference, so later edits to it show only after another invalidate; null
	 * draws nothing.
	 */
	public void setPath(Path path) {
		realPath = path;
		invalidate();
	}

	private void updateDelegates() {
		for (IDGraphBars d : graphDelegates)
			d.update(this);
	}

	/**
	 * Duplicates are ignored. The bars receive this graph only when a setter next changes a value,
	 * unless update is called on them directly.
	 */
	public void addDelegate(IDGraphBars delegate) {
		if (!graphDelegates.contains(delegate))
			graphDelegates.add(delegate);
	}

	public void setDrawDelegate(DrawDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// map graph coordinates to view pixels, with the y axis pointing up
		scaleMatrix.reset();
		// Example: width 400 with x 1..3 gives scaleX 200, and height 300 with y -1..2 gives
		// scaleY 100.
		float scaleX = getWidth() / (maxX - minX);
		float scaleY = getHeight() / (maxY - minY);
		scaleMatrix.preScale(scaleX, -scaleY);
		// Translation is applied after the scale: continuing the example, x' = 200x - 200 and y' =
		// 200 - 100y, so y = 2 maps to the top (0) and y = -1 to the bottom (300).
		scaleMatrix.postTranslate(-minX * scaleX, maxY * scaleY);
		drawPath.reset();
		if (realPath != null)
			drawPath.addPath(realPath, scaleMatrix);
		// beforeDraw paints under the path and afterDraw paints over it.
		if (delegate != null)
			delegate.beforeDraw(canvas);
		canvas.drawPath(drawPath, drawPaint);
		if (delegate != null)
			delegate.afterDraw(canvas);
	}
}
