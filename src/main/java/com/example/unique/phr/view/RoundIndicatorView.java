/*
 * Custom-drawn gauge. The setters store the unit, title and aim weight and invalidate, and
 * setCurrentNumAnim moves showNum over one second. onDraw paints a faint full track arc, then a
 * white arc for showNum as a share of aimWeight, then the formatted number with its unit and the
 * title below. It has only the Context constructor, so it is built in code.
 */
package com.example.unique.phr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.unique.phr.R;
import com.example.unique.phr.utils.BodyIndex;

/**
 * The main screen's gauge: a round dial showing a number with its unit and a title, and an arc
 * filled by the number's share of the aim weight.
 */
public class RoundIndicatorView extends View {
    /**
     * Canvas angles start at the right and run clockwise, so 150 to 390 degrees leaves a
     * 120-degree gap at the bottom.
     */
    private static final float START_ANGLE = 150, SWEEP_ANGLE = 240;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw so that drawing allocates no new rect each frame.
     */
    private final RectF oval = new RectF();
    private String unit = "";
    private String title = "";
    private float aimWeight;
    private float showNum;
    private ValueAnimator animator;

    public RoundIndicatorView(Context context) {
        super(context);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimarybg));
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setAimWeight(float aimWeight) {
        this.aimWeight = aimWeight;
        invalidate();
    }

    public float getShowNum() {
        return showNum;
    }

    /**
     * Animates the shown number from where it is to num.
     */
    public void setCurrentNumAnim(float num) {
        // Cancelling first stops an earlier animation from writing showNum alongside the new one.
        if (animator != null)
            animator.cancel();
        // Starts from the current showNum, so a new target set mid-animation continues from the
        // shown value instead of jumping.
        animator = ValueAnimator.ofFloat(showNum, num);
        animator.setDuration(1000);
        animator.addUpdateListener((animation) -> {
            showNum = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Wants 220 dp of height; at density 2 that is 440 px, which resolveSize then fits to the
        // parent's spec. The width always takes the full spec size.
        int wanted = (int) (220 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The 20 dp inset keeps the 12 dp stroke inside the view; the centre sits 10 dp below the
        // middle.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 20 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f + 10 * density;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(12 * density);
        arcPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Example: aim 65 with showNum 32.5 gives share 0.5, a 120-degree arc. showNum 70 clamps
        // to 1, the full 240 degrees. An aim of 0 or less draws no white arc.
        float share = aimWeight > 0 ? Math.max(0, Math.min(1, showNum / aimWeight)) : 0;
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * share, false, arcPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40 * density);
        // The number sits 12 dp below the centre and the title 0.6 of the radius below it.
        canvas.drawText(BodyIndex.keep2decimal(showNum) + unit, cx, cy + 12 * density, textPaint);
        textPaint.setTextSize(16 * density);
        canvas.drawText(title, cx, cy + radius * 0.6f, textPaint);
    }
}
