/*
 * Draws a row of page dots: one outlined circle per page, centred across the screen width, plus a
 * filled circle over the current page. setPageCount computes the row's left edge and must run
 * before drawing for the row to be centred, while setCurrentPage only moves the filled dot. Both
 * trigger a redraw.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class NDIndicator extends NDFatherView {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int radius;
    private int circleInterval;
    private int pageTotalCount = 1;
    private int currentPage = 0;

    public NDIndicator(Context context) {
        this(context, null);
    }

    public NDIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(getResources().getColor(android.R.color.darker_gray));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(android.R.color.white));

        // The casts truncate, so on a 3.375 scale the radius is 8 and the gap is 30.
        radius = (int) pixel(2.6f);
        circleInterval = (int) pixel(9);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.invalidate();
    }

    public void setPageCount(int pageTotalCount) {
        this.pageTotalCount = pageTotalCount;
        // Centres the row by taking the screen width minus n diameters and n-1 gaps, then halving.
        // For example, 1080 - 3*16 - 2*30 = 972, so mLeft is 486 for three pages.
        mLeft = (this.get_Width() - 2 * radius * pageTotalCount - circleInterval * (pageTotalCount - 1)) / 2;
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float x = mLeft;
        for (int i = 0; i < pageTotalCount; i++) {
            canvas.drawCircle(x + radius, radius, radius, mPaintStroke);
            x += (radius * 2 + circleInterval);
        }

        // currentPage is used as given, so callers keep it within 0 to pageCount-1.
        canvas.drawCircle(mLeft + currentPage * (radius * 2 + circleInterval) + radius, radius, radius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = this.measureSize(widthMeasureSpec, true);
        int heightSize = this.measureSize(heightMeasureSpec, false);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureSize(int measureSpec, boolean isWidth) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Without an exact size, the width becomes the screen width and the height becomes one dot
        // diameter, capped by any AT_MOST limit.
        if (mode != MeasureSpec.EXACTLY) {
            if (isWidth) {
                size = this.get_Width();
            } else {
                int temp = 2 * radius;
                if (mode == MeasureSpec.AT_MOST) {
                    size = Math.min(temp, size);
                } else {
                    size = temp;
                }
            }
        }
        return size;
    }

}
