/*
 * Draws a two-state switch as a background plus a thumb. Each is a cross-fading pair of on and off
 * drawables taken from styled attributes and tinted by multiplying with per-state colors. The
 * constructor builds the transitions and snaps them to the off layer when unchecked, and
 * onSizeChanged places the background inside the padding and the thumb at the end matching the
 * state. setChecked starts a cross-fade and records a start time, which onDraw uses to slide the
 * thumb between the padded edges until the duration runs out. Redraws during the fade arrive
 * through invalidateDrawable.
 */
package velrolor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import dk.velrolor.R;

public class IDSwitchView extends CompoundButton implements Drawable.Callback
{
    Drawable switchOn;
    Drawable switchOff;
    Drawable bgOn;
    Drawable bgOff;
    /**
     * 1x1 bitmap placeholder put in place of any on/off drawable attribute left unset, so each
     * transition always gets two layers.
     */
    Drawable nothing;
    
    /**
     * Layer 0 holds the on drawable and layer 1 the off drawable; a forward transition fades
     * toward off.
     */
    TransitionDrawable switchDrawable;
    TransitionDrawable bgDrawable;

    int switchOnColor;
    int switchOffColor;
    int bgOnColor;
    int bgOffColor;
    int animationDuration = 200;
    /**
     * Wall-clock time in milliseconds when the last state change started; 0 means no slide is
     * running and onDraw leaves the thumb bounds as they are.
     */
    long animationStart = 0;

    Rect switchRect = new Rect();
    
    public IDSwitchView(Context context)
    {
	this(context, null);
    }

    public IDSwitchView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDSwitchView);

	nothing = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

	switchOn = a.getDrawable(R.styleable.IDSwitchView_onSwitch);
	switchOff = a.getDrawable(R.styleable.IDSwitchView_offSwitch);

	bgOn = a.getDrawable(R.styleable.IDSwitchView_onBackground);
	bgOff = a.getDrawable(R.styleable.IDSwitchView_offBackground);

	switchOnColor = a.getColor(R.styleable.IDSwitchView_onSwitchColor, Color.WHITE);
	switchOffColor = a.getColor(R.styleable.IDSwitchView_offSwitchColor, Color.WHITE);
	bgOnColor = a.getColor(R.styleable.IDSwitchView_onBackgroundColor, Color.WHITE);
	bgOffColor = a.getColor(R.styleable.IDSwitchView_offBackgroundColor, Color.WHITE);

	animationDuration = a.getInt(R.styleable.IDSwitchView_animationDuration, 200);
	a.recycle();

	switchOn = switchOn != null ? switchOn : nothing;
	switchOff = switchOff != null ? switchOff : nothing;

	bgOn = bgOn != null ? bgOn : nothing;
	bgOff = bgOff != null ? bgOff : nothing;

	switchDrawable = new TransitionDrawable(new Drawable[] { switchOn, switchOff });
	bgDrawable = new TransitionDrawable(new Drawable[] { bgOn, bgOff });

	switchDrawable.setCallback(this);
	bgDrawable.setCallback(this);

	switchDrawable.setCrossFadeEnabled(true);
	bgDrawable.setCrossFadeEnabled(true);

	// An unchecked switch must show the off layer at once, so a zero-length transition is started.
	// Both drawables are then drawn onto a throwaway canvas so the transition reaches its end
	// state before the first real draw.
	if(!isChecked())
	{
	    Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
	    switchDrawable.startTransition(0);
	    bgDrawable.startTransition(0);
	    
	    switchDrawable.draw(canvas);
	    bgDrawable.draw(canvas);
	}
	
	setClickable(true);

	update();
    }
    public IDSwitchView(Context context, AttributeSet attrs)
    {
	this(context, attrs, 0);
    }
    
    private void update()
    {
	// MULTIPLY keeps the drawable's shading and scales its colors by the tint, so the white
	// defaults leave a drawable unchanged.
	switchOn.setColorFilter(switchOnColor, PorterDuff.Mode.MULTIPLY);
	switchOff.setColorFilter(switchOffColor, PorterDuff.Mode.MULTIPLY);

	bgOn.setColorFilter(bgOnColor, PorterDuff.Mode.MULTIPLY);
	bgOff.setColorFilter(bgOffColor, PorterDuff.Mode.MULTIPLY);
	
	if(switchDrawable.getDrawable(0) != switchOn || switchDrawable.getDrawable(1) != switchOff )
	{
	    // put the current drawables back into the transition layers
	    switchDrawable.setDrawableByLayerId(switchDrawable.getId(0), switchOn);
	    switchDrawable.setDrawableByLayerId(switchDrawable.getId(1), switchOff);
	}
	
	if(bgDrawable.getDrawable(0) != bgOn || bgDrawable.getDrawable(1) != bgOff )
	{
	    // put the current drawables back into the transition layers
	    bgDrawable.setDrawableByLayerId(bgDrawable.getId(0), bgOn);
	    bgDrawable.setDrawableByLayerId(bgDrawable.getId(1), bgOff);
	}
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);

	bgDrawable.draw(canvas);

	if(animationStart != 0)
	{
	    // While the duration has not elapsed, anim is the elapsed fraction from 0 to 1 and the
	    // thumb moves along the free width. In a 100 px wide view with no padding and a 40 px
	    // thumb the travel is 60 px, so halfway through turning on gives left = 30; turning off
	    // runs the same path backwards.
	    if(animationStart + animationDuration > System.currentTimeMillis())
	    {
		float anim = ((float)(System.currentTimeMillis() - animationStart))/((float)animationDuration);
		
		switchRect.left = (int) ( (getWidth() - getPaddingLeft() - getPaddingRight() - switchDrawable.getIntrinsicWidth()) * ( isChecked() ? anim : 1-anim) +getPaddingLeft());
		switchRect.right = switchRect.left + switchDrawable.getIntrinsicWidth();
	    }
	    else
	    {
		// Once the time is up the slide ends and the thumb is pinned to the right edge when
		// checked or the left edge when unchecked; top and bottom keep the values from
		// updateBounds.
		animationStart = 0;
		switchRect.left = (getWidth() - getPaddingLeft() - getPaddingRight() - switchDrawable.getIntrinsicWidth()) * (isChecked() ? 1 : 0)+getPaddingLeft();
		switchRect.right = switchRect.left + switchDrawable.getIntrinsicWidth();
	    }
	    
	    switchDrawable.setBounds(switchRect);	
	}
	
	switchDrawable.draw(canvas);	
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {	
	// Desired size is the background's intrinsic size plus padding; an 80 px wide background with
	// 10 px side padding asks for 100 px, and an AT_MOST limit of 90 gives 90.
	int desiredWidth = bgDrawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
	int desiredHeight = bgDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();

	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	int width;
	int height;

	if (widthMode == MeasureSpec.EXACTLY)
	    width = widthSize;
	else if (widthMode == MeasureSpec.AT_MOST)
	    width = Math.min(desiredWidth, widthSize);
	else
	    width = desiredWidth;

	if (heightMode == MeasureSpec.EXACTLY)
	    height = heightSize;
	else if (heightMode == MeasureSpec.AT_MOST)
	    height = Math.min(desiredHeight, heightSize);
	else
	    height = desiredHeight;

	setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	updateBounds(w, h);
	update();
    }
    
    private void updateBounds(int w, int h) {
	bgDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

	// The thumb starts at the left padding, or at the far end of the free width when checked, and
	// is centred vertically: in a 60 px tall view with no padding and a 20 px thumb, top is 20.
	switchRect = new Rect(getPaddingLeft() + (isChecked() ? w - getPaddingLeft() - getPaddingRight() - switchDrawable.getIntrinsicWidth() : 0), getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - switchDrawable.getIntrinsicHeight()) / 2, 0, 0);
	switchRect.right = switchRect.left + switchDrawable.getIntrinsicWidth();
	switchRect.bottom = switchRect.top + switchDrawable.getIntrinsicHeight();
	switchDrawable.setBounds(switchRect);
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable)
    {
	// Any drawable invalidation redraws the whole view, which keeps onDraw running while the
	// transitions animate.
	invalidate();
    }

    @Override
    public void setChecked(boolean checked)
    {
	boolean isChecked = isChecked();
	super.setChecked(checked);

	// switchDrawable is null until the constructor builds it, so a state set before then changes
	// the flag without animating; setting the current state again does nothing.
	if (switchDrawable != null && isChecked != isChecked())
	{
	    animationStart = System.currentTimeMillis();

	    // Turning off runs the transitions forward to the off layer; turning on reverses them back
	    // to the on layer.
	    if(!isChecked())
	    {
		switchDrawable.startTransition(animationDuration);
		bgDrawable.startTransition(animationDuration);
	    }
	    else
	    {
		switchDrawable.reverseTransition(animationDuration);
		bgDrawable.reverseTransition(animationDuration);
	    }
	    invalidate();
	}
    }
}
