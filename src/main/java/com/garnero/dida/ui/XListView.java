/*
 * onTouchEvent divides vertical drag distance by FRICTION and uses it to resize the header's text
 * or to add extra height to the footer's text. On release it decides whether to call the listener.
 * While refreshing or loading is true, that gesture is ignored until the caller reports completion
 * with stopRefresh or stopLoadMore. loadEnabled starts false, so the footer has no height until
 * setPullLoadEnable(true). setHeaderHeight and updateFooter set the heights and rewrite the labels
 * together, so each label always matches its current height and state.
 */
package com.garnero.dida.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header (always header 0, added here) and a "load more" footer
 * (added after the caller's footers in the first setAdapter). Pulling the header past THRESHOLD_DP
 * and releasing calls onRefresh; tapping the footer, or pulling up past the threshold at the end
 * of the list, calls onLoadMore while loading is enabled.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance in dp that arms refresh or load; converted to pixels once in the constructor.
     */
    private static final int THRESHOLD_DP = 60;
    /**
     * The drag distance is divided by this: a 90 px finger move changes the height by 50 px.
     */
    private static final float FRICTION = 1.8f;

    private final LinearLayout header, footer;
    private final TextView headerText, footerText;
    private final int threshold;
    private IXListViewListener listener;
    /**
     * Refresh starts enabled and load-more disabled; footerAdded keeps the footer from being added
     * again on later setAdapter calls.
     */
    private boolean refreshEnabled = true, loadEnabled, refreshing, loading, footerAdded;
    /**
     * -1 marks that no start position is recorded.
     */
    private float lastY = -1;
    /**
     * headerHeight is the header text's current height in px; footerPull is the extra footer
     * height pulled past its resting height.
     */
    private int headerHeight, footerPull;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at a density of 2.0 the threshold is 120 px.
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        // Each row wraps a text of exact height: a ListView measures the rows themselves unbounded.
        header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        // Starts at height 0, so the header stays hidden until pulled.
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header never reach item clicks.
        addHeaderView(header, null, false);
        footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        // Starts at 0 height; updateFooter sizes it only when loading is enabled.
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        updateHeader();
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added here rather than in the constructor, so the footer comes after any footers the
        // caller added before setting the adapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, true);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // Disabling also ends any refresh state and collapses the header; enabling changes nothing
        // until the next pull.
        if (!enable) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        // Resets any load in progress and any partial pull, so the footer shows its idle text at
        // resting height, or no height when disabled.
        loading = false;
        footerPull = 0;
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        // Must be called after onRefresh finishes; until then pulls are ignored and the header
        // stays at threshold height.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        // Likewise needed after onLoadMore, since startLoadMore does nothing while loading is
        // true.
        loading = false;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeader();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too: when a child takes DOWN, this list's onTouchEvent does not see
            // it, and later MOVE deltas would start from an old position.
            lastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a recorded start, the first MOVE only sets it and gives a zero delta.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Positive when the finger moves down.
                float delta = (ev.getRawY() - lastY) / FRICTION;
                lastY = ev.getRawY();
                // The header takes the drag only at the top of the list, and only when it is
                // already open or the finger moves down, so an open header can be pushed closed
                // before the list scrolls.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || delta > 0)) {
                    setHeaderHeight((int) (headerHeight + delta));
                    // Keeps the list pinned at its first row while the header grows.
                    setSelection(0);
                } else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || delta < 0)) {
                    // Upward moves grow footerPull: a delta of -30 takes it from 0 to 30. Downward
                    // moves shrink it, never below 0.
                    footerPull = Math.max(0, (int) (footerPull - delta));
                    updateFooter();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the start so the next gesture begins afresh.
                lastY = -1;
                if (!refreshing && headerHeight > 0) {
                    // Only a real lift at or past the threshold starts a refresh; CANCEL or a
                    // short pull collapses the header. While refreshing, the header stays at
                    // exactly threshold height.
                    if (refreshEnabled && headerHeight >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    // Read before the reset below, which would lose the pull distance.
                    boolean load = footerPull >= threshold && ev.getAction() == MotionEvent.ACTION_UP;
                    footerPull = 0;
                    if (load) {
                        // startLoadMore redraws the footer itself; otherwise updateFooter returns
                        // it to resting height.
                        startLoadMore();
                    } else {
                        updateFooter();
                    }
                }
                break;
        }
        // super still runs, so normal scrolling goes on alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The footer was added selectable, so a tap on it lands here and starts loading instead of
        // reaching the item click listener.
        if (view == footer) {
            startLoadMore();
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    private void startLoadMore() {
        // Does nothing while disabled or already loading, so repeated taps or pulls give one
        // onLoadMore call.
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights are clamped to 0, so pushing up past closed leaves the header hidden.
        headerHeight = Math.max(0, height);
        headerText.getLayoutParams().height = headerHeight;
        updateHeader();
        headerText.requestLayout();
    }

    private void updateHeader() {
        // Refreshing text wins, then the armed text once the height reaches the threshold, else
        // the pull prompt.
        String status = refreshing ? "正在刷新..." : headerHeight >= threshold ? "松开刷新数据" : "下拉刷新";
        // The last refresh time is added on a second line only once one has been set.
        headerText.setText(refreshTime.length() == 0 ? status : status + "\n最近更新: " + refreshTime);
    }

    private void updateFooter() {
        // With threshold 120 and footerPull 30 the footer is 150 px tall; with loading disabled it
        // is 0.
        footerText.getLayoutParams().height = loadEnabled ? threshold + footerPull : 0;
        footerText.requestLayout();
        // Same order as the header: loading text, then armed once the pull reaches the threshold,
        // else the idle prompt.
        footerText.setText(loading ? "正在加载..." : footerPull >= threshold ? "松开载入更多" : "查看更多");
    }
}
