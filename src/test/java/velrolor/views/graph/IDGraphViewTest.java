/*
 * Draws an IDGraphView into a bitmap and checks that its path lands where the graph range maps it.
 * It also checks that a draw delegate is called before and after the path, and that changing the
 * range moves the line without a new path. getGraphPoint is checked against the same mapping. A
 * second test measures an IDGraphFrameLayout with a left band twice and checks where the band is
 * placed.
 */
package velrolor.views.graph;

import static org.junit.Assert.assertEquals;
import static velrolor.views.CustomViewsTest.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import dk.torvino.configapp.R;

/** The graph draws its path in graph units stretched over the view, with the delegate's drawing around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDGraphViewTest {

    @Test
    public void pathIsDrawnScaledToTheRange() {
        // A red 4 px line and an x range of 0..10; only maxX is set, and the y range of 0..1 below
        // comes from the defaults.
        IDGraphView graph = new IDGraphView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxX, "10").addAttribute(R.attr.paintColor, "#ffff0000").addAttribute(R.attr.paintWidth, "4px").build());
        Path line = new Path();
        line.moveTo(0, 0.5f);
        line.lineTo(10, 0.5f);
        graph.setPath(line);
        final List<String> calls = new ArrayList<>();
        graph.setDrawDelegate(new IDGraphView.DrawDelegate() {
            @Override
            public void beforeDraw(Canvas c) {
                // The white fill comes first, so pixels off the line read white.
                c.drawColor(Color.WHITE);
                calls.add("before");
            }

            @Override
            public void afterDraw(Canvas c) {
                calls.add("after");
            }
        });

        // x 0..10 over 100px, y 0..1 over 40px upwards: y 0.5 is row 20.
        Bitmap shown = draw(graph, 100, 40);
        assertEquals(Arrays.asList("before", "after"), calls);
        assertEquals(Color.RED, shown.getPixel(50, 20));
        // Row 8 is well away from the 4 px line at row 20, so it shows the delegate's white.
        assertEquals(Color.WHITE, shown.getPixel(50, 8));
        // Graph point (5, 1), midway along the top edge, maps to pixel (50, 0).
        PointF corner = graph.getGraphPoint(new PointF(5, 1));
        assertEquals(50f, corner.x, 0.001f);
        assertEquals(0f, corner.y, 0.001f);

        // y 0..2: y 0.5 is row 30.
        graph.setMaxY(2);
        // Redrawn without a new path: the same path is scaled to the new range.
        shown = draw(graph, 100, 40);
        assertEquals(Color.RED, shown.getPixel(50, 30));
        assertEquals(Color.WHITE, shown.getPixel(50, 20));
    }

    @Test
    public void frameWithALeftBandWrapsItsContent() {
        // The band is inflated from a layout and given a 20 px inset.
        IDGraphFrameLayout frame = new IDGraphFrameLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftLayout, "@layout/listitem_header").addAttribute(R.attr.leftInset, "20px").build());
        frame.addView(new View(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        // Each measure places the band by the size measured before, so a second one must agree.
        for (int i = 0; i < 2; i++)
            frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // AT_MOST lets the frame wrap its 100 px child.
        assertEquals(100, frame.getMeasuredHeight());
        frame.layout(0, 0, 300, 100);
        View band = frame.getChildAt(0);
        // The band is the first child, 20 px wide and the full height.
        assertEquals(Arrays.asList(0, 0, 20, 100), Arrays.asList(band.getLeft(), band.getTop(), band.getRight(), band.getBottom()));
    }
}
