// Stand-in for lzyzsd CircleProgress (not served here): a plain view that shows its progress as
// "<progress>%" in a circle filled from the bottom up to the progress.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private int progress = 0;
    private int max = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        // The attributes only go on to View, while the real CircleProgress reads its colours, text
        // and max from them.
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        rect.set(0, 0, size, size);
        paint.setColor(Color.rgb(204, 204, 204));
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        // The filled part is the arc cut at the height of the progress, like the library's view.
        float yHeight = progress / (float) max * size;
        float radius = size / 2f;
        float angle = (float) (Math.acos((radius - yHeight) / radius) * 180 / Math.PI);
        paint.setColor(Color.rgb(72, 106, 176));
        canvas.drawArc(rect, 90 - angle, angle * 2, false, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", size / 2, size / 2 + paint.getTextSize() / 3, paint);
    }
}
