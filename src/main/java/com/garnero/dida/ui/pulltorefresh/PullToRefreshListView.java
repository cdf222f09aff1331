package com.garnero.dida.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. The list always has exactly one header row before its data:
 * the pull indicator, or the caller's own header when one was added before the first setAdapter
 * (the indicator then sits above the list). So data row N is at item position N + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    class InternalListView extends ListView {
        private boolean headerPlaced;

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            if (!headerPlaced) {
                headerPlaced = true;
                if (getHeaderViewsCount() == 0) {
                    moveHeaderInto(this);
                }
            }
            super.setAdapter(adapter);
        }
    }
}
