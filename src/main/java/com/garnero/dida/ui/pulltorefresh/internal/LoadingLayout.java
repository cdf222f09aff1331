package com.garnero.dida.ui.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.dida.ui.pulltorefresh.ILoadingLayout;

/**
 * The pull indicator at one end of a PullToRefreshBase: a text for the current state (pull,
 * release, refreshing) and the last-updated label. Its inner text gets an exact height (the pull
 * distance), so it also works as a ListView header, where the row itself is measured unbounded.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    public static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final TextView text;
    private CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;
    private int state;

    public LoadingLayout(Context context, boolean start) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        pullLabel = start ? "下拉刷新" : "上拉加载更多";
        releaseLabel = start ? "松开刷新" : "松开加载更多";
        refreshingLabel = "正在加载...";
        showState(PULL);
    }

    public int getPullHeight() {
        return text.getLayoutParams().height;
    }

    public void setPullHeight(int height) {
        text.getLayoutParams().height = Math.max(0, height);
        text.requestLayout();
    }

    public void showState(int newState) {
        state = newState;
        CharSequence label = state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel;
        text.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
        showState(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
        showState(state);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
        showState(state);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        text.setTypeface(tf);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
        showState(state);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
