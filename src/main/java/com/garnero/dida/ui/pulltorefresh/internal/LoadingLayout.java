package com.garnero.dida.ui.pulltorefresh.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pull indicator at one end of a PullToRefreshBase: a text for the current state (pull,
 * release, refreshing). Its inner text gets an exact height (the pull distance), so it also works
 * as a ListView header, where the row itself is measured unbounded.
 */
public class LoadingLayout extends LinearLayout {

    public static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final TextView text;
    private final String pullLabel, releaseLabel;

    public LoadingLayout(Context context, boolean start) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        pullLabel = start ? "下拉刷新" : "上拉加载更多";
        releaseLabel = start ? "松开刷新" : "松开加载更多";
        showState(PULL);
    }

    public int getPullHeight() {
        return text.getLayoutParams().height;
    }

    public void setPullHeight(int height) {
        text.getLayoutParams().height = Math.max(0, height);
        text.requestLayout();
    }

    public void showState(int state) {
        text.setText(state == REFRESHING ? "正在加载..." : state == RELEASE ? releaseLabel : pullLabel);
    }
}
