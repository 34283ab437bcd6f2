/*
 * A NetworkImageView that reads animSpeed, animEnabled and placeholderColor from its XML
 * attributes. It fades each non-null bitmap it is given from transparent to opaque over animSpeed
 * milliseconds.
 */
package velrolor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.android.volley.toolbox.NetworkImageView;

import dk.velrolor.R;

/**
 * Volley's NetworkImageView that shows a placeholder colour until its image arrives and fades the
 * loaded image in (animEnabled, animSpeed in ms).
 */
public class IDNetworkImageView extends NetworkImageView {
	/**
	 * These defaults also apply to the one-argument constructor, which reads no attributes.
	 */
	boolean animEnabled = true;
	int animSpeed = 300;

	public IDNetworkImageView(Context context) {
		super(context);
	}

	public IDNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IDNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDNetworkImageView);
		animSpeed = a.getInt(R.styleable.IDNetworkImageView_animSpeed, 300);
		animEnabled = a.getBoolean(R.styleable.IDNetworkImageView_animEnabled, true);
		// The background is set only when the attribute is present, so a view without it keeps its
		// default background.
		if (a.hasValue(R.styleable.IDNetworkImageView_placeholderColor)) {
			setBackgroundColor(a.getColor(R.styleable.IDNetworkImageView_placeholderColor, 0));
		}
		// Returns the TypedArray to the system; it must not be read after this.
		a.recycle();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap clears the image without starting an animation.
		if (animEnabled && bm != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(animSpeed);
			startAnimation(fadeIn);
		}
	}
}
