/*
 * Horizontal slide-out menu built on a scroll view whose single child must be a LinearLayout
 * holding the menu first and the content second. The first measure sizes the menu to the screen
 * width minus a right padding and the content to the full screen width. The first changed layout
 * scrolls the menu out of sight. openMenu, closeMenu and toggle smooth-scroll between the two
 * ends.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mirolin.android.R;

/**
 * 侧滑菜单控件
 */
public class SideSlipMenu extends HorizontalScrollView {

    private int mScreenWidth;
    private int mMenuRightPadding;
    private int mMenuWidth;
    private int mHalfMenuWidth;

    private boolean once;
    private boolean isOpen;

    public SideSlipMenu(Context context) {
        this(context, null);
    }

    public SideSlipMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideSlipMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Default padding of 50 dp, replaced by the rightPadding attribute when set; for example,
        // it is 150 px on a density-3 screen.
        mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.getResources().getDisplayMetrics());
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SideSlipMenu, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SideSlipMenu_rightPadding:
                    mMenuRightPadding = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child sizes are written into the layout params before the base measure so the children
        // are measured at those widths. The once flag stops this after the first changed layout.
        if (!once) {
            LinearLayout mWrapper = (LinearLayout) getChildAt(0);
            ViewGroup mMenu = (ViewGroup) mWrapper.getChildAt(0);
            ViewGroup mContent = (ViewGroup) mWrapper.getChildAt(1);

            // For example, a 1080 px screen minus 150 px of padding gives a 930 px menu.
            mMenuWidth = mScreenWidth - mMenuRightPadding;
            mHalfMenuWidth = mMenuWidth / 2;
            mMenu.getLayoutParams().width = mMenuWidth;
            mContent.getLayoutParams().width = mScreenWidth;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs on every layout where changed is true, not only the first.
        if (changed) {
            // 将菜单隐藏
            scrollTo(mMenuWidth, 0);
            once = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * 打开菜单
     */
    public void openMenu() {
        // isOpen follows only these calls, not where the user drags the view.
        if (isOpen)
            return;

        smoothScrollTo(0, 0);
        isOpen = true;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (isOpen) {
            smoothScrollTo(mMenuWidth, 0);
            isOpen = false;
        }
    }

    /**
     * 切换状态
     */
    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

}
