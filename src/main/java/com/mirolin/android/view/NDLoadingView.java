/*
 * Shows a spinning loading graphic in an image view. A private Animatable drawable paints a
 * translucent disc, a red ring, a rotated square with a pointer and two orbiting circles, and a
 * repeating ValueAnimator feeds it the rotation angle. The view starts hidden and ties the
 * animation to its state: show and hide start or stop it, attaching starts it only when visible,
 * and detaching always stops it.
 */
package com.mirolin.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mirolin.android.R;

public class NDLoadingView extends ImageView {

    private LoadingDrawable mLoadingDraw;

    public NDLoadingView(Context context) {
        super(context);
        initWithView();

    }

    public NDLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithView();
    }

    private void initWithView() {
        this.setVisibility(GONE);
        mLoadingDraw  = new LoadingDrawable();
        this.setImageDrawable(mLoadingDraw);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animation stopped by an earlier detach, but only if the view is showing.
        if (getVisibility() == VISIBLE) {
            mLoadingDraw.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mLoadingDraw.stop();
        super.onDetachedFromWindow();
    }

    public void show() {
        this.updateVisibility(View.VISIBLE);
    }

    public void hide() {
        this.updateVisibility(View.GONE);
    }

    public void updateVisibility(int visibility) {
        // Only a real change of visibility touches the animator, and start and stop are also
        // guarded by the drawable's own flag.
        if (this.getVisibility() != visibility) {
            this.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mLoadingDraw.start();
            } else {
                mLoadingDraw.stop();
            }
        }
    }

    private class LoadingDrawable extends Drawable implements Animatable {

        private int alpha = 255;
        private float fAngle = 0;
        /**
         * Scale for this drawable, taken from its bounds rather than the screen. It stays 1 until
         * onBoundsChange runs.
         */
        private float mPixelAnchor = 1;
        private Paint mPaint = new Paint();
        private RectF mRectF;

        private boolean bLoading = false;
        private ValueAnimator rotateAnim;

        public LoadingDrawable() {
            addAnimator();
            // Initial drawing area, replaced by the real bounds in onBoundsChange.
            mRectF = new RectF(0, 0, 320f, 480f);
            mPaint.setAntiAlias(true);
        }

        public void draw(Canvas canvas) {

            float centerX = mRectF.centerX();
            float centerY = mRectF.centerY();
            float radius,ring2radius;

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getResources().getColor (R.color.NDGray));
            mPaint.setAlpha(156);
            // Every size below is in units of a 320-wide reference, scaled by the drawable's pixel
            // method.
            radius = pixel(50);
            canvas.drawCircle(centerX, centerY, radius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAlpha(255);
            mPaint.setStrokeWidth(pixel(2));
            radius = pixel(18);
            mPaint.setColor(getResources().getColor (R.color.NDRed));
            canvas.drawCircle(centerX, centerY, radius, mPaint);
            
            ring2radius = pixel(18f);
            radius = pixel(6);

            RectF _ArcRect = new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
            canvas.save();
            // Adding 45 degrees turns the 12-unit square into a diamond that rotates with the
            // angle. Save and restore keep the rotation from affecting the shapes drawn after it.
            canvas.rotate(fAngle+45.0f, centerX, centerY);
            canvas.drawRoundRect(_ArcRect, 2, 2, mPaint);
            canvas.restore();

            // Points along the angle use sin for x and minus cos for y, so 0 degrees points up and
            // angles grow clockwise on screen.
            double angle = Math.toRadians(fAngle);

            canvas.drawLine(centerX+pixel(6.5f)*((float)Math.sin(angle)), centerY-pixel(6.5f)*((float)Math.cos(angle)), centerX+ring2radius*((float)Math.sin(angle)), centerY-ring2radius*((float)Math.cos(angle)), mPaint);

            radius = pixel(5);
            // 18 + 5 * 4.5 gives 40.5 units, the distance of the two small circles. They sit on
            // opposite sides of the centre, along the same axis as the pointer.
            ring2radius = ring2radius+radius*4.5f;
            canvas.drawCircle(centerX-ring2radius*((float)Math.sin(angle)), centerY+ring2radius*((float)Math.cos(angle)), radius, mPaint);

            canvas.drawCircle(centerX+ring2radius*((float)Math.sin(angle)), centerY-ring2radius*((float)Math.cos(angle)), radius, mPaint);

        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public int getAlpha() {
            return this.alpha;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            mRectF.set(bounds);
            if (mRectF.width() < mRectF.height()) {
                // Uses the shorter side of the bounds, so, for example, 640x960 bounds give a
                // factor of 2.
                mPixelAnchor =  mRectF.width() / 320.0f;

            } else {
                mPixelAnchor =  mRectF.height() / 320.0f;
            }

        }

        public float pixel(float len) {
            return mPixelAnchor * len;
        }

        private void addAnimator() {
            // rotation angles, in degrees, passed through on each cycle
            rotateAnim = ValueAnimator.ofFloat(90, 270, 450);
            // Each cycle lasts 9000 ms and spans 90 to 450 degrees, one full turn. Restarting at
            // 90 continues smoothly because 450 and 90 point the same way.
            rotateAnim.setDuration(3000 * 3);
            rotateAnim.setRepeatMode(ValueAnimator.RESTART);
            rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fAngle = (float) animation.getAnimatedValue();
                    // 请求重绘制
                    invalidateSelf();
                }
            });
        }

        @Override
        public void start() {
            // bLoading keeps start from restarting a running animator. stop uses end, which jumps
            // to the final value before halting.
            if (bLoading == false) {
                rotateAnim.start();
                bLoading = true;
            }
        }

        @Override
        public void stop() {
            if (bLoading == true) {
                rotateAnim.end();
                bLoading = false;
            }
        }

        @Override
        public boolean isRunning() {
            return rotateAnim != null && rotateAnim.isRunning();
        }
    }

}
