package com.garnero.dida.ui;

import android.view.View;

/**
 * Holder of the ScrollableContainer contract that HeaderViewPagerFragment implements. No screen
 * hosts a header pager, so there is no view.
 */
public class HeaderViewPager {

    /** A page that hands out the view that scrolls inside it. */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
