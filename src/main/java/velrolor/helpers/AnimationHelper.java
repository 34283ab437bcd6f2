/*
 * Builds and starts short view animations: slides across the parent, fades returned as Animation
 * objects, and fades started directly on a View. The Animation-returning methods each add one
 * translate or alpha step to an IDAnimation, set its shared duration (and for slides an accelerate
 * interpolator), then return getAnimation(). The View methods build an AlphaAnimation themselves,
 * and an end listener sets the view's final alpha or visibility. shortAnimTime is read on each
 * call, so a change to it affects every later animation that uses it.
 */
package velrolor.helpers;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {
    /**
     * Duration in milliseconds for most helpers here; it is public, static and non-final, so a
     * write from anywhere changes every later animation built from it.
     */
    public static int shortAnimTime = 200;
    public static int mediumAnimTime = 400;
    public static int longAnimTime = 500;
    
    /**
     * X runs from 1 to 0 in RELATIVE_TO_PARENT units, so the view starts one parent width to the
     * right and ends in place with Y unchanged; the accelerate interpolator starts slow and speeds
     * up.
     */
    public static Animation inFromRight() {
        IDAnimation anim = new IDAnimation();

        anim.addTranslate(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        anim.setSharedDuration(shortAnimTime);
        anim.setSharedInterpolator(new AccelerateInterpolator());

        return anim.getAnimation();
    }
    
    /**
     * Passes bare coordinates with no relative types and uses a fixed 200 ms instead of
     * shortAnimTime, so changing shortAnimTime does not affect this animation.
     */
    public static Animation moveToAnimation(float fromX, float toX, float fromY, float toY) {
        IDAnimation anim = new IDAnimation();

        anim.addTranslate(fromX, toX, fromY, toY);
                
        anim.setSharedDuration(200L);
        anim.setSharedInterpolator(new AccelerateInterpolator());

        return anim.getAnimation();
    }
    
    /**
     * This is the reverse of inFromRight: X goes from 0 to 1 parent width, and the view moves off
     * to the right.
     */
    public static Animation outToRightAnimation() {
        IDAnimation anim = new IDAnimation();

        anim.addTranslate(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        anim.setSharedDuration(shortAnimTime);
        anim.setSharedInterpolator(new AccelerateInterpolator());

        return anim.getAnimation();
    }

    /**
     * X goes from -1 to 0: the view enters from one parent width to the left.
     */
    public static Animation inFromLeftAnimation() {
        IDAnimation anim = new IDAnimation();

        anim.addTranslate(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        anim.setSharedDuration(shortAnimTime);
        anim.setSharedInterpolator(new AccelerateInterpolator());

        return anim.getAnimation();
    }

    /**
     * X goes from 0 to -1: the view leaves to the left.
     */
    public static Animation outToLeftAnimation() {
        IDAnimation anim = new IDAnimation();

        anim.addTranslate(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        anim.setSharedDuration(shortAnimTime);
        anim.setSharedInterpolator(new AccelerateInterpolator());

        return anim.getAnimation();
    }

    /**
     * Only the duration is set; unlike the slides, no interpolator is chosen here.
     */
    public static Animation fadeTo(float startAlpha, float toAlpha) {
        IDAnimation anim = new IDAnimation();

        anim.addAlpha(startAlpha, toAlpha);

        anim.setSharedDuration(shortAnimTime);

        return anim.getAnimation();
    }

    /**
     * A view Animation only changes how the view is drawn, so without the end listener the view
     * would return to its old alpha once the fade finished; setAlpha(toAlpha) makes the final
     * value stick.
     */
    public static void fadeTo(final View v, float startAlpha, final float toAlpha) {
        Animation anim = new AlphaAnimation(startAlpha, toAlpha);
        anim.setDuration(shortAnimTime);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setAlpha(toAlpha);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }

    /**
     * After speed milliseconds the listener sets INVISIBLE whatever toAlpha is; INVISIBLE keeps
     * the view's layout space, unlike GONE.
     */
    public static void fadeOut(final View v, float startAlpha, float toAlpha, int speed) {
        Animation anim = new AlphaAnimation(startAlpha, toAlpha);
        anim.setDuration(speed);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);

            }

        });
        // Clears any animation still running on the view so the new fade takes its place.
        v.clearAnimation();
        v.startAnimation(anim);
    }

    /**
     * offset delays the start by that many milliseconds. All callbacks go to the caller's
     * listener, and this overload does not change visibility.
     */
    public static void fadeIn(final View v, float startAlpha, float toAlpha, int speed, int offset,
            Animation.AnimationListener listener) {
        Log.d("FadeIn", "" + v);
        Animation anim = new AlphaAnimation(startAlpha, toAlpha);
        anim.setDuration(speed);
        anim.setStartOffset(offset);
        anim.setAnimationListener(listener);
        v.clearAnimation();
        v.startAnimation(anim);
    }

    /**
     * The listener sets VISIBLE only when the fade ends, which undoes the INVISIBLE set by
     * fadeOut.
     */
    public static void fadeIn(final View v, float startAlpha, float toAlpha, int speed, int offset) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);

            }
        };

        fadeIn(v, startAlpha, toAlpha, speed, offset, listener);
    }
}
