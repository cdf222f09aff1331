/*
 * Turns a vertical drag on a list or grid that already shows its first or last row into a pull on
 * the header or footer indicator. onInterceptTouchEvent and onTouchEvent share initialY and
 * dragging. Both record the down position, and checkDragStart sets dragging once the finger passes
 * the touch slop toward an edge that mode allows; that check also fixes currentMode. Later moves
 * resize the chosen indicator through pullTo. A release at or past threshold sets refreshing, and
 * both touch handlers then ignore input until onRefreshComplete clears it.
 */
package com.garnero.dida.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnero.dida.ui.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical container holding a refreshable view T between two pull indicators. Dragging down
 * while T is at its start (or up while at its end) pulls the matching indicator open; releasing
 * past the threshold calls the listener with getCurrentMode() set to PULL_FROM_START or
 * PULL_FROM_END, and the indicator stays open until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * Called with PULL_FROM_START or PULL_FROM_END. A BOTH setting accepts either direction; a
         * single-direction setting accepts only itself.
         */
        boolean permits(Mode direction) {
            return this == BOTH || this == direction;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Divides the finger distance, so the indicator grows at half the drag: a 200 px drag gives a
     * 100 px pull height.
     */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout headerLayout, footerLayout;
    /**
     * touchSlop is the system's scaled slop. threshold is 60 dp in pixels, for example 180 px at
     * density 3.
     */
    private final int touchSlop, threshold;
    /**
     * mode limits which directions may start a drag. currentMode is the direction of the current
     * or last drag, and the listener reads it through getCurrentMode.
     */
    private Mode mode = Mode.PULL_FROM_START, currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    /**
     * refreshing is set only by a committed release and cleared only by onRefreshComplete.
     */
    private boolean dragging, refreshing;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Runs from this constructor, before any subclass field initializers, so
        // createRefreshableView must not rely on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        // The view is built from the same attrs as this container, so it would also take the tag's
        // android:id; clearing it leaves that id on the container alone.
        refreshableView.setId(View.NO_ID);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the view all the space left between the two indicators.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes T from the tag's attributes (divider, numColumns ...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Makes the start indicator the list's first header row (it scrolls with the rows). */
    protected void moveHeaderInto(ListView list) {
        // A view can have only one parent, so the header must leave this layout before the list
        // can take it as a non-selectable header row.
        removeView(headerLayout);
        list.addHeaderView(headerLayout, null, false);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        // Both indicators are reset because neither the caller nor this method records which one
        // is refreshing.
        for (LoadingLayout l : new LoadingLayout[]{headerLayout, footerLayout}) {
            l.setPullHeight(0);
            l.showState(LoadingLayout.PULL);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, nothing is intercepted and touches reach the child view as usual.
        if (refreshing) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The down position is stored here because the child usually consumes the down event,
            // so onTouchEvent may never see it.
            initialY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            checkDragStart(ev.getY());
        }
        // Returning true after the drag starts takes the rest of the gesture from the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev.getY());
                }
                // Checked again because checkDragStart may have set dragging during this same
                // move.
                if (dragging) {
                    pullTo(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    LoadingLayout indicator = pullTo(ev.getY());
                    // A cancel never commits. Example: threshold 180 and a 400 px drag give a pull
                    // of 200, which commits and shrinks the indicator back to 180.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && indicator.getPullHeight() >= threshold) {
                        refreshing = true;
                        indicator.setPullHeight(threshold);
                        indicator.showState(LoadingLayout.REFRESHING);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        indicator.setPullHeight(0);
                        indicator.showState(LoadingLayout.PULL);
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here when no child claimed the down
        // event.
        return true;
    }

    private void checkDragStart(float y) {
        float dy = y - initialY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        // A positive dy means the finger moved down, toward the start. If the edge is not reached,
        // dragging stays false and later moves retry against the same initialY.
        if (dy > 0 && mode.permits(Mode.PULL_FROM_START) && isAtEdge(true)) {
            currentMode = Mode.PULL_FROM_START;
            dragging = true;
        } else if (dy < 0 && mode.permits(Mode.PULL_FROM_END) && isAtEdge(false)) {
            currentMode = Mode.PULL_FROM_END;
            dragging = true;
        }
    }

    private LoadingLayout pullTo(float y) {
        boolean start = currentMode == Mode.PULL_FROM_START;
        LoadingLayout indicator = start ? headerLayout : footerLayout;
        // Example in end mode: initialY 100 and y 40 give (100 - 40) / 2 = 30. Movement back past
        // the start point goes negative, and setPullHeight clamps that to 0.
        indicator.setPullHeight((int) ((start ? y - initialY : initialY - y) / FRICTION));
        indicator.showState(indicator.getPullHeight() >= threshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
        return indicator;
    }

    /** True when the refreshable view shows its first (start) or last (end) row in full. */
    private boolean isAtEdge(boolean start) {
        // Requires T to be an AbsListView; both GridView and ListView qualify.
        AbsListView list = (AbsListView) refreshableView;
        // A hidden or empty view counts as being at both edges, so a pull can start in either
        // direction.
        if (list.getVisibility() != VISIBLE) {
            return true;
        }
        int n = list.getChildCount();
        if (n == 0) {
            return true;
        }
        if (start) {
            // The first child counts as fully shown only if its top is not above the top padding.
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
