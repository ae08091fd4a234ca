// Stand-in for GravView (com.github.glomadrian.grav, not served here): a plain view that draws
// bubbles that rise frame by frame, until stop() freezes them.
package com.github.glomadrian.grav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class GravView extends View {
    private static final int BUBBLES = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] xs = new float[BUBBLES], ys = new float[BUBBLES], radii = new float[BUBBLES];
    private boolean running = true;
    private long lastFrame;

    public GravView(Context context) {
        this(context, null);
    }

    public GravView(Context context, AttributeSet attrs) {
        // The attribute set only goes on to View, while the real GravView reads its grav
        // attributes from it.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(120, 255, 255, 255));
        Random random = new Random(7);
        for (int i = 0; i < BUBBLES; i++) {
            xs[i] = random.nextFloat();
            ys[i] = random.nextFloat();
            radii[i] = 4 + random.nextInt(10);
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getDrawingTime();
        if (running && lastFrame != 0) {
            // bubbles rise a tenth of the height per second and start again at the bottom
            float rise = (now - lastFrame) / 10000f;
            for (int i = 0; i < BUBBLES; i++) {
                ys[i] -= rise;
                if (ys[i] < 0)
                    ys[i] += 1;
            }
        }
        lastFrame = now;
        for (int i = 0; i < BUBBLES; i++) {
            canvas.drawCircle(xs[i] * getWidth(), ys[i] * getHeight(), radii[i], paint);
        }
        if (running)
            postInvalidateOnAnimation();
    }
}
