/*
 * Maps animation progress through half a cosine wave, cos((t+1)π)/2 + 0.5, so 0.5 gives 0.5 and
 * 0.25 gives about 0.15.
 */
package interpolator;

import android.animation.TimeInterpolator;

/**
 * Eases a swim leg in and out: the fish starts slowly, is fastest halfway and slows down again
 * before the leg ends. 0 maps to 0 and 1 to 1.
 */
public class CustomInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
