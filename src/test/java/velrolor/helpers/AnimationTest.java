/*
 * Steps animations by hand through Animation.getTransformation, the call a view's drawing makes
 * each frame, and checks the results at chosen times. The animations come from AnimationHelper and
 * from IDAnimation sets built by chaining calls. The first frame of each is at START, because an
 * animation without a start time takes it from its first frame. After that, each helper call names
 * a time in ms since that frame. The checks cover the alpha and the translation, the view's
 * visibility and layout height, end listeners, and shared repeats.
 */
package velrolor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AnimationHelper's fades and slides and IDAnimation's built sets and shared repeats, stepped frame by frame as a view's drawing steps them. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    /**
     * An arbitrary non-zero clock value; every frame time is START plus an offset.
     */
    private static final long START = 1000;

    /** The animation's transformation ms after its first frame, which is at ms 0. */
    private static Transformation at(Animation animation, long ms) {
        Transformation t = new Transformation();
        animation.getTransformation(START + ms, t);
        return t;
    }

    @Test
    public void fadesLeaveTheViewHiddenShownOrFaded() {
        View view = new View(RuntimeEnvironment.getApplication());
        AnimationHelper.fadeOut(view, 1f, 0f, 100);
        // The first frame only fixes the start time; the view is still visible.
        at(view.getAnimation(), 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0f, at(view.getAnimation(), 100).getAlpha(), 0.001f);
        // At the fade's full 100 ms the alpha reaches 0 and the view is made invisible.
        assertEquals(View.INVISIBLE, view.getVisibility());

        // Shown only once the fade, started 50 ms late, is done.
        AnimationHelper.fadeIn(view, 0f, 1f, 100, 50);
        at(view.getAnimation(), 0);
        // 50 ms in is the end of the delay, so the alpha is still at its start value 0.
        assertEquals(0f, at(view.getAnimation(), 50).getAlpha(), 0.001f);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // 150 ms is the 50 ms delay plus the 100 ms fade, the point at which the view becomes
        // visible.
        at(view.getAnimation(), 150);
        assertEquals(View.VISIBLE, view.getVisibility());

        AnimationHelper.fadeTo(view, 1f, 0.4f);
        at(view.getAnimation(), 0);
        at(view.getAnimation(), AnimationHelper.shortAnimTime);
        // After shortAnimTime the view's own alpha property holds 0.4, not just the
        // transformation.
        assertEquals(0.4f, view.getAlpha(), 0.001f);
    }

    @Test
    public void builtAnimationRunsItsPartsAndReportsItsEnd() {
        Animation slide = AnimationHelper.inFromRight();
        // Parent width 200, so the slide starts at a translation of 200, one parent width to the
        // right, and ends at 0.
        slide.initialize(50, 50, 200, 400);
        float[] m = new float[9];
        at(slide, 0).getMatrix().getValues(m);
        assertEquals(200f, m[Matrix.MTRANS_X], 0.001f);
        at(slide, AnimationHelper.shortAnimTime).getMatrix().getValues(m);
        assertEquals(0f, m[Matrix.MTRANS_X], 0.001f);

        View box = new View(RuntimeEnvironment.getApplication());
        box.setLayoutParams(new ViewGroup.LayoutParams(10, 0));
        final int[] ended = {0};
        // Alpha from 0 to 1 and a height from 0 to 100, with a delay of 100 and a shared duration
        // of 200.
        Animation grow = new IDAnimation().addAlpha(0f, 1f).addResize(box, 0, 100).withDelay(100)
                .setSharedDuration(200).setSharedAnimationListener(new IDAnimation.IDAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ended[0]++;
                    }
                }).getAnimation();
        grow.initialize(10, 0, 200, 400);
        at(grow, 0);
        // At 100 ms the alpha is halfway through its 200 ms while the height is still 0 and no end
        // has been reported.
        assertEquals(0.5f, at(grow, 100).getAlpha(), 0.001f);
        assertEquals(0, box.getLayoutParams().height);
        assertEquals(0, ended[0]);
        // By 300 ms both parts are finished and the shared listener has fired exactly once.
        assertEquals(1f, at(grow, 300).getAlpha(), 0.001f);
        assertEquals(100, box.getLayoutParams().height);
        assertEquals(1, ended[0]);
    }

    @Test
    public void sharedRepeatRepeatsEveryPart() {
        Animation once = new IDAnimation().addAlpha(0f, 1f).setSharedDuration(100)
                .setSharedRepeat(1, IDAnimation.RESTART).getAnimation();
        Animation always = new IDAnimation().addAlpha(0f, 1f).setSharedDuration(100)
                .setSharedRepeat(IDAnimation.INFINITE, IDAnimation.REVERSE).getAnimation();
        for (Animation a : new Animation[] {once, always})
            a.initialize(10, 10, 10, 10);
        at(once, 0);
        at(always, 0);
        // At 100 ms the first run of the once-repeated fade is complete, with alpha 1.
        assertEquals(1f, at(once, 100).getAlpha(), 0.001f);
        // the repeat starts at the next frame
        at(once, 110);
        // The repeat began at the frame at 110, so 160 is 50 ms into a 100 ms run and the alpha is
        // 0.5.
        assertEquals(0.5f, at(once, 160).getAlpha(), 0.001f);
        // Ten full 100 ms runs in REVERSE mode; an INFINITE repeat must still be running after
        // them.
        for (int ms = 100; ms <= 1000; ms += 100)
            at(always, ms);
        assertFalse(always.hasEnded());
        // 50 ms into the next run is the midpoint whichever way it runs, so the alpha is 0.5.
        assertEquals(0.5f, at(always, 1050).getAlpha(), 0.001f);
    }
}
