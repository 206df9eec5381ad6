/*
 * Draws a circular progress ring: a full light-grey circle with a green arc over it, sized to the
 * view's shorter side and filled in proportion to a value out of 100. setCurrentProgress stores
 * the value and triggers a redraw, and onDraw recomputes all geometry from the current size each
 * time.
 */
package com.lorrara.LorraRaTec.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上从顶部顺时针画出进度（满分100）
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mCurrentProgress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentProgress(int progress) {
        // Values outside 0..100 are clamped, so 150 draws a full ring and -5 draws none.
        mCurrentProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = Math.min(getWidth(), getHeight()) / 10f;
        // The stroke is a tenth of the shorter side, and the radius gives up half of it so the
        // stroke stays inside the view; for example, a 200x300 view gets a 20 px stroke and a
        // radius of 90.
        float radius = Math.min(getWidth(), getHeight()) / 2f - width / 2;
        mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(width);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.parseColor("#27C688"));
        // A start angle of -90 degrees is the top, and the sweep is clockwise; progress 25 sweeps
        // 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mCurrentProgress / MAX, false, mPaint);
    }
}
