/*
 * Checks where IDGraphBars puts its labels, taking the range from the graph it is added to.
 * drawn() draws into a Canvas that only records calls: each line sets the position, x for a
 * vertical line and y otherwise. Each text is listed with the last position set. Horizontal labels
 * split the x range by the mode count; vertical ones stand at given values.
 */
package velrolor.views.graph;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDGraphBarsTest {

    /** Each label drawn, with the place of the mark drawn before it: x across, y up the edge. */
    static List<String> drawn(IDGraphBars bars) {
        List<String> labels = new ArrayList<>();
        float[] at = new float[1];
        bars.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                at[0] = startX == stopX ? startX : startY;
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text + "@" + Math.round(at[0]));
            }
        });
        return labels;
    }

    @Test
    public void labelsStandWhereTheGraphsRangePutsThem() {
        IDGraphView graph = new IDGraphView(RuntimeEnvironment.getApplication());
        IDGraphBars bars = new IDGraphBars(RuntimeEnvironment.getApplication());
        graph.addDelegate(bars);
        graph.setMaxX(10);
        graph.setMinY(-100);
        graph.setMaxY(100);
        bars.layout(0, 0, 200, 100);

        bars.setModeCount(4);
        bars.setFormat("%.1f");
        // A count of 4 gives five labels, 2.5 apart across 0..10, or 50 px apart over 200 px.
        assertEquals(List.of("0.0@0", "2.5@50", "5.0@100", "7.5@150", "10.0@200"), drawn(bars));

        bars.setOrientation(bars.VERTICAL);
        bars.setModeValues(new float[] {-50, 100});
        bars.setFormatter(v -> (int) v + " %");
        // y runs from -100 to 100 up 100 px; -50 lies 150 below the top value of 100, three
        // quarters of the way down, so row 75, and 100 is row 0.
        assertEquals(List.of("-50 %@75", "100 %@0"), drawn(bars));
    }

    @Test
    public void barsMarkNothingUntilTheGraphsRangeIsGiven() {
        IDGraphView graph = new IDGraphView(RuntimeEnvironment.getApplication());
        IDGraphBars bars = new IDGraphBars(RuntimeEnvironment.getApplication());
        graph.addDelegate(bars);
        bars.setModeCount(2);
        bars.setFormat("%.0f");
        bars.layout(0, 0, 200, 100);
        // With no x range yet, nothing is drawn.
        assertEquals(List.of(), drawn(bars));

        graph.setMaxX(10);
        // The range set afterwards is used at the next draw: 0, 5 and 10 over 200 px.
        assertEquals(List.of("0@0", "5@100", "10@200"), drawn(bars));
    }
}
