/*
 * Extends a list so that reaching the bottom asks for more data. A hidden loading footer is added,
 * onScroll records whether the last row is on screen, and onScrollStateChanged, once scrolling
 * settles, shows the footer and calls the registered OnLoadMoreListener. The caller hides the
 * footer again through setFooterVisible when loading ends.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mirolin.android.R;

public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    private View mFooter;
    /**
     * Set by onScroll and consumed by onScrollStateChanged. It is cleared after firing, so one
     * settled scroll at the bottom triggers one load.
     */
    private boolean isLastRow = false;
    public OnLoadMoreListener moreListener;

    public LoadListView(Context context) {
        super(context);
        init(null, 0);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        moreListener = listener;
    }

    private void init(AttributeSet attrs, int defStyle) {
        mFooter = LayoutInflater.from(getContext()).inflate(R.layout.listview_loading, null);
        this.addFooterView(mFooter);
        mFooter.setVisibility(GONE);

        this.setOnScrollListener(this);
    }

    public void setFooterVisible(int visibility) {
        mFooter.setVisibility(visibility);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mFooter.setVisibility(VISIBLE);
            isLastRow = false;

            if (moreListener != null) {
                moreListener.loadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10, visible 5 and total 15 give 15 == 15, so the last row is showing.
        // An empty list (total 0) never sets the flag.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (totalItemCount > 0) {
                isLastRow = true;
            }
        } else {
            isLastRow = false;
        }
    }

    public interface OnLoadMoreListener {
        public void loadingMore();
    }

}
