// Stand-in for WaveLoadingView (me.itangqi.waveloadingview, not served here): a plain view that
// fills its height from the bottom up to the progress value (0-100) with a wavy water surface.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progressValue;
    private float drawnLevel;
    private long animDuration = 1000;
    private ValueAnimator levelAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        waterPaint.setColor(Color.argb(150, 60, 150, 230));
    }

    /** Duration of the water level's move to a new progress value, in ms. */
    public void setAnimDuration(long duration) {
        animDuration = duration;
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progress) {
        progressValue = progress;
        if (levelAnimator != null)
            levelAnimator.cancel();
        levelAnimator = ValueAnimator.ofFloat(drawnLevel, progress);
        levelAnimator.setDuration(animDuration);
        levelAnimator.addUpdateListener(animation -> {
            drawnLevel = (float) animation.getAnimatedValue();
            invalidate();
        });
        levelAnimator.start();
    }

    /**
     * Draws a still sine curve, one period across the width, with no shape mask, border or titles;
     * the library's wave moves continuously and is clipped to its shape, a circle by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        float top = height - height * drawnLevel / 100f;
        float amplitude = Math.min(20f, height / 40f);
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 10) {
            path.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(width, 1)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, waterPaint);
    }
}
