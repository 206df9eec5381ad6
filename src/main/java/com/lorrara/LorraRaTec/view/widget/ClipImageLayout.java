/*
 * Shows a bitmap under a centred square frame and keeps one Matrix that one-finger drags and
 * two-finger pinches edit; everything outside the frame is dimmed. clip() replays the same Matrix
 * onto a canvas shifted by the frame's top-left, so the returned bitmap is what the frame shows.
 * setBitmap and size changes reset the Matrix so the image covers the frame and is centred.
 */
package com.lorrara.LorraRaTec.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * 裁剪头像：图片可拖动、可双指缩放，中间的正方形框内的部分由clip()取出
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Gap in raw pixels between the frame and the view's shorter edge on each side.
     */
    private static final int FRAME_MARGIN = 20;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private float mLastX, mLastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the fingers' focus point so the content under the fingers stays in
                // place.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        fitFrame();
        invalidate();
    }

    /**
     * 正方形裁剪框：居中，边长为宽高中较小者减去两边留白
     */
    private Rect getFrame() {
        // Example: a 720×1280 view gives side 720 - 40 = 680, left 20 and top (1280 - 680)/2 =
        // 300.
        int side = Math.min(getWidth(), getHeight()) - 2 * FRAME_MARGIN;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * 图片铺满裁剪框并居中
     */
    private void fitFrame() {
        // Skipped before layout; onSizeChanged calls it again once the view has a width.
        if (mBitmap != null && getWidth() > 0) {
            Rect frame = getFrame();
            // The larger ratio makes the image cover the frame; for a 680 frame and a 1000×500
            // bitmap, max(0.68, 1.36) = 1.36, so the height fills the frame and the width
            // overflows.
            float scale = Math.max((float) frame.width() / mBitmap.getWidth(), (float) frame.height() / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Drags only with one pointer and no pinch in progress, so a pinch does not pan the image
        // as well.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            invalidate();
        }
        // Updated on every event, including the first touch, so the next move measures from the
        // latest position instead of jumping.
        mLastX = event.getX();
        mLastY = event.getY();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        Rect frame = getFrame();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Four rectangles cover the areas above, below, left and right of the frame, leaving the
        // frame itself undimmed.
        canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(frame, mPaint);
    }

    /**
     * 取出裁剪框内的图片
     */
    public Bitmap clip() {
        Rect frame = getFrame();
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by -left and -top moves the frame's corner to the bitmap's origin, so only what
        // lies inside the frame lands in the output.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        return bitmap;
    }
}
