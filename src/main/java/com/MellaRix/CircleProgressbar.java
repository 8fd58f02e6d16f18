/*
 * A circular dial view. It scales a background and a light-ring bitmap to a square whose side is
 * the view's smaller dimension, then draws a knob bitmap rotated to show the progress along a 270
 * degree arc. Touches inside that circle are turned into an angle by calculateAngle, mapped to a
 * value by calculateProgress, and stored through setProgress, which redraws and notifies the
 * listener. onDraw sets mDiaMeter and mCenter, and onTouchEvent needs both, so touches that arrive
 * before the first draw are ignored.
 */
package com.MellaRix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CircleProgressbar extends View {

    /**
     * listener
     */
    private OnCircleBarChangeListener mCircleBarListener;

    /**
     * default
     */
    private static final int DEFAULT_MIN_VALUE = 15;
    private static final int DEFAULT_MAX_VALUE = 190;

    /**
     * progress
     */
    private int mMinProgress;// min, default 15
    private int mMaxProgress;// max, default 190
    private int mProgress;// default 15
    /**
     * Saved on ACTION_DOWN so that ACTION_CANCEL can put the value back.
     */
    private int mPrevProgress;// prev Progress

    private Matrix matrix = new Matrix();
    /**
     * Recomputed on every draw; half of it is also the touch hit radius.
     */
    private float mDiaMeter = 0;

    /**
     * bitmap
     */
    private Bitmap mBackgroundBitmap;
    private Bitmap mCircleBitmap;
    private Bitmap mLightRingBitmap;

    private PointF mCenter;
    private RectF mRoundOval;

    /**
     * context
     */
    private Context mContext;
    private float bgBitmapWidth;
    private float bgBitmapHeight;
    /**
     * Rebuilt on each draw; it turns on anti-aliasing and bitmap filtering, and it is applied to
     * the canvas just before the knob is drawn.
     */
    private PaintFlagsDrawFilter pfd;

    public CircleProgressbar(Context context) {
        super(context);
        mMaxProgress = DEFAULT_MAX_VALUE;
        mMinProgress = DEFAULT_MIN_VALUE;
        mProgress = DEFAULT_MIN_VALUE;
        mContext = context;
        init();
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes override the defaults here; the TypedArray has to be recycled once its
        // values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar);
        mMaxProgress = a.getInt(R.styleable.CircleProgressbar_maxProgress, DEFAULT_MAX_VALUE);
        mMinProgress = a.getInt(R.styleable.CircleProgressbar_minProgress, DEFAULT_MIN_VALUE);
        mProgress = a.getInt(R.styleable.CircleProgressbar_progress, DEFAULT_MIN_VALUE);
        a.recycle();
        mContext = context;
        init();
    }

    /**
     * init something
     */
    private void init() {
        // The bitmaps are decoded once. The scale factors in onDraw come from the background
        // bitmap's size and are applied to all three bitmaps.
        mBackgroundBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circle_background);
        mCircleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.circle);
        mLightRingBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light_ring);
        bgBitmapWidth = mBackgroundBitmap.getWidth();
        bgBitmapHeight = mBackgroundBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        Log.i("cjl", "width=" + width + "---------height" + height);
        Log.i("cjl", "bgBitmapWidth=" + bgBitmapWidth + "---------bgBitmapHeight" + bgBitmapHeight);

        if (width >= height) {
            mDiaMeter = height;
        } else {
            mDiaMeter = width;
        }

        matrix.reset();
        // Each axis is scaled separately, so the bitmap is stretched to fill a mDiaMeter square
        // drawn from the view's top-left corner.
        matrix.postScale((mDiaMeter / bgBitmapWidth), (mDiaMeter / bgBitmapHeight));

        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(mBackgroundBitmap, matrix, null);
        canvas.drawBitmap(mLightRingBitmap, matrix, null);

        if (mRoundOval == null) {
            mRoundOval = new RectF(0, 0, mDiaMeter, mDiaMeter);
        }
        mCenter = new PointF();
        mCenter.y = mRoundOval.top + mDiaMeter / 2;
        mCenter.x = mRoundOval.left + mDiaMeter / 2;

        matrix.reset();
        matrix.postScale((mDiaMeter / bgBitmapWidth), (mDiaMeter / bgBitmapHeight));
        // map progress onto a 270 degree arc centered at the top
        float scaledProgress = 270.0f * (mProgress - mMinProgress);
        // Min maps to -135 degrees and max to +135. With 15..190 and progress 102: 270*87/175 =
        // 134.2, minus 135 gives about -0.8, so the knob sits almost straight up.
        float sweep = scaledProgress / (mMaxProgress - mMinProgress) - 135;
        matrix.postRotate(sweep, mDiaMeter / 2, mDiaMeter / 2);
        canvas.setDrawFilter(pfd);
        canvas.drawBitmap(mCircleBitmap, matrix, null);

        canvas.save();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!isEnabled() || this.getVisibility() != View.VISIBLE)
            return result;

        float touchX = event.getX();
        float touchY = event.getY();

        if (mCenter == null) {
            return result;
        }

        float minLength = mDiaMeter / 2;
        float length2 = (touchX - mCenter.x) * (touchX - mCenter.x) + (touchY - mCenter.y) * (touchY - mCenter.y);

        // A touch outside the circle returns false. On ACTION_DOWN, this means the view does not
        // take the gesture.
        if (length2 > minLength * minLength) {
            return result;
        }
        double angle = calculateAngle(touchX, touchY);

        result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_DOWN:
                mPrevProgress = mProgress;
                // Only a press on the arc starts tracking. A press in the bottom gap returns
                // false, and the view then gets no further events for that gesture.
                if (angle >= 0.0 && angle <= 270.0) {
                    if (mCircleBarListener != null) {
                        mCircleBarListener.onStartTrackingTouch(this);
                    }
                    mProgress = calculateProgress(angle);
                    setProgress(mProgress, true);
                } else {
                    result = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (angle >= 0.0 && angle <= 270.0) {
                    mProgress = calculateProgress(angle);
                } else if (angle > 270.0 && angle < 315) {
                    mProgress = mMaxProgress;
                } else if (angle < 0.0 && angle > -45) {
                    mProgress = mMinProgress;
                }
                setProgress(mProgress, true);
                if (mCircleBarListener != null) {
                    mCircleBarListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While moving through the gap, the last value is kept but the listener is still
                // notified.
                if (angle >= 0.0 && angle <= 270.0) {
                    mProgress = calculateProgress(angle);
                }
                setProgress(mProgress, true);

                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancelling undoes the whole gesture and restores the value saved on press.
                mProgress = mPrevProgress;
                setProgress(mProgress, true);
                if (mCircleBarListener != null) {
                    mCircleBarListener.onStopTrackingTouch(this);
                }
                break;
        }
        return result;
    }

    /**
     * set progress
     *
     * @param progress
     */
    public void setProgress(int progress) {
        Log.i("cjl", "setProgress");
        // Changes made from code never reach the listener, because fromUser is false.
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Negative values are clamped to 0, not to mMinProgress, and there is no upper bound. The
        // listener receives the argument exactly as it was passed.
        if (progress < 0) {
            mProgress = 0;
        } else {
            mProgress = progress;
        }
        invalidate();
        if (fromUser) {
            if (mCircleBarListener != null) {
                mCircleBarListener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    /**
     * add listener
     *
     * @param listener
     */
    public void setCircleBarListener(OnCircleBarChangeListener listener) {
        this.mCircleBarListener = listener;
    }

    /**
     * angle of the touch point around the center
     *
     * @param x
     * @param y
     * @return angle (0-315)
     */
    private double calculateAngle(float x, float y) {
        // Returns degrees from -45 to 315, clockwise on screen: 0 is the lower-left diagonal, 45
        // straight left, 135 straight up, 225 straight right, 270 the lower-right diagonal,
        // -45 straight down. The center itself returns 0.
        float length1 = x - mCenter.x;
        float length2 = y - mCenter.y;
        // The four branches split the circle into quadrants around the center. For a touch to the
        // right and level with the center (dx>0, dy=0), atan gives 0, so the result is 225. When
        // dx is 0, the division yields infinity, atan gives 90 degrees, and a point below the
        // center maps to -45.
        double result = 0.0;
        if (length1 > 0 && length2 >= 0) {
            result = 180.0 * Math.atan(Math.abs(length2 / length1)) / Math.PI + 225;
        } else if (length1 <= 0 && length2 > 0) {
            result = 45 - 180.0 * Math.atan(Math.abs(length2 / length1)) / Math.PI;
        } else if (length1 < 0 && length2 <= 0) {
            result = 180.0 * Math.atan(Math.abs(length2 / length1)) / Math.PI + 45;
        } else if (length1 >= 0 && length2 < 0) {
            result = 225.0 - 180.0 * Math.atan(Math.abs(length2 / length1)) / Math.PI;
        }
        return result;
    }

    /**
     * angle calculate progress
     *
     * @param angle
     */
    private int calculateProgress(double angle) {
        // Linear map from 0..270 degrees onto min..max, truncated toward zero. With 15..190, an
        // angle of 135 gives 175*135/270 + 15 = 102.5, which becomes 102.
        return (int) (((mMaxProgress - mMinProgress) * angle) / 270.0 + mMinProgress);
    }

    /**
     * listener
     */
    public interface OnCircleBarChangeListener {

        /**
         * Called only for touch-driven changes, so fromUser is true each time it is invoked here.
         */
        public void onProgressChanged(CircleProgressbar seekBar, int progress, boolean fromUser);

        /**
         * Fired only when a press lands on the arc, before the first value is set.
         */
        public void onStartTrackingTouch(CircleProgressbar seekBar);

        /**
         * Fired after the final value is set on release, and after the value is restored on
         * cancel.
         */
        public void onStopTrackingTouch(CircleProgressbar seekBar);

    }
}
