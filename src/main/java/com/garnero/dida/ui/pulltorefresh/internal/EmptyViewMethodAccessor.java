package com.garnero.dida.ui.pulltorefresh.internal;

import android.view.View;

/**
 * Exposes both the public and the internal setter for a view's empty view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Kept apart from setEmptyView so implementations can offer a second, internal path to set the
	 * empty view.
	 */
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
