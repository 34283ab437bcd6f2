/*
 * onMeasure and onLayout apply the same wrapping rule to the children that are not GONE, so the
 * rows that are measured are the rows that get placed. The measured width is the widest row, and
 * the height is the sum of the row heights. Each row is as tall as its tallest child.
 */
package velrolor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right at their measured size, starting a new row when the next
 * child would not fit in the width.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so every child is measured onto one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, maxX = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 check puts a child wider than the whole width on a row of its own, with no
			// empty row before it. With width 100 and children 60 wide, the second child finds 60
			// + 60 > 100 and starts row two.
			if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			maxX = Math.max(maxX, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// resolveSize lets an EXACTLY spec override the content size and caps the content size at
		// an AT_MOST limit.
		setMeasuredDimension(resolveSize(maxX + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child positions are relative to this view, so the right edge is its width minus the
		// right padding.
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
