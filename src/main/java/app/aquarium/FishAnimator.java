/*
 * Runs the swimming, bobbing, turning and scrolling animations for fish image views on Android
 * animators, plus a repeated sound. Most positions are percentages of X and Y bounds, which
 * setXBounds and setYBounds must set first, because each axis animator turns its percentages into
 * pixels when it is built. startAnimation picks one of seven random paths for the given EntryMode
 * and records the set in a map keyed by fish, and only recorded sets can be stopped by
 * cancelAnimation. animateIn and animateSwim spin, flip and bob the fish and hold its selected
 * flag meanwhile, which keeps animateSwim from overlapping them.
 */
package app.aquarium;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.HashMap;
import java.util.Map;

import app.screens.SoundHelper;
import interpolator.CustomInterpolator;

public class FishAnimator {


    private enum Axis{
        X,
        Y
    }

    /**
     * Inflated again on each createFlipAnimator call, so every animation gets its own flip
     * animator instance.
     */
    private static int flipAnimatorRes = R.animator.flipping;

    private Context context;
    /**
     * Every percentage conversion is measured against these bounds. They stay 0 until setXBounds
     * and setYBounds run.
     */
    private int minX, maxX;
    private int minY, maxY;

    /**
     * Only startAnimation adds to this map and cancelAnimation removes from it. FishView does not
     * override equals or hashCode, so each fish object is its own key.
     */
    private Map<FishView, AnimatorSet> animators = new HashMap<>();

    public FishAnimator(Context context) {
        this.context = context;
    }

    // Converts a percentage of the axis bounds into a distance in pixels
    private float percentToDistance(Axis axis, int percent){
        if(axis == Axis.X){
            // The multiply and divide happen in int before the result widens to float, so
            // fractions are dropped: with bounds 0..1080, 32 percent gives 34560/100 = 345, not
            // 345.6.
            return percent*(maxX-minX)/100;
        } else if(axis == Axis.Y){
            return percent*(maxY-minY)/100;
        }
        return 0f;
    }

    // Converts a distance in pixels into a percentage of the axis bounds
    private int distanceToPercent(Axis axis, float distance){
        int max = 0, min = 0;
        if(axis == Axis.X){
            max = maxX;
            min = minX;
        } else if(axis == Axis.Y){
            max = maxY;
            min = minY;
        } else {
            return 0;
        }
        // Divides by one hundredth of the span plus one: with bounds 0..1079 the divisor is 10.8,
        // so 540 px gives 50. While both bounds are still 0 the divisor is 0.01, so each pixel
        // counts as 100 percent. The cast truncates toward zero.
        return (int)(distance/((max-min+1)/100f));
    }

    /**
     * Drives translationX in raw pixels, not percentages. Its 1400 ms is replaced when animateIn
     * calls setDuration on the enclosing set.
     */
    private ValueAnimator createTranslationXAnimator(final FishView fishView,
                                                     int xStart, int xEnd){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(xStart, xEnd);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fishView.getImageView().setTranslationX(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1400);
        return valueAnimator;
    }

    /**
     * Bobs translationY in pixels. REVERSE makes each repeat run backward, so an odd count such as
     * 3 gives four legs, out, back, out, back, and ends at yStart.
     */
    private ValueAnimator createTranslationYAnimator(final FishView fishView, int repeat,
                                                     int yStart, int yEnd){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(yStart, yEnd);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fishView.getImageView().setTranslationY(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(repeat);
        valueAnimator.setDuration(400);
        return valueAnimator;
    }

    /**
     * Unlike the two pixel builders above, start and end are percentages, converted once here, so
     * later bound changes do not affect an animator already built. offset becomes the start delay,
     * and the sets below use it to sequence moves while every child starts together. With
     * repeatCount 0 the repeatMode argument has no effect, so callers pass 0 for it.
     */
    private ValueAnimator createAxisAnimator(final FishView fishView, final Axis axis,
                                             int start, int end, int duration, int offset, int repeatMode, int repeatCount){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(percentToDistance(axis, start),
                percentToDistance(axis, end));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if(axis == Axis.X){
                    fishView.getImageView().setTranslationX(value);
                } else if(axis == Axis.Y){
                    fishView.getImageView().setTranslationY(value);
                }
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(offset);
        valueAnimator.setRepeatMode(repeatMode);
        valueAnimator.setRepeatCount(repeatCount);

        return valueAnimator;
    }

    /**
     * The resource must inflate to a single ObjectAnimator, or the cast throws ClassCastException.
     * The 4000 ms set here replaces the resource's duration, and animateIn and animateSwim replace
     * it again through their set's setDuration.
     */
    private ObjectAnimator createFlipAnimator(FishView fishView){
        ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, flipAnimatorRes);
        objectAnimator.setTarget(fishView.getImageView());
        objectAnimator.setDuration(4000);
        return objectAnimator;
    }

    /**
     * Builds one of seven randomly chosen back-and-forth paths from where the fish is now. getX
     * and getY include any translation left by an earlier run. Every variant returns X to
     * startXPercent, and each vertical move reverses once, so the fish ends where the path began.
     */
    private AnimatorSet createOnScreenAnimation(final FishView fishView){
                View fish = fishView.getImageView();
                int startXPercent = distanceToPercent(Axis.X, fish.getX());
                int startYPercent = distanceToPercent(Axis.Y, fish.getY());
                // randomInt includes both ends, so variant is 1 to 7, and the default branch is
                // reached only if that range changes.
                int variant = randomInt(1, 7);

        AnimatorSet onScreenAnimatorSet = new AnimatorSet();
                ValueAnimator xAnimator1;
                ValueAnimator xAnimator2;
                ValueAnimator xAnimator3;

                ValueAnimator yAnimator1;


                // A fish above the lower limit waits before swimming and starts from that limit
                int endYPercent = distanceToPercent(Axis.Y, minY + 100);
                // minY + 100 is converted as a plain distance, not as an offset from minY. With Y
                // bounds 200..1199 the divisor is 10, so the limit is 300/10 = 30 percent, and a
                // fish at 25 percent gets the 3000 ms delay and a path that starts at 30.
                if(startYPercent < endYPercent){
                    onScreenAnimatorSet.setStartDelay(3000);
                    startYPercent = endYPercent;
                }

                // play().with() starts all children together, so each animator's start delay sets
                // the order. Case 1: the fish swims right 32 percent over 0..4000 ms, holds until
                // 7000 ms, then returns over 6000 ms, ending at 13000 ms. The vertical dip starts
                // at 2000 ms and takes 4000 ms out and 4000 ms back, ending at 10000 ms.
                switch (variant) {
                    case 1:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 32, 4000, 0, 0, 0);
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + randomInt(15, 30), 4000, 2000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 32, startXPercent, 6000, 7000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2);
                        break;
                    case 2:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 10, 3000, 0, 0, 0);
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + randomInt(15, 30), 4000, 2000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 10, startXPercent + 30, 3000, 5000, 0, 0);
                        xAnimator3 = createAxisAnimator(fishView, Axis.X, startXPercent + 30, startXPercent, 5000, 8000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2)
                                .with(xAnimator3);
                        break;
                    case 3:
                        // Here the vertical move starts at once and the first X leg waits 2000 ms,
                        // so the fish sinks before it swims. The X legs run 2000..5000, 6000..9000
                        // and 9000..13000 ms.
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + randomInt(15, 30), 4000, 0, ValueAnimator.REVERSE, 1);
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 20, 3000, 2000, 0, 0);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 20, startXPercent + 30, 3000, 6000, 0, 0);
                        xAnimator3 = createAxisAnimator(fishView, Axis.X, startXPercent + 30, startXPercent, 4000, 9000, 0, 0);

                        onScreenAnimatorSet
                                .play(yAnimator1)
                                .with(xAnimator1)
                                .with(xAnimator2)
                                .with(xAnimator3);
                        break;
                    case 4:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 20, 5000, 0, 0, 0);
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + randomInt(5, 15), 6000, 3000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 20, startXPercent, 6000, 8000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2);
                        break;
                    case 5:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 23, 4000, 0, 0, 0);
                        // Subtracting makes the fish rise instead of sink, since a smaller Y is
                        // higher on screen.
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - randomInt(5, 15), 6000, 3000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 23, startXPercent, 6000, 8000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2);
                        break;
                    case 6:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 5, 4000, 0, 0, 0);
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - randomInt(3, 10), 5000, 3000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 5, startXPercent, 5000, 7000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2);
                        break;
                    case 7:
                        xAnimator1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 4, 4000, 0, 0, 0);
                        yAnimator1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + randomInt(3, 10), 5000, 3000, ValueAnimator.REVERSE, 1);
                        xAnimator2 = createAxisAnimator(fishView, Axis.X, startXPercent + 4, startXPercent, 5000, 7000, 0, 0);

                        onScreenAnimatorSet
                                .play(xAnimator1)
                                .with(yAnimator1)
                                .with(xAnimator2);
                        break;
                    default:
                        throw new IllegalArgumentException("Argument path: " + variant + " is illegal");
                }
                return onScreenAnimatorSet;

    }

    /**
     * Builds one of seven longer random paths. Their X targets go past 100 percent or start from
     * fixed percentages, so the fish leaves and re-enters the bound range. delay becomes the whole
     * set's start delay, and startAnimation passes its scrollOffset here. Zero-length scale
     * animators fix the facing at time 0, and a later scale between 1 and -1 mirrors the image
     * before the return leg.
     */
    private AnimatorSet createOffScreenAnimation(final FishView fishView, int delay){
        AnimatorSet mainSet;
        View view = fishView.getImageView();

        ValueAnimator xTranslate1;
        ValueAnimator xTranslate2;

        ValueAnimator xTranslate3;
        ValueAnimator xTranslate4;
        ValueAnimator xTranslate5;
        ValueAnimator yTranslate1;
        ValueAnimator yTranslate2;
        ValueAnimator yTranslate3;

        ObjectAnimator scaleX1, scaleX2;


        int startXPercent = distanceToPercent(Axis.X, view.getX());
        int startYPercent = distanceToPercent(Axis.Y, view.getY());
        int variant = randomInt(1, 7);


        mainSet = new AnimatorSet();

        switch (variant) {
            // Case 1: out to +60 percent by 4000 ms, back to +30 by 10000 ms, then out to +130 by
            // 17000 ms, and back to the start over 17000..27000 ms. The turn runs over
            // 12000..13000 ms, during that outward leg.
            case 1:
                // Duration 0 with no delay sets scaleX to 1 as soon as the set starts, undoing any
                // mirroring left by an earlier run.
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, 1f, 0, 0);

                xTranslate1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 60, 4000, 0, 0, 0);
                xTranslate2 = createAxisAnimator(fishView, Axis.X, startXPercent + 60, startXPercent + 30, 6000, 4000, 0, 0);
                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent + 5, 3500, 4000, 0, 0);

                xTranslate3 = createAxisAnimator(fishView, Axis.X, startXPercent + 30, startXPercent + 130, 7000, 10000, 0, 0);
                // yTranslate3 continues from yTranslate1's end at 7500 ms.
                yTranslate3 = createAxisAnimator(fishView, Axis.Y, startYPercent + 5, startYPercent - 3, 4000, 7500, 0, 0);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 1000, 12000);

                xTranslate5 = createAxisAnimator(fishView, Axis.X, startXPercent + 130, startXPercent, 10000, 17000, 0, 0);


                // These replace the linear interpolator each axis animator was built with.
                xTranslate1.setInterpolator(new DecelerateInterpolator());
                xTranslate2.setInterpolator(new DecelerateInterpolator());
                xTranslate3.setInterpolator(new CustomInterpolator());
                xTranslate5.setInterpolator(new LinearInterpolator());
                yTranslate1.setInterpolator(new CustomInterpolator());
                yTranslate3.setInterpolator(new CustomInterpolator());


                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(xTranslate2)
                        .with(yTranslate1)
                        .with(xTranslate3)
                        .with(yTranslate3)
                        .with(xTranslate5);
                break;
            case 2:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, 1f, 0, 0);


                xTranslate1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 60, 4000, 0, 0, 0);
                xTranslate2 = createAxisAnimator(fishView, Axis.X, startXPercent + 60, startXPercent + 20, 7000, 4000, 0, 0);

                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 5, 3500, 4000, 0, 0);

                xTranslate3 = createAxisAnimator(fishView, Axis.X, startXPercent + 20, startXPercent + 130, 5000, 11000, 0, 0);
                yTranslate3 = createAxisAnimator(fishView, Axis.Y, startYPercent - 5, startYPercent + 3, 4000, 7500, 0, 0);

                // The turn runs over 15500..16000 ms and ends just as the 10000 ms return leg
                // begins at 16000 ms.
                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 500, 15500);

                xTranslate5 = createAxisAnimator(fishView, Axis.X, startXPercent + 130, startXPercent, 10000, 16000, 0, 0);


                xTranslate1.setInterpolator(new DecelerateInterpolator());
                xTranslate2.setInterpolator(new DecelerateInterpolator());
                xTranslate3.setInterpolator(new CustomInterpolator());
                xTranslate5.setInterpolator(new LinearInterpolator());
                yTranslate1.setInterpolator(new CustomInterpolator());
                yTranslate3.setInterpolator(new CustomInterpolator());


                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(xTranslate2)
                        .with(yTranslate1)
                        .with(xTranslate3)
                        .with(yTranslate3)
                        .with(xTranslate5);
                break;
            case 3:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, 1f, 0, 0);

                xTranslate1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 20, 4000, 0, 0, 0);
                xTranslate2 = createAxisAnimator(fishView, Axis.X, startXPercent + 20, startXPercent + 10, 4000, 4000, 0, 0);

                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 8, 3500, 4000, 0, 0);

                xTranslate3 = createAxisAnimator(fishView, Axis.X, startXPercent + 10, startXPercent + 90, 4000, 8000, 0, 0);
                yTranslate3 = createAxisAnimator(fishView, Axis.Y, startYPercent - 8, startYPercent - 4, 4000, 7500, 0, 0);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 1000, 10000);

                xTranslate5 = createAxisAnimator(fishView, Axis.X, startXPercent + 90, startXPercent, 10000, 12000, 0, 0);

                // Only these two change, so xTranslate1, xTranslate2, yTranslate1 and yTranslate3
                // keep the linear interpolator from createAxisAnimator.
                xTranslate3.setInterpolator(new CustomInterpolator());
                xTranslate5.setInterpolator(new AccelerateInterpolator());

                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(xTranslate2)
                        .with(yTranslate1)
                        .with(xTranslate3)
                        .with(yTranslate3)
                        .with(xTranslate5);
                break;
            case 4:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, 1f, 0, 0);


                // Out to +90, back to +70, out to +90 again by 12000 ms, turning over 9000..10000
                // ms while still heading out, then back to the start over 5000 ms.
                xTranslate1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 90, 4000, 0, 0, 0);
                xTranslate2 = createAxisAnimator(fishView, Axis.X, startXPercent + 90, startXPercent + 70, 4000, 4000, 0, 0);

                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 8, 3500, 4000, 0, 0);

                xTranslate3 = createAxisAnimator(fishView, Axis.X, startXPercent + 70, startXPercent + 90, 4000, 8000, 0, 0);
                yTranslate3 = createAxisAnimator(fishView, Axis.Y, startYPercent - 8, startYPercent - 4, 4000, 7500, 0, 0);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 1000, 9000);

                xTranslate5 = createAxisAnimator(fishView, Axis.X, startXPercent + 90, startXPercent, 5000, 12000, 0, 0);

                xTranslate1.setInterpolator(new CustomInterpolator());
                xTranslate2.setInterpolator(new CustomInterpolator());
                yTranslate1.setInterpolator(new CustomInterpolator());
                xTranslate3.setInterpolator(new CustomInterpolator());
                yTranslate3.setInterpolator(new CustomInterpolator());
                xTranslate5.setInterpolator(new AccelerateInterpolator());

                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(xTranslate2)
                        .with(yTranslate1)
                        .with(xTranslate3)
                        .with(yTranslate3)
                        .with(xTranslate5);
                break;
            case 5:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, 1f, 0, 0);

                // One repeated leg: out 50 percent and back, 4000 ms each way. The turn runs over
                // 2000..3000 ms, while the fish is still heading out.
                xTranslate1 = createAxisAnimator(fishView, Axis.X, startXPercent, startXPercent + 50, 4000, 0, ValueAnimator.REVERSE, 1);
                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 5, 3500, 0, ValueAnimator.REVERSE, 1);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 1000, 2000);

                mainSet.setInterpolator(new CustomInterpolator());

                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(yTranslate1);
                break;
            case 6:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 0, 0);


                // Unlike case 5, X uses fixed percentages: the fish starts mirrored at 100
                // percent, goes to 50 and back to 100, and turns to scaleX 1 at 2000..3000 ms.
                xTranslate1 = createAxisAnimator(fishView, Axis.X, 100, 50, 4000, 0, ValueAnimator.REVERSE, 1);
                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 5, 3500, 0, ValueAnimator.REVERSE, 1);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, -1f, 1f, 1000, 2000);

                mainSet.setInterpolator(new CustomInterpolator());

                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(yTranslate1);
                break;
            case 7:
                scaleX1 = createScaleAnimator(fishView, Axis.X, 0, 1f, -1f, 0, 0);


                // Case 7 uses fixed percentages: in from 100 to 10 by 6000 ms, a wiggle out to 30
                // and back to 10 by 14000 ms with the turn at 11000..12000 ms, then out to 120 by
                // 26000 ms. Unlike the other cases it ends outside the bound range, not where it
                // started.
                xTranslate1 = createAxisAnimator(fishView, Axis.X, 100, 10, 6000, 0, 0, 0);
                xTranslate2 = createAxisAnimator(fishView, Axis.X, 10, 30, 4000, 6000, 0, 0);
                xTranslate3 = createAxisAnimator(fishView, Axis.X, 30, 10, 4000, 10000, 0, 0);

                yTranslate1 = createAxisAnimator(fishView, Axis.Y, startYPercent, startYPercent - 8, 3500, 6000, 0, 0);
                yTranslate2 = createAxisAnimator(fishView, Axis.Y, startYPercent - 8, startYPercent - 4, 4000, 9500, 0, 0);

                scaleX2 = createScaleAnimator(fishView, Axis.X, 0, -1f, 1f, 1000, 11000);

                xTranslate4 = createAxisAnimator(fishView, Axis.X, 10, 120, 12000, 14000, 0, 0);


                xTranslate1.setInterpolator(new CustomInterpolator());
                xTranslate2.setInterpolator(new CustomInterpolator());
                yTranslate1.setInterpolator(new CustomInterpolator());
                xTranslate3.setInterpolator(new CustomInterpolator());
                xTranslate4.setInterpolator(new AccelerateInterpolator());
                yTranslate2.setInterpolator(new CustomInterpolator());

                mainSet.play(xTranslate1)
                        .with(scaleX1)
                        .with(scaleX2)
                        .with(xTranslate2)
                        .with(yTranslate1)
                        .with(xTranslate3)
                        .with(yTranslate2)
                        .with(xTranslate4);
                break;
        }

        mainSet.setStartDelay(delay);
        return mainSet;
    }

    /**
     * One full clockwise turn per 1000 ms, plus repeat more, so 3 gives four turns. The listener
     * goes on this animator, not on the enclosing set, so it hears the rotation's own start, end
     * and cancel.
     */
    private ObjectAnimator createRotationAnimator(final FishView fishView, int repeat, Animator.AnimatorListener listener){
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(fishView.getImageView(),
                "rotation", 0.0f, 360f);
        rotateAnimator.setRepeatCount(repeat);
        rotateAnimator.setDuration(1000);
        if(listener != null) rotateAnimator.addListener(listener);
        return rotateAnimator;
    }

    /**
     * Any axis but Y, null included, animates scaleX. With duration 0 the end value applies as
     * soon as offset elapses, which is how the off-screen paths set a facing instantly.
     */
    private ObjectAnimator createScaleAnimator(final FishView fishView, final Axis axis, int repeat, float start, float end, int duration, int offset){
        String animationProperty = "scaleX";
        if(axis == Axis.X){
            animationProperty = "scaleX";
        } else if (axis == Axis.Y){
            animationProperty = "scaleY";
        }
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(fishView.getImageView(), animationProperty, start, end);
        scaleAnimator.setRepeatCount(repeat);
        scaleAnimator.setDuration(duration);
        scaleAnimator.setStartDelay(offset);
        return scaleAnimator;
    }


    // Plays the sound repeatedly while the fish swims, with fewer repeats each time
    private void scheduleRepeat(final int duration, final int repeat, final int xStart, final int xEnd){
        if(repeat<=0){
            return;
        }
        // new Handler() binds to the calling thread's Looper, so callers must be on a thread that
        // has one. Trace for animateIn's call (1000, 3): the first delay is 1000/4 - 50 = 200 ms.
        // The callback recurses with (4000, 1) and a delay of 4000/2 - 50 = 1950 ms. That callback
        // recurses with (8000, -1), which returns, so two sounds play, at about 200 ms and 2150
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The setting is read at each firing, so turning sound off partway silences the
                // remaining plays but does not end the recursion.
                if(SoundHelper.isDrinkSoundEnabled(context))
                    SoundHelper.playDefaultSound(context);

                scheduleRepeat(duration*(repeat+1), repeat-2, xStart, xEnd);
            }
        }, Math.max(duration/(repeat+1)-50, 0));
    }


    private int randomInt(int min, int max) {
        // Math.random() is in [0, 1), so the product stays below max - min + 1, and the truncated
        // result runs from min to max inclusive.
        return (int) ((Math.random() * ((max - min) + 1)) + min);
    }

    /**
     * Stops only a set recorded by startAnimation. Sets from animateIn, animateSwim, animateTurn
     * and scrollLayout are never in the map and keep running. Nothing happens for a fish with no
     * recorded set.
     */
    public void cancelAnimation(FishView fishView){
        AnimatorSet animatorSet = animators.get(fishView);
        if(animatorSet!=null){
            // Listeners are removed first, so the caller's listener gets no cancel or end callback
            // from this stop.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animators.remove(fishView);
        }
    }

    /**
     * Places the fish at the left of the X bounds at mid-height, then swims it to the horizontal
     * centre while it bobs toward minY - scrollOffset, spins and flips. listener sits on the
     * rotation, so it fires when the four turns end.
     */
    public void animateIn(final FishView fishView, int scrollOffset, Animator.AnimatorListener listener){
        cancelAnimation(fishView);
        PrefHelper.fixCameraDistance(context, fishView.getImageView());

        int yFish = (maxY + minY)/2;
        fishView.setPosition(PrefHelper.dpToPx(context, minX+50), yFish);

        int midX = (maxX + minX)/2;
        // Subtracting half the fish width centres it: with X bounds 0..1000 and a 70 dp fish that
        // converts to 140 px, xFinal is 500 - 70 = 430.
        int xFinal = midX - PrefHelper.dpToPx(context, fishView.getSize())/2;


        ValueAnimator xTransAnimator = createTranslationXAnimator(fishView, minX + 50, xFinal);
        ValueAnimator yTransAnimator = createTranslationYAnimator(fishView, 3, yFish, minY-scrollOffset);
        ObjectAnimator flipAnimator = createFlipAnimator(fishView);
        ObjectAnimator rotateAnimator = createRotationAnimator(fishView, 3, listener);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new CustomInterpolator());
        animatorSet.play(xTransAnimator)
                .with(yTransAnimator)
                .with(rotateAnimator)
                .with(flipAnimator);
        // Called after the children are added, so each child, and each repeat leg of the bob and
        // spin, takes 1000 ms instead of its own duration.
        animatorSet.setDuration(1000);
        // selected stays true from start until end or cancel, and animateSwim returns early while
        // it is set.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fishView.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                fishView.setSelected(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fishView.setSelected(false);
            }
        });
        animatorSet.start();
        int xFish = (int) fishView.getImageView().getX();
        // Sounds come at about 200 ms and 2150 ms, as traced in scheduleRepeat.
        scheduleRepeat(1000, 3, xFish - 200, xFish + 200);
    }

    /**
     * Lifts the fish from its current Y with the same bob, spin and flip, repeated repeat times.
     * It returns at once while selected is set, so an entry or swim in progress is not restarted,
     * and it does not cancel a set from startAnimation.
     */
    public void animateSwim(final FishView fishView, int repeat, int scrollOffset){
        if(fishView.isSelected()) return;
        PrefHelper.fixCameraDistance(context, fishView.getImageView());

        int yStart = (int) fishView.getImageView().getY();
        int yFinal = minY - scrollOffset;
        // The climb is at least twice scrollOffset: with yStart 180, minY 200 and scrollOffset 50,
        // yFinal 150 is only 30 px up, so it becomes 180 - 100 = 80.
        if(yStart-yFinal < scrollOffset*2) {
            yFinal = yStart - scrollOffset * 2;
        }
        ObjectAnimator flipAnimator = createFlipAnimator(fishView);
        ValueAnimator yTransAnimator = createTranslationYAnimator(fishView, repeat, yStart, yFinal);
        ObjectAnimator rotateAnimator = createRotationAnimator(fishView, repeat, null);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(yTransAnimator)
                .with(rotateAnimator)
                .with(flipAnimator);

        // Two milliseconds per pixel of climb: 100 px gives 200 ms, applied to each child and each
        // repeat leg by setDuration below.
        int duration = (yStart - yFinal)*2;
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fishView.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                fishView.setSelected(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fishView.setSelected(false);
            }
        });
        animatorSet.start();
        int xFish = (int) fishView.getImageView().getX();
        scheduleRepeat(duration, repeat, xFish-200, xFish+200);
    }

    /**
     * Replaces any recorded set for this fish, builds the path for the mode and records the new
     * set so cancelAnimation can stop it. A null mode returns after the old set is cancelled and
     * starts nothing. scrollOffset is used only by the off-screen path, as its start delay.
     */
    public void startAnimation(EntryMode mode, final FishView fishView, int scrollOffset, Animator.AnimatorListener listener){
        if(animators.containsKey(fishView)){
            cancelAnimation(fishView);
        }
        PrefHelper.fixCameraDistance(context, fishView.getImageView());
        AnimatorSet animatorSet = new AnimatorSet();
        if(mode == EntryMode.START_AND_FINISH_BEHIND_OF_BORDERS_OF_SCREEN){
            animatorSet = createOffScreenAnimation(fishView, scrollOffset);
        } else if(mode == EntryMode.START_AND_FINISH_ON_SCREEN){
            animatorSet = createOnScreenAnimation(fishView);
        } else return;

        // Added before start, so the listener hears onAnimationStart. cancelAnimation strips it
        // again before cancelling.
        animatorSet.addListener(listener);
        animators.put(fishView, animatorSet);
        animatorSet.start();
    }

    public void scrollLayout(final LinearLayout layout, int distance, Animator.AnimatorListener listener){
        // Slides the whole layout from distance dp left of its place to distance dp past the full
        // X span, linearly over 30 seconds. With X bounds 0..1000 and distance converting to 200
        // px it runs from -200 to 1200. The set is not recorded, so cancelAnimation cannot stop
        // it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-PrefHelper.dpToPx(context, distance), percentToDistance(Axis.X, 100) + PrefHelper.dpToPx(context,distance));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                layout.setTranslationX(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(30000);
        AnimatorSet scrollAnimator = new AnimatorSet();
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addListener(listener);
        scrollAnimator.play(valueAnimator);
        scrollAnimator.start();
    }

    /**
     * Bounds are read when animators are built, so a change affects only later animations.
     */
    public void setXBounds(int min, int max){
        this.minX = min;
        this.maxX = max;
    }

    public void setYBounds(int min, int max){
        this.minY = min;
        this.maxY = max;
    }

    /**
     * Sends the fish out past the side it faces at 50 ms per percent: a positive scaleX heads to
     * 120, and zero or negative heads to -20. From 40 percent that is 80 * 50 = 4000 ms to the
     * right or 60 * 50 = 3000 ms to the left. A fish already beyond the target gives a negative
     * duration, which ValueAnimator rejects with an exception. The set is not recorded.
     */
    public void animateTurn(FishView fishView, Animator.AnimatorListener listener){
        int fishOrientation = 1;
        float scaleX = fishView.getImageView().getScaleX();
        if(scaleX>0){
            fishOrientation = 1;
        } else {
            fishOrientation = 2;
        }

        // Cancelling first keeps a recorded set from driving translationX during this move.
        cancelAnimation(fishView);
        int startXPercent = distanceToPercent(Axis.X, fishView.getImageView().getX());
        ValueAnimator valueAnimator;

        if(fishOrientation == 1) {
            valueAnimator = createAxisAnimator(fishView, Axis.X, startXPercent, 120, 50*(120-startXPercent), 0, 0, 0);
        } else {
            valueAnimator = createAxisAnimator(fishView, Axis.X, startXPercent, -20, 50*(startXPercent+20), 0, 0, 0);
        }
        AnimatorSet scrollAnimator = new AnimatorSet();
        scrollAnimator.setInterpolator(new CustomInterpolator());
        scrollAnimator.addListener(listener);
        scrollAnimator.play(valueAnimator);
        scrollAnimator.start();
    }
}
