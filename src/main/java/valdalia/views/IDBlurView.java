package valdalia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

public class IDBlurView extends View {
	Matrix matrix = new Matrix();
	Canvas blurCanvas;
	Bitmap bmp;
	RenderScript rs;
	ScriptIntrinsicBlur script;

	float scale = .4f;
	float radius = 7.5f;

	boolean sizeChanged = false;
	boolean blurOnTop = false;
	boolean reuseBitmap = true;

	int previewColor = 0x5a5a5a5a;

	public IDBlurView(Context context) {
		super(context);
	}

	public IDBlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IDBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			canvas.drawColor(previewColor);
			return;
		}
		if (rs == null) {
			rs = RenderScript.create(getContext());
			script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(radius);
			blurCanvas = new Canvas();
		} 
		// if we are actually drawing to the blur canvas
		// then return
		if (blurCanvas == canvas) {
			if (!blurOnTop) {
				// detach the bitmap and restore the save count the canvas had before
				int saveCount = canvas.getSaveCount();
				canvas.setBitmap(null);
				while (canvas.getSaveCount() < saveCount) canvas.save();
			}
			return;
		}

		if (bmp == null || sizeChanged) {
			// With scale 0.4, a 500x300 view gets a 200x120 bitmap, so the blur works on 40% of
			// the pixels in each direction.
			bmp = Bitmap.createBitmap((int) (getWidth() * scale), (int) (getHeight() * scale), Bitmap.Config.ARGB_8888);
			sizeChanged = false;
		}

		matrix.reset();

		// translate by this view's position within the root view, so only the
		// area underneath this view is drawn into the blur bitmap
		matrix.preTranslate(-getRelativeLeft(this), -getRelativeTop(this));
		// The translate is applied before the scale, so the offset is measured in full-size pixels
		// and then shrunk along with the content.
		matrix.postScale(scale, scale);

		bmp.eraseColor(Color.TRANSPARENT);
		blurCanvas.setBitmap(bmp);
		blurCanvas.setMatrix(matrix);
		// draw the whole view hierarchy into the blur bitmap
		getRootView().draw(blurCanvas);

		Allocation input = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(rs, input.getType());

		script.setInput(input);
		script.forEach(output);

		output.copyTo(bmp);
		// The allocations are made anew each frame, so their native memory is freed here.
		input.destroy();
		output.destroy();

		matrix.reset();
		// Scaling by 1/scale (2.5 when scale is 0.4) stretches the small blurred bitmap back over
		// the full view.
		matrix.setScale(1 / scale, 1 / scale);
		
		canvas.drawBitmap(bmp, matrix, null);

		// free memory like if its your business ;)
		if (!reuseBitmap) bmp = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sizeChanged = w != oldw || h != oldh;
	}

	private int getRelativeLeft(View myView) {
		// Sums left offsets up the parent chain until the root is reached; each parent is cast to
		// View.
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
}
