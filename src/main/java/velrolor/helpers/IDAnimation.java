package velrolor.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * Builder that collects animations into one AnimationSet. Each with...() call applies to the most
 * recently added animation only.
 */
public class IDAnimation {
		/** Constant used in conjunction with withRepeat() to indicate that the animation
		 * should play indefinitely, never stopping.
		 */
		public static int INFINITE = Animation.INFINITE;
		
		/** When the animation reaches the end and repeat count is INFINITE
		 * or a positive value, the animation plays backward (and then forward again).
		 */
		public static int REVERSE = Animation.REVERSE;
		
		/** When the animation reaches the end and the repeat count is INFINITE
		 * or a positive value, the animation restarts from the beginning.
		 */
		public static int RESTART = Animation.RESTART;
		
		/**
		 * Simplified version of AnimationListener where all functions are optional
		 */
		public static abstract class IDAnimationListener implements Animation.AnimationListener {
			public void onAnimationEnd(Animation animation) { /* Stub */ }
			public void onAnimationRepeat(Animation animation) { /* Stub */ }
			public void onAnimationStart(Animation animation) { /* Stub */ }
		}
		
		private Animation.AnimationListener sharedListener = null;
		private Interpolator sharedInterpolator = null;
		/**
		 * -1 means unset; otherwise 1 is true and 0 is false.
		 */
		private int sharedFillAfter = -1;
		private int sharedFillBefore = -1;
		private long sharedDuration = -1;
		private long sharedStartTime = -1;
		/**
		 * The shared repeat is applied only once setSharedRepeat has set a mode (-1 means unset).
		 */
		private int sharedRepeatCount = 1;
		private int sharedRepeatMode = -1;
		
		private ArrayList<Animation> animations = new ArrayList<Animation>(); 
		private Animation lastAnimation = null;
		
		public Animation getAnimation() {
			// The set shares an interpolator with its children only when one was given.
			AnimationSet anim = new AnimationSet(sharedInterpolator != null);
			
			if (sharedInterpolator != null) {
				anim.setInterpolator(sharedInterpolator);
			}
			
			if (sharedListener != null) {
				anim.setAnimationListener(sharedListener);
			}
			
			if (sharedRepeatMode >= 0) {
				anim.setRepeatCount(sharedRepeatCount);
				anim.setRepeatMode(sharedRepeatMode);
			}
			
			if (sharedFillAfter >= 0) {
				anim.setFillAfter(sharedFillAfter == 1 ? true : false);	
			}
			
			if (sharedFillBefore >= 0) {
				anim.setFillBefore(sharedFillBefore == 1 ? true : false);
			}
			
			for (Animation a : animations) {
				// Shared values are applied at build time and overwrite any matching with...()
				// value on each animation.
				if (sharedDuration >= 0) {
					a.setDuration(sharedDuration);
				}
				
				if (sharedFillAfter >= 0) {
					a.setFillAfter(sharedFillAfter == 1 ? true : false);	
				}
				
				if (sharedFillBefore >= 0) {
					a.setFillBefore(sharedFillBefore == 1 ? true : false);
				}
				
				if (sharedStartTime >= 0) {
					a.setStartTime(sharedStartTime);
				}
				
				// The set itself ignores a repeat count, so each animation repeats.
				if (sharedRepeatMode >= 0) {
					a.setRepeatCount(sharedRepeatCount);
					a.setRepeatMode(sharedRepeatMode);
				}
				
				// The same Animation instances are added to every set this method builds.
				anim.addAnimation(a);
			}
			
			return anim;
		}
		
		/**
		 * Shares the interpolator to all animations.
		 */
		public IDAnimation setSharedInterpolator(final Interpolator interpolator) {
			sharedInterpolator = interpolator;
			
			return this;
		}
		
		/**
		 * Shares repeat count and mode to all animations.
		 */
		public IDAnimation setSharedRepeat(int repeatCount, int repeatMode) {
			sharedRepeatCount = repeatCount;
			sharedRepeatMode = repeatMode;
			
			return this;
		}
		
		/**
		 * Shares the duration to all animations.
		 */
		public IDAnimation setSharedDuration(long duration) {
			sharedDuration = duration;
			
			return this;
		}
		
		/**
		 * Shares the fillAfter to all animations.
		 */
		public IDAnimation setSharedFillAfter(boolean fillAfter) {
			sharedFillAfter = fillAfter == true ? 1 : 0;
			
			return this;
		}
		
		/**
		 * Shares the fillBefore to all animations.
		 */
		public IDAnimation setSharedFillBefore(boolean fillBefore) {
			sharedFillBefore = fillBefore == true ? 1 : 0;
			
			return this;
		}
		
		/**
		 * Shares the listener to all animations.
		 */
		public IDAnimation setSharedAnimationListener(final Animation.AnimationListener listener) {
			sharedListener = listener;
			
			return this;
		}
		
		/**
		 * Adds an alpha animation to the set
		 * @param from
		 * @param to
		 * @return IDAnimation
		 */
		public IDAnimation addAlpha(float from, float to) {
			animations.add(lastAnimation = new AlphaAnimation(from, to));
			
			return this;
		}
		
		/**
		 * Adds an resize animation to the set
		 * @param view
		 * @param from
		 * @param to
		 */
		public IDAnimation addResize(View view, int from, int to) {
			animations.add(lastAnimation = new ResizeAnimation(view, from, to));
			
			return this;
		}
		
		/**
		 * Adds an translate animation to the set
		 * @param fromXDelta
		 * @param toXDelta
		 * @param fromYDelta
		 * @param toYDelta
		 */
		public IDAnimation addTranslate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			animations.add(lastAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta));
			
			return this;
		}
		
		/**
		 * Adds an translate animation to the set
		 * @param fromXType
		 * @param fromXValue
		 * @param toXType
		 * @param toXValue
		 * @param fromYType
		 * @param fromYValue
		 * @param toYType
		 * @param toYValue
		 */
		public IDAnimation addTranslate(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
			animations.add(lastAnimation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue));
			
			return this;
		}
		
		/**
		 * Adds an rotate animation to the set
		 * @param fromDegrees
		 * @param toDegrees
		 * @param pivotXValue
		 * @param pivotYValue
		 */
		public IDAnimation addRotate(float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue) {
			animations.add(lastAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotXValue, pivotYValue));
			
			return this;
		}
		
		/**
		 * Adds an scale animation to the set
		 * @param fromScale animates from fromScale to toScale
		 * @param toScale
		 * @param pivotXValue
		 * @param pivotYValue
		 */
		public IDAnimation addScale(float fromScale, float toScale, float pivotXValue, float pivotYValue) {
			animations.add(lastAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, pivotXValue, pivotYValue));
			
			return this;
		}
		
		public IDAnimation withDelay(long startOffset) {
			if (lastAnimation != null) {
				lastAnimation.setStartOffset(startOffset);
			}
			
			return this;
		}
		
		public IDAnimation withDuration(long duration) {
			if (lastAnimation != null) {
				lastAnimation.setDuration(duration);
			}
			
			return this;
		}
		
		public IDAnimation withInterpolator(Interpolator interpolator) {
			if (lastAnimation != null) {
				lastAnimation.setInterpolator(interpolator);
			}
			
			return this;
		}
		
		public IDAnimation withFillAfter(boolean value) {
			if (lastAnimation != null) {
				lastAnimation.setFillAfter(value);
			}
			
			return this;
		}
		
		public IDAnimation withFillBefore(boolean value) {
			if (lastAnimation != null) {
				lastAnimation.setFillBefore(value);
			}
			
			return this;
		}
		
		public IDAnimation withRepeat(int repeatCount, int repeatMode) {
			if (lastAnimation != null) {
				lastAnimation.setRepeatCount(repeatCount);
				lastAnimation.setRepeatMode(repeatMode);
			}
			
			return this;
		}
		
		public IDAnimation withAnimationListener(Animation.AnimationListener listener) {
			if (lastAnimation != null) {
				lastAnimation.setAnimationListener(listener);
			}
			
			return this;
		}		
	}
