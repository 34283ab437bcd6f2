/*
 * Draws a dial as an open ring with its gap at the bottom, and sets a value from 0 to 1 when the
 * user touches or drags along it. onSizeChanged builds the fixed paths and paints from the view
 * size. update rebuilds the value line from preValue. Touches change preValue, notify the listener
 * and redraw; setValue does the same without notifying.
 */
package dk.torvino.configapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.torvino.configapp.R;

import velrolor.helpers.Helpers;

public class SweepDialView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint outsidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    Path selectionPath = new Path();
    Path linePath = new Path();
    Path outsidePath = new Path();
    OnValueChangeListener listener;
    SweepGradient sweep;
    int min, max,size, strokeWidth;
    /**
     * The fraction of a full turn left empty on each side of the bottom. At 0.15 that is 54
     * degrees, so every arc starts at 54 and sweeps 252.
     */
    float bottomDif = 0.15f;
    float preValue = 0;

    public SweepDialView(Context context) {
        super(context);
    }

    public SweepDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SweepDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Android arcs start at 3 o'clock and run clockwise. Turning by 90 moves the span from
        // 54..306 to 144..36, which centres the gap on the bottom.
        canvas.rotate(90, getWidth() / 2, getHeight() / 2);
        canvas.drawPath(linePath, linePaint);
        canvas.save();
        // The clip keeps the gradient and pointer inside the band. It is restored before the
        // outline is stroked, so that line is not cut in half.
        canvas.clipPath(outsidePath, Region.Op.INTERSECT);
        canvas.drawPath(path, paint);
        // The pointer is built at 180 degrees. Value 0 turns it by -126, to 54, the arc start.
        // Value 1 turns it by +126, to 306, the end.
        canvas.rotate(-180 + 360 * bottomDif + (1 - bottomDif * 2) * 360 * preValue, getWidth() / 2, getHeight() / 2);
        canvas.drawPath(selectionPath, selectionPaint);
        canvas.restore();
        canvas.drawPath(outsidePath, outsidePaint);
        canvas.restore();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            sweep = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{0xff1e1e1e, 0xfffefcfc}, new float[]{0.1f, 0.9f});
            paint.setShader(sweep);
        } else {
            paint.setColor(getResources().getColor(android.R.color.darker_gray));
        }
        size = (int) (Math.min(getWidth(), getHeight()) * 0.75f);
        strokeWidth = getHeight() / 5;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        outsidePaint.setStrokeWidth(Helpers.convertDipToPixels(this.getContext(),1));
        outsidePaint.setStyle(Paint.Style.STROKE);
        outsidePaint.setColor(getResources().getColor(R.color.black));
        selectionPaint.setColor(getResources().getColor(R.color.primary));
        selectionPaint.setShadowLayer(Helpers.convertDipToPixels(this.getContext(),3),0,0,Color.BLACK);
        linePaint.setStrokeWidth(Helpers.convertDipToPixels(this.getContext(),6));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.primary));

        path.reset();
        path.addArc(new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, getWidth() - (getWidth() - size) / 2, getHeight() - (getHeight() - size) / 2), 360 * bottomDif, (1 - bottomDif * 2) * 360);

        // Take a 400 by 200 view: size is 150 and strokeWidth is 40, so these become 35*35 = 1225
        // and 115*115 = 13225. That is a touch ring twice the band's thickness, compared squared
        // so no square root is needed.
        min = (size / 2 - strokeWidth) * (size / 2 - strokeWidth);
        max = (size / 2 + strokeWidth) * (size / 2 + strokeWidth);

        selectionPath.reset();
        selectionPath.moveTo(getWidth() / 2 - size / 2, getHeight() / 2);
        // A wedge from the middle of the band at 180 degrees out to a 20-degree arc on its outer
        // edge. onDraw rotates it into place.
        selectionPath.arcTo(new RectF((getWidth() - size - strokeWidth) / 2, (getHeight() - size - strokeWidth) / 2, getWidth() - (getWidth() - size - strokeWidth) / 2, getHeight() - (getHeight() - size - strokeWidth) / 2), 170, 20);
        selectionPath.lineTo(getWidth() / 2 - size / 2, getHeight() / 2);

        outsidePath.reset();
        // The outer arc runs forward, the inner arc backward, and close joins them into the band's
        // outline. onDraw also clips with this path.
        outsidePath.addArc(new RectF((getWidth() - size - strokeWidth) / 2, (getHeight() - size - strokeWidth) / 2, getWidth() - (getWidth() - size - strokeWidth) / 2, getHeight() - (getHeight() - size - strokeWidth) / 2), 360 * bottomDif, (1 - bottomDif * 2) * 360);
        outsidePath.arcTo(new RectF((getWidth() - size + strokeWidth) / 2, (getHeight() - size + strokeWidth) / 2, getWidth() - (getWidth() - size + strokeWidth) / 2, getHeight() - (getHeight() - size + strokeWidth) / 2), 360 * bottomDif + (1 - bottomDif * 2) * 360, -360 * (1 - bottomDif * 2));
        outsidePath.close();

        // The value's line depends on the size too, so it is rebuilt for the new one.
        update();
    }

    public void setValue(float value) {
        // Not clamped and not passed to the listener, unlike touch input.
        preValue = value;
        update();
        invalidate();
    }

    void update() {
        linePath.reset();
        // Sits just inside the band, inset by half the band and half the line width. It sweeps the
        // arc's 252 degrees scaled by preValue.
        linePath.addArc(new RectF((getWidth() - size + strokeWidth+linePaint.getStrokeWidth()) / 2, (getHeight() - size + strokeWidth+linePaint.getStrokeWidth()) / 2, getWidth() - (getWidth() - size + strokeWidth+linePaint.getStrokeWidth()) / 2, getHeight() - (getHeight() - size + strokeWidth+linePaint.getStrokeWidth()) / 2), 360 * bottomDif, (1 - bottomDif * 2) * 360 * preValue);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag until up, outside or cancel.
                // DOWN falls through so a tap also sets the value.
                this.getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX() - getWidth() / 2;
                int y = (int) event.getY() - getHeight() / 2;

                int f = x * x + y * y;
                if ( f < max && f > min) {

                    // map the touch angle onto the open arc, clamped to 0..1
                    float value = ((float) (Math.atan2(y, x) / Math.PI * 180 + 270.0) % 360) / 360 * (bottomDif * 2.4f + 1) - bottomDif * 1.2f;
                    // The angle is taken clockwise from the bottom, scaled by 1.36, less 0.18.
                    // Touching straight up gives 180/360 = 0.5, then 0.5*1.36 - 0.18 = 0.5. Angles
                    // near the gap fall outside 0..1 and are clamped.
                    value = Math.max(Math.min(value, 1), 0);

                    if (value != preValue) {

                        if(event.getAction()==MotionEvent.ACTION_MOVE){
                            // During a drag, a jump over 0.9 means the finger crossed the gap from
                            // one end to the other. That move is ignored, redraw included.
                            if(Math.abs(value-preValue)>0.9f){
                               break;
                            }
                        }
                        // The listener sees the old value because preValue is replaced only
                        // afterwards.
                        if(listener!=null){
                            listener.onValueChanged(this,preValue,value);
                        }
                        preValue = value;
                        update();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public interface OnValueChangeListener {
        void onValueChanged(SweepDialView view, float oldValue, float newValue);
    }
}
