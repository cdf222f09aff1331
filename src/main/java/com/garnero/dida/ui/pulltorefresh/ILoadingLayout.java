/*
 * Declares the setters a pull-to-refresh loading view offers: labels for the pull, release and
 * refreshing states, a last-updated label, a typeface and a loading drawable.
 */
package com.garnero.dida.ui.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

}
