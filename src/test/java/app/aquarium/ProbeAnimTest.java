package app.aquarium;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProbeAnimTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(100));
        final int[] frames = {0};
        ValueAnimator a = ValueAnimator.ofFloat(0, 1000);
        a.setDuration(1000);
        a.addUpdateListener(an -> frames[0]++);
        a.start();
        long t0 = System.currentTimeMillis();
        System.err.println("PROBE scale " + ValueAnimator.getDurationScale() + " up " + SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        System.err.println("PROBE value " + a.getAnimatedValue() + " frames " + frames[0] + " up " + SystemClock.uptimeMillis() + " ms " + (System.currentTimeMillis() - t0));
        FishView f = new FishView(RuntimeEnvironment.getApplication(), 0);
        RelativeLayout c = new RelativeLayout(RuntimeEnvironment.getApplication());
        c.addView(f.getImageView());
        FishAnimator m = new FishAnimator(RuntimeEnvironment.getApplication());
        m.setXBounds(0, 1000);
        m.setYBounds(0, 1000);
        f.setPosition(-70, 500);
        m.startAnimation(EntryMode.START_AND_FINISH_BEHIND_OF_BORDERS_OF_SCREEN, f, 1000, new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                System.err.println("PROBE end " + SystemClock.uptimeMillis());
            }
        });
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.err.println("PROBE " + i + " x " + f.getImageView().getTranslationX() + " ms " + (System.currentTimeMillis() - t0));
        }
    }
}
