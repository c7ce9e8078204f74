/*
 * Draws a horizontal rounded bar comparing two counts. The whole bar is filled with one colour and
 * outlined with another, and the share moreValue/(moreValue+emptyValue) of its width is filled
 * from the left. Labels sit under both ends, with the numbers shown only when App.vip is set and
 * asterisks otherwise. scaleView updates both counts and requests a redraw via postInvalidate.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mirolin.android.App;
import com.mirolin.android.R;

public class PlateCompareView extends NDFatherView {

	public int moreValue = 60;
	public int emptyValue = 60;
	
	public PlateCompareView(Context context) {
		super(context);
	}

	public PlateCompareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void scaleView(int more, int empty) {
		moreValue = more;
		emptyValue = empty;
		postInvalidate();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are in scaled units. On a 1080-wide view at factor 3.375, the bar spans 60.75 to
        // 1019.25, is 958.5 wide, and has a corner radius of 20.25.
        float _left_ = pixel(18);
        float _top_ = pixel(20);
        float _right_ = getWidth() - _left_;
        float _bottom_ = _top_ + pixel(30);
        float _radus_ = pixel(6);
        
        RectF _rect_ = new RectF(_left_, _top_, _right_, _bottom_);
        
        mPaint.setColor(getResources().getColor(R.color.NDPlateEmpty));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect (_rect_, _radus_, _radus_, mPaint);

        mPaint.setColor(getResources().getColor(R.color.NDPlateMore));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(pixel(1.5f));
        canvas.drawRoundRect (_rect_, _radus_, _radus_, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // Fill width in pixels; with the defaults of 60 and 60 it is 479.25, half the bar. A zero
        // total falls back to 0.1 px.
        float _percent_ = moreValue+emptyValue > 0 ? ((float)moreValue*_rect_.width()/((float)moreValue+(float)emptyValue)) : 0.1f;

        mPath.reset();
        RectF _arcRect = new RectF();
        // A fill no wider than the corner radius becomes a quarter arc of that smaller radius. The
        // radius is lowered so the bottom-left arc drawn below matches it.
        if (_percent_>=0 && _percent_ <= _radus_) {
            _arcRect.set(_left_, _top_, _left_+2f*_percent_, _top_+2f*_percent_);
            mPath.arcTo(_arcRect, 180, 90);
            _radus_ = _percent_;
        } else if (_percent_ > _radus_ && _percent_ <= _rect_.width() - _radus_) {
            _arcRect.set(_left_, _top_, _left_+2f*_radus_, _top_+2f*_radus_);
            mPath.arcTo(_arcRect, 180, 90);
            mPath.lineTo(_left_+_percent_, _top_);
            mPath.lineTo(_left_+_percent_, _bottom_);
        } else {
            // Past the straight part, the right end is rounded with radius _temp_, which grows
            // from 0 to the full corner radius as the fill reaches the whole width.
            float _temp_ = _percent_-(_rect_.width() - _radus_);
            _arcRect.set(_left_, _top_, _left_+2f*_radus_, _top_+2f*_radus_);
            mPath.arcTo(_arcRect, 180, 90);
            mPath.lineTo(_right_ -_radus_, _top_);
            _arcRect.set(_right_ -_radus_ -_temp_, _top_,_right_ -_radus_ +_temp_, _top_+2f*_temp_);
            mPath.arcTo(_arcRect, 270, 90);
            _arcRect.set(_right_ -_radus_ -_temp_, _bottom_-2f*_temp_,_right_ -_radus_ +_temp_, _bottom_);
            mPath.arcTo(_arcRect, 0, 90);
        }

        // Every branch closes along the bottom edge and the bottom-left corner.
        mPath.lineTo(_left_+_radus_, _bottom_);
        _arcRect.set(_left_, _bottom_-2f*_radus_, _left_+2f*_radus_, _bottom_);
        mPath.arcTo(_arcRect, 90, 90);
        mPath.lineTo(_left_, _top_+_radus_);
        canvas.drawPath(mPath, mPaint);

        mPaint.setTextSize(pixel(12));
        // The labels reuse the fill paint, so they draw in the outline colour. The left label's
        // width places the left number right after it.
        float _text_width_ = mPaint.measureText("做多行业：");
        float _text_y_ = _bottom_+pixel(20);
        canvas.drawText("做多行业：", _left_, _text_y_, mPaint);
        canvas.drawText("做空行业：", _right_ -mPaint.measureText("做空行业：") -pixel(20), _text_y_, mPaint);

        mPaint.setTextSize(pixel(17));
        mPaint.setColor(getResources().getColor(R.color.NDWhite));
        String _text_value_ = String.format("%d", moreValue);
        _text_y_ = _bottom_+pixel(20.5f);
        if (App.vip) {
            canvas.drawText(_text_value_, _left_+_text_width_, _text_y_, mPaint);
            _text_value_ = String.format("%d", emptyValue);
            canvas.drawText(_text_value_, _right_ -pixel(20), _text_y_, mPaint);
        } else {
            canvas.drawText("*", _left_+_text_width_, _text_y_, mPaint);
            canvas.drawText("*", _right_ -pixel(20), _text_y_, mPaint);
        }
    }

}
