/*
 * Scroll view that forwards every scroll position change to one optional listener, passing itself
 * along with the new and old horizontal and vertical offsets.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NDScrollView extends ScrollView {

    public interface NDOnScollChangedListener{
        void onScrollChanged(NDScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    private NDOnScollChangedListener ndOnScollChangedListener = null;

    public NDScrollView(Context context) {
        super(context);
    }

    public NDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScollChangedListener(NDOnScollChangedListener listener) {
        this.ndOnScollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calls the base class first, then notifies the listener only if one is set; setting null
        // stops notifications.
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.ndOnScollChangedListener != null) {
            this.ndOnScollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
