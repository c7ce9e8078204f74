/*
 * Base view for custom drawing that scales design sizes to the device. The constructor derives a
 * factor from the shorter screen side over 320 and stores the screen width, and pixel multiplies
 * lengths by that factor. The two format methods turn numbers into short strings with 万 and 亿
 * suffixes. Subclasses share the public bounds fields, the protected Paint and Path, and a touch
 * listener slot.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

@SuppressWarnings("unused")
public class NDFatherView extends View {

    public static class DrawColor {

        static final int sfWhiteTitle = 0xffbbbbbb;
        static final int sfGrayTitle = 0xff606060;
        static final int sfGreen = 0xff00bb39;
        static final int sfBlueTime = 0xff00cceb;
        static final int sfRed = 0xffff0000;
        static final int sfGray = 0xff666666;
    }

    private int mWidth = 0;
    /**
     * Shorter screen side divided by 320. For example, a 1080x1920 screen gives 3.375, so
     * pixel(18) is 60.75.
     */
    private float mPixelAnchor = 1;

    public NDFatherView(Context context) {
        this(context, null);
    }

    public int get_Width() {
        return mWidth;
    }

    public int mLeft = 0;
    public int mTop = 0;
    public int mRight = 0;
    public int mBottom = 0;
    public float mPixelWidth = 1;
    public float mPixelHeight = 1;
    protected Paint mPaint = new Paint();
    protected Path mPath = new Path();

    public NDFatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.heightPixels < dm.widthPixels) {
            mPixelAnchor = dm.heightPixels / 320.0f;
        } else {
            mPixelAnchor = dm.widthPixels / 320.0f;
        }

        // This is the screen width, not the view's own width; subclasses use it for centring and
        // measuring.
        mWidth = dm.widthPixels;
    }

    public float pixel(float len) {
        return mPixelAnchor * len;
    }

    public float pixel(int len) {
        return mPixelAnchor * len;
    }

    /**
     * Zero or negative values give "0", and values below 10000 print as whole numbers. Otherwise
     * the value is divided by 10000 and printed with 2, 1 or 0 decimals and 万 depending on its
     * size, or divided again and printed with 亿. For example, 123456 gives "12.35万" and 2e8 gives
     * "2.00亿".
     */
    public String formatVolume(float _volume) {
        String szValue = "0";
        if (_volume > 0) {
            if (_volume < 10000) {
                szValue = String.format("%.0f", _volume);

            } else {
                _volume /= 10000.0;
                if (_volume < 100) {
                    szValue = String.format("%.2f万", _volume);
                } else if (_volume < 1000) {
                    szValue = String.format("%.1f万", _volume);
                } else if (_volume < 10000) {
                    szValue = String.format("%.0f万", _volume);
                } else {
                    _volume /= 10000.0;
                    szValue = String.format("%.2f亿", _volume);
                }
            }
        }
        return szValue;
    }

    /**
     * Like formatVolume, but values below 10000 keep two decimals, and scaled values keep two
     * decimals until they reach 1000, then none. For example, 1234.5 gives "1234.50", 15000000
     * gives "1500万" and 3e11 gives "3000亿".
     */
    public String formatAmount(float _amount) {
        String szValue = "0";
        if (_amount > 0) {
            if (_amount < 10000) {//小于万
                szValue = String.format("%.2f", _amount);
            } else {
                _amount /= 10000;
                if (_amount < 10000) {//大于万，小于亿
                    if (_amount < 1000) {
                        szValue = String.format("%.2f万", _amount);
                    } else {
                        szValue = String.format("%.0f万", _amount);
                    }
                } else {//大于亿
                    _amount /= 10000;
                    if (_amount < 1000) {
                        szValue = String.format("%.2f亿", _amount);
                    } else {
                        szValue = String.format("%.0f亿", _amount);
                    }
                }
            }
        }
        return szValue;
    }

    protected OnTouchEventListener mTouchEventListener;

    public interface OnTouchEventListener {
        public void onTouched(boolean isTouching);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.mTouchEventListener = listener;
    }

}
