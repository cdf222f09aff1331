package com.garnero.dida.android.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab fragments. It adds no members, so the subclasses' private helpers
 * (initViews, onLoad, loadNetData, ...) clash with nothing.
 */
public class BaseFragment extends Fragment {
}
