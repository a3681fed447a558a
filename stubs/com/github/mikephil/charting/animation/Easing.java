// Stand-in for MPAndroidChart's Easing, which is not served here.
package com.github.mikephil.charting.animation;

/**
 * Easing curves passed to a chart's animation.
 */
public final class Easing {

    /**
     * Maps elapsed animation time (0..1) to progress (0..1).
     */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /**
     * Quadratic ease in, then ease out.
     */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            float t = input * 2f;
            if (t < 1f) {
                return 0.5f * t * t;
            }
            t -= 1f;
            return -0.5f * (t * (t - 2f) - 1f);
        }
    };

    private Easing() {
    }
}
