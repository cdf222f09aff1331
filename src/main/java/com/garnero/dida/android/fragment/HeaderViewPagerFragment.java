/*
 * Abstract base for fragments that act as a HeaderViewPager scrollable container; subclasses
 * supply the interface's methods.
 */
package com.garnero.dida.android.fragment;

import android.support.v4.app.Fragment;

import com.garnero.dida.ui.HeaderViewPager;

public abstract class HeaderViewPagerFragment extends Fragment implements HeaderViewPager.ScrollableContainer {


}
