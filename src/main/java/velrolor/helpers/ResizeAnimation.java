/*
 * Each animation frame sets the view's layout height to a value between from and to, in pixels,
 * and requests a new layout.
 */
package velrolor.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one size to another, in pixels.
 */
public class ResizeAnimation extends Animation {
	private final View view;
	private final int from;
	private final int to;

	public ResizeAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// interpolatedTime runs from 0 to 1, so going from 100 to 300 at 0.5 gives 200. The cast
		// truncates toward zero.
		view.getLayoutParams().height = (int) (from + (to - from) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
