package velrolor.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.velrolor.R;

/**
 * A view, which contains a scratchable section, which will fade away once enough of it
 * has been scratched off
 * <p/>
 * Example of using the view per xml:
 * </p>
 * <pre>
 *{@code
 * <velrolor.views.IDScratchView
 *          android:layout_width="300dp"
 *          android:layout_height="300dp"
 *          custom:scratch="@drawable/ic_launcher" />
 * }
 * </pre>
 */
public class IDScratchView extends View {

    Bitmap bitmap;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint alphaPaint = new Paint();

    float lastX;
    float lastY;
    Canvas canvas;
    float radius;
    boolean dynamic;
    float maxDynamic;
    float minDynamic;


    long max;
    float percentage;
    float scratchedAmount = 80;
    boolean finishing = false;
    int width=0;
    int height=0;
    OnScratchedListener listener;

    /**
     * The interface which can be set with setOnScratchedListener in order to listen to when
     * a view has completely scratched
     *
     * @see velrolor.views.IDScratchView#setOnScratchedListener(velrolor.views.IDScratchView.OnScratchedListener)
     */
    public interface OnScratchedListener {
        public void onScratched(IDScratchView view);
    }

    public IDScratchView(Context context) {
        this(context, null);
    }

    public IDScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDScratchView);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The decoded image is copied as a mutable ARGB_8888 bitmap so the canvas below can draw
        // on it. Without a scratch image, as in a view made in code, a blank pixel stands in.
        Bitmap scratch = BitmapFactory.decodeResource(context.getResources(), a.getResourceId(R.styleable.IDScratchView_scratch, -1), opt);
        bitmap = (scratch != null ? scratch : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        this.radius = a.getDimension(R.styleable.IDScratchView_radius, 0);
        this.dynamic = a.getBoolean(R.styleable.IDScratchView_dynamicRadiusOn, false);

        this.minDynamic = a.getDimension(R.styleable.IDScratchView_dynamicMin, 0);
        // With no dynamicMax given, the limit is so high that the maximum clamp never applies.
        this.maxDynamic = a.getDimension(R.styleable.IDScratchView_dynamicMax, 1.0737418E9f);

        this.scratchedAmount = a.getFloat(R.styleable.IDScratchView_scratchAmount, 80);
        a.recycle();

        paint.setColor(Color.TRANSPARENT);
        // CLEAR mode turns the painted pixels fully transparent, which is what scratching removes.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Lines use a stroke twice the radius, so they are as wide as the circles at their ends.
        paint.setStrokeWidth(2 * radius);
        // The colour sum of the untouched bitmap is the 100% reference for later percentages.
        max = color();

        // A hardware layer is set before drawing; clear-mode drawing here is made on the bitmap's
        // own canvas.
        this.setLayerType(LAYER_TYPE_HARDWARE, new Paint());


        if (this.isInEditMode()) {
            // In the layout editor a sample zig-zag scratch is drawn so the effect shows in the
            // preview.
            canvas.drawCircle(bitmap.getWidth() / 5, bitmap.getHeight() / 6, radius, paint);
            canvas.drawLine(bitmap.getWidth() / 5, bitmap.getHeight() / 6, (bitmap.getWidth() / 5) * 3, (bitmap.getHeight() / 6) * 4, paint);
            canvas.drawCircle((bitmap.getWidth() / 5) * 3, (bitmap.getHeight() / 6) * 4, radius, paint);
            canvas.drawLine((bitmap.getWidth() / 5) * 3, (bitmap.getHeight() / 6) * 4, (bitmap.getWidth() / 5) * 2, bitmap.getHeight() / 6, paint);
            canvas.drawCircle((bitmap.getWidth() / 5) * 2, bitmap.getHeight() / 6, radius, paint);
            canvas.drawLine((bitmap.getWidth() / 5) * 2, bitmap.getHeight() / 6, (bitmap.getWidth() / 5) * 4, (bitmap.getHeight() / 6) * 5, paint);
            canvas.drawCircle((bitmap.getWidth() / 5) * 4, (bitmap.getHeight() / 6) * 5, radius, paint);
        }

    }


    /**
     * Set a listener for this view
     *
     * @see IDScratchView.OnScratchedListener
     */
    public void setOnScratchedListener(OnScratchedListener listener) {
        this.listener = listener;
    }

    public IDScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, getWidth(), getHeight());
            getBackground().draw(canvas);
        }
        canvas.save();
        // The bitmap is scaled to fill the view, so touches must be scaled back the other way.
        float wScale = (float) getWidth() / bitmap.getWidth();
        float hScale = (float) getHeight() / bitmap.getHeight();
        canvas.scale(wScale, hScale);
        canvas.drawBitmap(bitmap, 0, 0, alphaPaint);
        canvas.restore();
        // Keeps redrawing while the fade animation lowers the alpha.
        if (finishing && alphaPaint.getAlpha() > 0) {
            invalidate();
        }
        // The listener is cleared after it runs, so it fires at most once.
        if (listener != null && finishing && alphaPaint.getAlpha() == 0) {
            listener.onScratched(this);
            listener = null;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored once the fade has started or the layer is already invisible.
        if (finishing || alphaPaint.getAlpha() == 0) {
            return false;
        }

        // Converts view coordinates to bitmap pixels, the reverse of the scale in onDraw.
        float x = event.getX() * bitmap.getWidth() / getWidth();
        float y = event.getY() * bitmap.getHeight() / getHeight();

        if (dynamic && event.getSize() != 0) {
            // The touch size is scaled by the larger screen side over 6; radius itself is not
            // clamped.
            radius = Math.max(width, height) * event.getSize() / 6;

            // Only the stroke width is clamped to the dynamic limits
            paint.setStrokeWidth(2 * Math.max(Math.min(radius, maxDynamic), minDynamic));

        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canvas.drawCircle(x, y, radius, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // A circle at each end plus the wide line joins the previous point to this one
                // without gaps.
                canvas.drawCircle(lastX, lastY, radius, paint);
                canvas.drawLine(lastX, lastY, x, y, paint);
                canvas.drawCircle(x, y, radius, paint);
                break;
            case MotionEvent.ACTION_UP:
                // Only checked on release; with the default of 80 the view fades once under 20% of
                // the first colour sum is left. An image with no colour (black or transparent) gives
                // 0 / 0, which never fades.
                percentage = 100f * color() / max;
                if (percentage < 100 - scratchedAmount) {
                    finishing = true;
                    ObjectAnimator fade = ObjectAnimator.ofInt(alphaPaint, "alpha", 255, 0);
                    fade.setDuration(1000);
                    fade.start();
                }


                break;
        }

        lastX = x;
        lastY = y;

        invalidate();
        return true;
    }


    private long color() {
        int colorSum = 0;
        // Samples every 10th pixel from offset 5, so a 100x100 bitmap reads 100 pixels.
        for (int i = 5; i < bitmap.getWidth(); i += 10) {
            for (int j = 5; j < bitmap.getHeight(); j += 10) {
                int color = bitmap.getPixel(i, j);
                // Adds red, green and blue only; cleared pixels give 0, so the sum drops as the
                // image is scratched.
                colorSum += Color.red(color) + Color.green(color) + Color.blue(color);
            }
        }
        return colorSum;
    }

        /*
         * Measure the view and its content to determine the measured width and the
         * measured height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The bitmap's pixel size is the wanted size when the parent sets no exact size.
            int desiredWidth = bitmap.getWidth();
            int desiredHeight = bitmap.getHeight();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            int height;

            //Measure Width
            if (widthMode == MeasureSpec.EXACTLY) {
                //Must be this size
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                //Can't be bigger than...
                width = Math.min(desiredWidth, widthSize);
            } else {
                //Be whatever you want
                width = desiredWidth;
            }

            //Measure Height
            if (heightMode == MeasureSpec.EXACTLY) {
                //Must be this size
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                //Can't be bigger than...
                height = Math.min(desiredHeight, heightSize);
            } else {
                //Be whatever you want
                height = desiredHeight;
            }

            //MUST CALL THIS
            setMeasuredDimension(width, height);
        }

}
