/*
 * Builds the library's custom views in code or from attribute sets, lays them out at fixed sizes
 * and draws them into bitmaps. It then checks pixels, text colours, listener calls and returned
 * touch results. Touches go straight to onTouchEvent, or arrive as a dispatched swipe followed by
 * drawn frames so the pager can settle. Adapters are checked by the items and child views they
 * keep after their lists change. Static state set by one test, the default fonts, is put back
 * before that test ends.
 */
package velrolor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import dk.torvino.configapp.R;

/** The library's own views as a layout uses them: their attributes, drawing, touches and listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    /**
     * The application context, enough for views that need no activity window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out at the given size and draws it, as its window would. */
    public static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs give the view this size whatever it asks for; the method is public and
        // static so the graph tests draw the same way.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Calls onTouchEvent directly, skipping dispatch and touch listeners, and returns whether
        // the view took the event.
        return view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger dragged across the pager, then frames drawn while it settles. */
    private static void swipe(View pager, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven events 10 ms apart: DOWN at fromX, nine MOVEs at each tenth of the way, and
            // UP at toX; from 310 to 10 each step is 30 px.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, fromX + (toX - fromX) * i / 10f, 50, 0));
        }
        View root = pager.getRootView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Forty frames 16 ms apart let time pass, so the pager's scroll can run on and the page
        // land before the next swipe.
        for (int i = 0; i < 40; i++) {
            SystemClock.sleep(16);
            root.draw(new Canvas(frame));
        }
    }

    @Test
    public void tappedSegmentIsSelectedAndReported() {
        // Blue is the primary colour and white the secondary; the pixel checks below rely on these
        // two.
        IDSegmentView segments = new IDSegmentView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primaryColor, "#ff0000ff").addAttribute(R.attr.secondaryColor, "#ffffffff").build());
        final TextView[] labels = new TextView[3];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new TextView(context);
            labels[i].setText("S" + i);
            segments.addView(labels[i]);
        }
        final List<Integer> reported = new ArrayList<>();
        segments.setOnSelectedClickListener(new IDSegmentView.OnSelectedClickListener() {
            @Override
            public void onSelected(int selected, View pressedView, IDSegmentView sourceView) {
                // The listener gets the label that was tapped along with its index.
                assertSame(labels[selected], pressedView);
                reported.add(selected);
            }
        });
        // The first draw lays the labels out, so the click lands on a placed view.
        draw(segments, 300, 40);
        labels[2].performClick();
        Bitmap shown = draw(segments, 300, 40);

        assertEquals(Arrays.asList(2), reported);
        // Three labels share 300 px, 100 each, so the third starts at 200.
        assertEquals(200, labels[2].getLeft());
        // The selected label's text takes the secondary colour and the others take the primary.
        assertEquals(Color.WHITE, labels[2].getCurrentTextColor());
        assertEquals(Color.BLUE, labels[0].getCurrentTextColor());
        // Inside the selected segment the background is blue; in an unselected one it is white.
        assertEquals(Color.BLUE, shown.getPixel(250, 8));
        assertEquals(Color.WHITE, shown.getPixel(150, 8));
    }

    @Test
    public void scratchedOffViewFadesAndReportsOnce() {
        // The icon is the covering image, and 12 px is the radius cleared around each touched
        // point.
        IDScratchView scratch = new IDScratchView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scratch, "@drawable/icon").addAttribute(R.attr.radius, "12px").build());
        final int[] scratched = {0};
        scratch.setOnScratchedListener(new IDScratchView.OnScratchedListener() {
            @Override
            public void onScratched(IDScratchView view) {
                scratched[0]++;
            }
        });
        draw(scratch, 48, 48);
        // A corner alone is not enough.
        touch(scratch, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scratch, MotionEvent.ACTION_UP, 0, 0);
        // Two seconds pass so any fade would have run; the corner is cleared, but the rest still
        // covers the view and nothing is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.TRANSPARENT, draw(scratch, 48, 48).getPixel(2, 2));
        assertNotEquals(Color.TRANSPARENT, draw(scratch, 48, 48).getPixel(30, 30));
        assertEquals(0, scratched[0]);

        // Strokes along rows 12 and 36 with radius 12 reach rows 0 to 24 and 24 to 48, together
        // the whole 48 px square.
        touch(scratch, MotionEvent.ACTION_DOWN, 0, 12);
        touch(scratch, MotionEvent.ACTION_MOVE, 48, 12);
        touch(scratch, MotionEvent.ACTION_MOVE, 48, 36);
        touch(scratch, MotionEvent.ACTION_MOVE, 0, 36);
        touch(scratch, MotionEvent.ACTION_UP, 0, 36);
        // Once scratched off, the view no longer takes touches.
        assertFalse(touch(scratch, MotionEvent.ACTION_DOWN, 24, 24));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing more frames after the fade must not report a second time.
        draw(scratch, 48, 48);
        draw(scratch, 48, 48);
        assertEquals(1, scratched[0]);
    }

    @Test
    public void selectedDotStandsOutInTheLine() {
        IDDotLineView dots = new IDDotLineView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.alignment, "right").build());
        dots.setDotCount(3);
        dots.setSelectedDot(1);
        // 8px dots 10px apart, against the right edge: 56-64, 74-82, 92-100.
        Bitmap shown = draw(dots, 100, 20);
        // Sampled at each dot's centre, 60, 78 and 96; the middle dot is the selected one.
        assertEquals(0xffbdbdbd, shown.getPixel(60, 10));
        assertEquals(0xff1565c0, shown.getPixel(78, 10));
        assertEquals(0xffbdbdbd, shown.getPixel(96, 10));
        // Left of the dots nothing is drawn.
        assertEquals(Color.TRANSPARENT, shown.getPixel(40, 10));
    }

    @Test
    public void continuousSwipeViewPagesPastTheFirstToTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The continuous attribute lets the pager wrap from the first item to the last.
        IDSwipeView pager = new IDSwipeView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.continuous, "true").build());
        final List<String> entered = new ArrayList<>();
        // onEnterView records the order in which items come on screen.
        IDSwipeViewAdapter<String> adapter = new IDSwipeViewAdapter<String>(R.layout.listitem_header, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            public void onEnterView(int currentItem, String item) {
                entered.add(item);
            }

            @Override
            public View getView(View v, int position, String item) {
                ((TextView) v.findViewById(R.id.name)).setText(item);
                return v;
            }
        };
        pager.setAdapter(adapter);
        // Attaching the pager to the activity gives it a size; idling then lays it out with a
        // shown.
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Forward to b, then back past a to c, the last.
        swipe(pager, 310, 10);
        swipe(pager, 10, 310);
        swipe(pager, 10, 310);
        shadowOf(Looper.getMainLooper()).idle();

        // a is entered when first shown, then b, a and c follow from the three swipes.
        assertEquals(Arrays.asList("a", "b", "a", "c"), entered);
        // The current item is a page position, not the list index: here it is 5 while c is shown.
        assertEquals(5, pager.getCurrentItem());
        String shown = null;
        // The page on screen is the child whose left edge sits at the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                shown = ((TextView) pager.getChildAt(i).findViewById(R.id.name)).getText().toString();
        assertEquals("c", shown);
        pager.setSwipeable(false);
        // With swiping off, the pager no longer takes a down event.
        assertFalse(touch(pager, MotionEvent.ACTION_DOWN, 10, 10));
    }

    @Test
    public void textViewTakesTheFontItsStyleNames() {
        // Only the style names the font; no typeface attribute is given.
        IDTextView text = new IDTextView(context, Robolectric.buildAttributeSet().setStyleAttribute("@style/RobotoBold").build());
        String sample = "Light Config 0123";
        // Fonts are compared by the width they give the same text, once with the bold asset and
        // once with the default face.
        Paint asset = new Paint(text.getPaint());
        asset.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        Paint plain = new Paint(text.getPaint());
        plain.setTypeface(Typeface.DEFAULT);
        assertEquals(asset.measureText(sample), text.getPaint().measureText(sample), 0.01f);
        assertNotEquals(plain.measureText(sample), text.getPaint().measureText(sample), 0.01f);
    }

    @Test
    public void scratchViewMadeInCodeKeepsItsBackgroundAndTakesTouches() {
        // Made with the context alone, with no attribute set and so no scratch image.
        IDScratchView scratch = new IDScratchView(context);
        scratch.setBackgroundColor(Color.GREEN);
        draw(scratch, 48, 48);
        // The second frame too fills the whole view with the background.
        assertEquals(Color.GREEN, draw(scratch, 48, 48).getPixel(40, 40));
        // With no scratch image there is no colour to measure: the finger lifts, nothing fades.
        assertTrue(touch(scratch, MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(touch(scratch, MotionEvent.ACTION_UP, 10, 10));
        // A second down that is still taken shows the view was not switched off.
        assertTrue(touch(scratch, MotionEvent.ACTION_DOWN, 10, 10));
    }

    @Test
    public void switchMadeInCodeDrawsAndToggles() {
        IDSwitchView toggle = new IDSwitchView(context);
        // Drawing before and after the toggle checks that both states draw at this size.
        draw(toggle, 60, 30);
        toggle.performClick();
        draw(toggle, 60, 30);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void boldTextViewStaysBoldWithOrWithoutDefaultFonts() {
        // Without default fonts, a bold style gives a bold typeface.
        assertTrue(new IDTextView(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build()).getTypeface().isBold());
        // The second name is the bold font, which the width check below expects for a bold view.
        IDTextView.setDefaultFonts(context, "Roboto-Light.ttf", "Roboto-Bold.ttf", "Roboto-LightItalic.ttf", "Roboto-LightItalic.ttf");
        try {
            IDTextView text = new IDTextView(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build());
            String sample = "Light Config 0123";
            Paint asset = new Paint(text.getPaint());
            asset.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
            assertEquals(asset.measureText(sample), text.getPaint().measureText(sample), 0.01f);
        } finally {
            // The default fonts are static, so they are cleared for the tests that follow.
            IDTextView.defaultFonts = null;
        }
    }

    private static List<String> shown(IDAdapter<String> adapter) {
        // The adapter's items in its own order, read position by position.
        return IntStream.range(0, adapter.getCount()).mapToObj(adapter::getItem).collect(Collectors.toList());
    }

    @Test
    public void sortedAdapterTakesNewItemsAndAddsToThem() {
        ArrayList<String> first = new ArrayList<>(Arrays.asList("b", "a"));
        // The last argument keeps items in compare order, so b, a are shown as a, b.
        IDAdapter<String> adapter = new IDAdapter<String>(context, R.layout.listitem_header, first, true) {
            @Override
            public View getView(View layoutView, String item) {
                return layoutView;
            }

            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        };
        // The adapter's own list handed back keeps its items.
        adapter.setItems(first);
        assertEquals(Arrays.asList("a", "b"), shown(adapter));

        // New items replace the old ones, b among them, and an added item takes its sorted place.
        adapter.setItems(new ArrayList<>(Arrays.asList("d", "c")));
        adapter.add("a");
        assertEquals(Arrays.asList("a", "c", "d"), shown(adapter));
    }

    @Test
    public void swipeAdaptersFollowAShorterOrRemovedList() {
        IDSwipeViewAdapter<String> adapter = new IDSwipeViewAdapter<String>(R.layout.listitem_header, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            public void onEnterView(int currentItem, String item) {
            }

            @Override
            public View getView(View v, int position, String item) {
                ((TextView) v.findViewById(R.id.name)).setText(item);
                return v;
            }
        };
        FrameLayout pages = new FrameLayout(context);
        // Makes a page in the container for each of the three items.
        for (int i = 0; i < 3; i++)
            adapter.instantiateItem(pages, i);
        // Shrinking the list to one item removes the pages past it and rebinds the first page to
        // x.
        adapter.setItems(new ArrayList<>(Arrays.asList("x")));
        assertEquals(1, pages.getChildCount());
        assertNull(adapter.getViewAtPosition(2));
        assertEquals("x", ((TextView) pages.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // A null list removes every page.
        adapter.setItems(null);
        assertEquals(0, pages.getChildCount());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeItemView<String> pager = new SwipeItemView<String>(activity, R.layout.listitem_header, new ArrayList<>(Arrays.asList("a", "b"))) {
            @Override
            public void onEnterView(int currentItem, String item) {
            }

            @Override
            public View getView(View v, int position, String item) {
                return v;
            }
        };
        activity.setContentView(pager);
        // Idling lays the attached pager out with a page per item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        pager.setItems(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void itemIsRemovedPastASectionWithoutAList() {
        SectionListAdapter<String, String> sections = new SectionListAdapter<String, String>(context, R.layout.listitem_header, R.layout.listitem_header) {
            @Override
            public View getHeaderView(int position, View convertView, ViewGroup parent, String item) {
                return convertView;
            }

            @Override
            public View getItemView(int position, View convertView, ViewGroup parent, String item) {
                return convertView;
            }
        };
        // Section A has a null list, so removing an item must step past it.
        sections.addSection("A", null);
        sections.addSection("B", new ArrayList<>(Arrays.asList("b1", "b2")));
        sections.removeItem("b1");
        // The count holds both headers and b2: A at 0, B at 1 and b2 at 2.
        assertEquals(3, sections.getCount());
        assertEquals("b2", sections.getItem(2));
    }
}
