package velrolor.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import dk.velrolor.R;

/**
 * A view containing a dot pager indicator which can be used on top of ID Swipe
 * Views in order to indicate length of Pager and current position
 * <p/>
 * Example of using the view per xml:
 * <p/>
 * <pre>
 *{@code
 * <IDDotLineView
 *          android:layout_width="fill_parent"
 *          android:layout_height="wrap_content"
 *          custom:selectedDrawable="@drawable/dot_selected"
 *          custom:unselectedDrawable="@drawable/dot_unselected" />
 * }
 * </pre>
 */
public class IDDotLineView extends View {
    int dotCount = 0;
    int selectedDot = 0;
    int alignment = 0;
    Drawable selectedDrawable;
    Drawable unselectedDrawable;
    int betweenSpace;

    public IDDotLineView(Context context) {
        super(context);
    }

    public IDDotLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Get the attributes comming back from XML for the Drawable resources
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDDotLineView);
        Drawable selected = a.getDrawable(R.styleable.IDDotLineView_selectedDrawable);
        if (selected != null) {
            this.selectedDrawable = selected;
        } else {
            this.selectedDrawable = context.getResources().getDrawable(R.drawable.dot_selected);
        }

        this.alignment = a.getInt(R.styleable.IDDotLineView_alignment, 0);

        Drawable unselected = a.getDrawable(R.styleable.IDDotLineView_unselectedDrawable);
        if (unselected != null) {
            this.unselectedDrawable = unselected;
        } else {
            this.unselectedDrawable = context.getResources().getDrawable(R.drawable.dot_unselected);
        }

        // Default 10dp between the drawables
        getResources();
        // Falls back to 10dp in pixels; at a density of 2.0 that is 20px.
        this.betweenSpace = (int) a.getDimension(R.styleable.IDDotLineView_betweenSpace, Resources.getSystem().getDisplayMetrics().density * 10f);
        a.recycle();

        // If we are in the xml editor, do a default of 5 total items and selected #1
        if (this.isInEditMode()) {
            // Gives the layout editor something to draw, since no pager sets these values there.
            this.dotCount = 5;
            this.selectedDot = 1;
        }
    }

    public IDDotLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set the space between the drawables
     */
    public void setBetweenSpace(int betweenSpace) {
        this.betweenSpace = betweenSpace;
        this.invalidate();
    }

    /**
     * Set the total dot count of the line
     */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        this.invalidate();
    }

    /**
     * Set the current selected dot of the line
     */
    public void setSelectedDot(int selectedDot) {
        this.selectedDot = selectedDot;
        this.invalidate();
    }

    /**
     * Set the drawable for the selected dot
     */
    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        this.invalidate();
    }

    /**
     * Set the drawable for the unselected dot
     */
    public void setUnselectedDrawable(Drawable unselectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
        this.invalidate();
    }

    /**
     * Draw the both drawables to the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int unselectedWidth = unselectedDrawable.getIntrinsicWidth();
        int unselectedHeight = unselectedDrawable.getIntrinsicHeight();

        int selectedWidth = selectedDrawable.getIntrinsicWidth();
        int selectedHeight = selectedDrawable.getIntrinsicHeight();

        // Every dot is first counted as unselected; with 5 dots of 10px and 20px gaps that is 50 +
        // 80 = 130px.
        int totalWidth = dotCount * unselectedWidth + betweenSpace * (dotCount - 1);
        // Only a selected index inside the range swaps one unselected width for the selected
        // width.
        if (selectedDot >= 0 && selectedDot < dotCount) {
            totalWidth = totalWidth - unselectedWidth + selectedWidth;
        }

        // Each drawable is centred vertically on its own height, so dots of different sizes share
        // a centre line.
        int unselectedTop = (getHeight() - unselectedHeight) / 2;
        int selectedTop = (getHeight() - selectedHeight) / 2;

        int currentPosX = (getWidth() - totalWidth) / 2;

        // -1 aligns left, 0 centres and 1 aligns right; any other value keeps the centred position
        // set above.
        switch (alignment) {
            case -1:
                currentPosX = 0;
                break;
            case 0:
                currentPosX = (getWidth() - totalWidth) / 2;
                break;
            case 1:
                currentPosX = getWidth() - totalWidth;
                break;
        }

        // Draws the total amount of drawables and makes sure to have the selected one with the
        // selected drawable
        for (int i = 0; i < dotCount; i++) {

            if (i == selectedDot) {
                selectedDrawable.setBounds(currentPosX, selectedTop, currentPosX + selectedWidth, selectedTop + selectedHeight);
                selectedDrawable.draw(canvas);
                // The next dot starts after this dot's own width plus the gap, so the row matches
                // totalWidth.
                currentPosX += betweenSpace + selectedWidth;
            } else {
                unselectedDrawable.setBounds(currentPosX, unselectedTop, currentPosX + unselectedWidth, unselectedTop + unselectedHeight);
                unselectedDrawable.draw(canvas);
                currentPosX += betweenSpace + unselectedWidth;

            }
        }
    }
}
