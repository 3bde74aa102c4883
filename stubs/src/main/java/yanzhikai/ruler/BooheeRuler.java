/*
 * Stand-in for the BooheeRuler library's horizontal ruler, which no reachable registry serves;
 * written from this project's callers. The scale counts steps of getFactor() (tenths of a
 * kilogram); a horizontal drag moves it step by step, and each change is reported to the callback.
 */
package yanzhikai.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import yanzhikai.ruler.Utils.RulerStringUtil;

public class BooheeRuler extends View {
    /**
     * This stub fixes the factor at 0.1, unlike the library's ruler, which reads its factor from a
     * layout attribute.
     */
    private static final float FACTOR = 0.1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stepPx;
    private float currentScale;
    private float lastX;
    private RulerCallback callback;

    public BooheeRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepPx = 10 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public float getFactor() {
        return FACTOR;
    }

    public void setCallback(RulerCallback callback) {
        this.callback = callback;
    }

    public void setCurrentScale(float scale) {
        currentScale = Math.max(0, scale);
        if (callback != null)
            callback.onScaleChanging(currentScale);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the left brings higher values under the middle cursor.
                int steps = (int) ((lastX - event.getX()) / stepPx);
                if (steps != 0) {
                    lastX -= steps * stepPx;
                    setCurrentScale(Math.round(currentScale) + steps);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getWidth() / 2f;
        int first = (int) Math.floor(currentScale - middle / stepPx);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        for (int scale = Math.max(0, first); scale <= currentScale + middle / stepPx + 1; scale++) {
            float x = middle + (scale - currentScale) * stepPx;
            boolean tenth = scale % 10 == 0;
            canvas.drawLine(x, 0, x, getHeight() * (tenth ? 0.45f : 0.25f), paint);
            if (tenth)
                canvas.drawText(RulerStringUtil.resultValueOf(scale, FACTOR), x, getHeight() * 0.75f, paint);
        }
        paint.setColor(Color.rgb(46, 125, 107));
        paint.setStrokeWidth(6);
        canvas.drawLine(middle, 0, middle, getHeight() * 0.55f, paint);
    }
}
