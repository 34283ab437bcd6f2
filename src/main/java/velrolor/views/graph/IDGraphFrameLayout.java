/*
 * Lays out a graph inside inset strips on its four sides. Up to four side layouts, named by XML
 * attributes, are inflated into children, given padding so their content lines up with the inner
 * area, and stretched over their strip. Every other child gets margins equal to the insets. The
 * side views' params and the inner children's margins are rebuilt from the measured size on each
 * onMeasure. In the layout editor an IDGraphView built from the same attributes is added, so the
 * preview shows a graph.
 */
package velrolor.views.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dk.velrolor.R;

public class IDGraphFrameLayout extends FrameLayout {

	/**
	 * Side indexes into insideViews, also walked in this order by the loops below.
	 */
	public static final int LEFT = 0;
	public static final int BOTTOM = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 3;

	View insideViews[] = new View[4];
	int insetLeft;
	int insetBottom;
	int insetRight;
	int insetTop;
	/**
	 * Extra thickness each side strip gets beyond its inset, reaching that far into the inner
	 * area.
	 */
	int insetPadding;
	/**
	 * Reads no attributes, so all insets are zero and there are no side views.
	 */
	public IDGraphFrameLayout(Context context) {
		super(context);
	}

	public IDGraphFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDGraphFrameLayout);
		// The side layouts are added as children here, before any children declared in XML, so
		// those draw above them.
		insideViews[LEFT] = getLayout(context, a,R.styleable.IDGraphFrameLayout_leftLayout);
		insideViews[BOTTOM] = getLayout(context, a,R.styleable.IDGraphFrameLayout_bottomLayout);
		insideViews[RIGHT] = getLayout(context, a,R.styleable.IDGraphFrameLayout_rightLayout);
		insideViews[TOP] = getLayout(context, a,R.styleable.IDGraphFrameLayout_topLayout);
		// getDimension returns pixels; the cast truncates.
		insetLeft = (int) a.getDimension(R.styleable.IDGraphFrameLayout_leftInset,0);
		insetBottom = (int) a.getDimension(R.styleable.IDGraphFrameLayout_bottomInset,0);
		insetRight = (int) a.getDimension(R.styleable.IDGraphFrameLayout_rightInset,0);
		insetTop = (int) a.getDimension(R.styleable.IDGraphFrameLayout_topInset,0);
		insetPadding = (int) a.getDimension(R.styleable.IDGraphFrameLayout_paddingInset,0);
		a.recycle();
		// Each side view is padded on its inner edge by insetPadding and along its length by the
		// neighbouring insets. For example, the left view gets top and bottom padding insetTop and
		// insetBottom, so its content spans the same height as the inner area.
		for (int i = LEFT; i <= TOP; i++)
			if (insideViews[i] != null)
				switch (i) {
				case LEFT:
					insideViews[i].setPadding(0, insetTop, insetPadding,
							insetBottom);
					break;

				case BOTTOM:
					insideViews[i].setPadding(insetLeft, insetPadding,
							insetRight, 0);
					break;

				case RIGHT:
					insideViews[i].setPadding(insetPadding, insetTop, 0,
							insetBottom);
					break;

				case TOP:
					insideViews[i].setPadding(insetLeft, 0, insetRight,
							insetPadding);
					break;

				default:
					break;
				}
		setWillNotDraw(false);
		// Gives the editor preview a graph to show.
		if (isInEditMode()){
			IDGraphView v = new IDGraphView(context,attrs,defStyleAttr);
			addView(v);
		}
	}

	public IDGraphFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public int getInsetTop() {
		return insetTop;
	}

	/**
	 * requestLayout reruns onMeasure and so setChildInsets; side-view padding, set only in the
	 * constructor, stays as it was.
	 */
	public void setInsetTop(int insetTop) {
		this.insetTop = insetTop;
		requestLayout();
	}

	public int getInsetRight() {
		return insetRight;
	}

	public void setInsetRight(int insetRight) {
		this.insetRight = insetRight;
		requestLayout();
	}

	public int getInsetBottom() {
		return insetBottom;
	}

	public void setInsetBottom(int insetBottom) {
		this.insetBottom = insetBottom;
		requestLayout();
	}

	public int getInsetLeft() {
		return insetLeft;
	}

	public void setInsetLeft(int insetLeft) {
		this.insetLeft = insetLeft;
		requestLayout();
	}

	@Nullable
	private View getLayout(Context context, TypedArray a, int resourceId) {
		// -1 marks an absent attribute, in which case nothing is inflated and null is returned.
		int id = a.getResourceId(resourceId, -1);
		View v = null;
		if (id != -1) {
			v = inflate(context, id, null);
			// Lets the side layout's content draw into its padding.
			if (v instanceof ViewGroup)
				((ViewGroup) v).setClipToPadding(false);
			// setChildInsets replaces these params on the next measure.
			addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		return v;
	}

	/**
	 * Example with w 400, h 300, insetLeft 40 and insetPadding 8: the left view gets a 48 x 300
	 * box with a 352 px right margin, so it covers x 0..48.
	 */
	void setChildInsets(int w, int h) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			boolean insideView = false;
			// Each child's params are cast to FrameLayout.LayoutParams; side views get new params,
			// while other children have their existing params changed in place.
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			for (int j = LEFT; j <= TOP; j++)
				if (v == insideViews[j]) {
					insideView = true;
					switch (j) {
					case LEFT: {
						params = new LayoutParams(insetLeft + insetPadding,
								h);
						params.setMargins(0, 0, w - insetLeft - insetPadding,
								0);
						break;
					}
					case BOTTOM: {
						params = new LayoutParams(w, insetBottom +
								insetPadding);
						params.setMargins(0, h - insetBottom -
								insetPadding, 0, 0);
						break;
					}
					case RIGHT: {
						params = new LayoutParams(insetRight + insetPadding, h);
						params.setMargins(w - insetRight - insetPadding, 0, 0, 0);
						break;
					}
					case TOP: {
						params = new LayoutParams(w, insetTop + insetPadding);
						params.setMargins(0, 0, 0, h - insetTop - insetPadding);
						break;
					}
					default:
						break;
					}
					insideViews[j].setLayoutParams(params);
					insideViews[j].requestLayout();
					break;
				}
			// Inner children are inset by the four insets; insetPadding is not added here.
			if (!insideView)
				params.setMargins(insetLeft, insetTop, insetRight, insetBottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured size must exist before the strips can be sized from it.
		setChildInsets(getMeasuredWidth(), getMeasuredHeight());
	}
}
