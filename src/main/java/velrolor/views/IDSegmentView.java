/*
 * LinearLayout that draws a segmented control behind its children, one equal-width segment per
 * child. onMeasure gives every child the same weight, onSizeChanged builds the rounded outline in
 * bgPath, and onDraw fills each child's slice of that outline, then draws the dividers and the
 * outline stroke. The shared field selected picks which slice gets the primary fill. Each draw
 * also recolours the children in the opposite colours and attaches click listeners to them. A
 * click updates selected, notifies the listener and redraws, while setSelectedSegment only updates
 * selected and redraws.
 */
package velrolor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velrolor.R;

/**
 * A view, which can show a IOS like segmented control
 * <p/>
 * Example of using the view per xml:
 * </p>
 * <pre>
 *{@code
 *
 *<velrolor.views.IDSegmentView
 *     android:layout_width="match_parent"
 *     android:layout_height="44dp"
 *     custom:lineWidth="4dp"
 *     custom:primaryColor="#007AFF"
 *     custom:secondaryColor="#f0f0f0"
 *     custom:cornerSize="4dp">
 *
 *     <velrolor.views.IDTextView
 *         android:layout_width="0dp"
 *         android:layout_height="match_parent"
 *         android:gravity="center"
 *         android:text="Segment 1" />
 *
 *     <velrolor.views.IDTextView
 *         android:layout_width="0dp"
 *         android:layout_height="match_parent"
 *         android:gravity="center"
 *         android:text="Segment 2" />
 *
 *     <velrolor.views.IDTextView
 *         android:layout_width="0dp"
 *         android:layout_height="match_parent"
 *         android:gravity="center"
 *         android:text="Segment 3" />
 *
 *     <velrolor.views.IDTextView
 *         android:layout_width="0dp"
 *         android:layout_height="match_parent"
 *         android:gravity="center"
 *         android:text="Segment 4" />
 *
 * </velrolor.views.IDSegmentView>
 * }
 * </pre>
 */
public class IDSegmentView extends LinearLayout {

    OnSelectedClickListener listener;

    Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint primaryStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path bgPath = new Path();
    int selected = 0;
    /**
     * The large default means that, without a cornerSize, onSizeChanged caps the corner at the
     * inner height, so both ends become half circles.
     */
    float cornerRadius = 1.0737418E9f;


    /**
     * Attributes are not read here and setWillNotDraw(false) is not called, so the paints keep
     * their default settings and stroke width.
     */
    public IDSegmentView(Context context) {
        super(context);
    }

    public IDSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IDSegmentView);

        this.cornerRadius = a.getDimension(R.styleable.IDSegmentView_cornerSize, this.cornerRadius);

        // The default of 2dp is converted to pixels with the screen density.
        float lineWidth = a.getDimension(R.styleable.IDSegmentView_lineWidth, getResources().getDisplayMetrics().density * 2f);
        int primary = a.getColor(R.styleable.IDSegmentView_primaryColor, Color.BLACK);
        int secondary = a.getColor(R.styleable.IDSegmentView_secondaryColor, Color.BLACK);
        a.recycle();

        primaryPaint.setColor(primary);
        primaryPaint.setStyle(Style.FILL);


        secondaryPaint.setColor(secondary);
        secondaryPaint.setStyle(Style.FILL);

        primaryStroke.setColor(primary);
        primaryStroke.setStyle(Style.STROKE);
        primaryStroke.setStrokeWidth(lineWidth);

        // ViewGroups skip onDraw by default, and this call is what lets the segment background be
        // drawn.
        this.setWillNotDraw(false);


    }

    public IDSegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each segment is width / childCount wide, using integer division; for example, 300 px and
        // 4 children give slices of 75 px.
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int left = getPaddingLeft();
        // Listeners are reattached on every draw, so children added later become clickable once
        // the view has been redrawn.
        setChildColors();

        for (int i = 0; i < getChildCount(); i++) {
            canvas.save();
            int top = getPaddingTop();

            int right = left + width / getChildCount();
            int bottom = getHeight() - getPaddingBottom();
            // Clipping to the slice lets one shared path fill only this segment, so only the first
            // and last segments show the rounded corners.
            canvas.clipRect(left, top, right, bottom);
            canvas.drawPath(bgPath, i == selected ? primaryPaint : secondaryPaint);
            canvas.restore();

            left = right;
        }

        left = getPaddingLeft();
        // Starting at 1 draws childCount - 1 dividers, and each one is inset by half the stroke so
        // it ends inside the outline.
        for (int i = 1; i < getChildCount(); i++) {
            left += width / getChildCount();
            float top = getPaddingTop() + primaryStroke.getStrokeWidth() / 2;
            float bottom = getHeight() - getPaddingBottom() - primaryStroke.getStrokeWidth() / 2;
            canvas.drawLine(left, top, left, bottom, primaryStroke);
        }

        // The outline is drawn last so it lies over the fills and the divider ends.
        canvas.drawPath(bgPath, primaryStroke);

    }

    private void setChildColors() {
        for (int i = 0; i < getChildCount(); i++) {
            // The selected child takes the secondary colour on the primary fill, and the others
            // take the reverse. Children that are neither TextView nor ImageView keep their colour
            // but still receive a listener.
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(i == selected ? secondaryPaint.getColor() : primaryPaint.getColor());
            } else if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setColorFilter(i == selected ? secondaryPaint.getColor() : primaryPaint.getColor());
            }

            // The anonymous listener needs a final copy of the loop index.
            final int button = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selected is set before the callback runs, so the listener reads the new
                    // index. Clicking the segment that is already selected still notifies the
                    // listener.
                    selected = button;
                    if (listener != null) {
                        listener.onSelected(selected, v, IDSegmentView.this);
                    }
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These values replace any layout params from XML. Weight 1 for each child, with a weight
        // sum equal to the child count, gives every child the same width.
        for (int i = 0; i < this.getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.weight = 1;
            lp.width = 0;
            lp.height = LayoutParams.MATCH_PARENT;
            this.getChildAt(i).setLayoutParams(lp);
        }
        setWeightSum(this.getChildCount());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The interface which can be set with setOnSelectedClickListener in order to listen to when
     * a segment has been clicked
     */
    public interface OnSelectedClickListener {

        public void onSelected(int selected, View pressedView, IDSegmentView sourceView);
    }

    /**
     * Update the selected view on this segment view
     *
     * @param selectedSegment
     */
    public void setSelectedSegment(int selectedSegment) {
        // An index outside the child range highlights no segment, and the listener is not called
        // from here.
        this.selected = selectedSegment;
        invalidate();
    }

    /**
     * Set the listener for when an item in this segment view has been clicked
     *
     * @param listener
     */
    public void setOnSelectedClickListener(OnSelectedClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A stroke straddles its path, so the outline is inset by half the stroke width to keep
        // the stroke inside the view.
        int halfStroke = (int) (primaryStroke.getStrokeWidth() / 2);
        int height = h - this.getPaddingTop() - this.getPaddingBottom() - (halfStroke * 2);
        // corner is the diameter of each arc's oval, capped at the inner height. For example, h =
        // 44 with no padding and a 4 px stroke gives height 40; a cornerSize of 4 gives 8, and the
        // default gives 40.
        float corner = 2 * cornerRadius > height ? height : 2 * cornerRadius;

        bgPath.reset();
        int left = this.getPaddingLeft() + halfStroke;
        int top = this.getPaddingTop() + halfStroke;
        int right = this.getWidth() - this.getPaddingRight() - halfStroke;
        int bottom = this.getHeight() - this.getPaddingBottom() - halfStroke;

        // A cornerSize of 0 gives a plain rectangle.
        if (corner <= 0) {
            bgPath.moveTo(left, top);
            bgPath.lineTo(right, top);
            bgPath.lineTo(right, bottom);
            bgPath.lineTo(left, bottom);
        } else {
            // The four quarter arcs run clockwise from the top-left, and arcTo joins each one with
            // a straight edge; close() draws the last left edge.
            bgPath.addArc(new RectF(left, top, left + corner, top + corner), 180, 90);
            bgPath.arcTo(new RectF(right - corner, top, right, top + corner), 270, 90);
            bgPath.arcTo(new RectF(right - corner, bottom - corner, right, bottom), 0, 90);
            bgPath.arcTo(new RectF(left, bottom - corner, left + corner, bottom), 90, 90);
        }
        bgPath.close();
    }

}
