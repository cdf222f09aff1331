package com.garnero.dida.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holder of the ScrollableContainer contract that HeaderViewPagerFragment implements. No screen
 * hosts a header pager, so the view itself is a plain vertical LinearLayout.
 */
public class HeaderViewPager extends LinearLayout {

    /** A page that hands out the view that scrolls inside it. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
