/*
 * Shows a paged list of orders fetched from the server with the fixed status "5", in a list that
 * can be pulled down to reload or pulled up to load more. onResume and the pull-down gesture set
 * offset to 0, and pull-up sets it to the number of loaded orders; each then calls getOrders. The
 * response callback reads that shared offset to decide whether to replace orderDatas or add to it.
 * onCreateView builds the list, adapter and prompt before onResume first calls getOrders.
 */
package com.garnero.dida.android.fragment.orders;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.R;
import com.garnero.dida.android.adapter.OrderListViewAdapter;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.ResponseInfo;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshBase;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshListView;
import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.ExitUtil;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description 已完成
 */
public class FinishYetFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView = null;
	private OrderListViewAdapter adapter;
	private ListView orderListView;
	/**
	 * The adapter is given this same list, and every change to it is followed by
	 * adapter.refreshData.
	 */
	private ArrayList<CustomerOrderData> orderDatas;
	LinearLayout promptLin;

	public CheckNetwork network = null;
	public ProgressDialog proDialog =null;

	/**
	 * Page size sent with every request; offset is the index of the first order wanted, 0 for a
	 * fresh load.
	 */
	public int limit = 20;
	public int offset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		network = new CheckNetwork(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_finishyet, container, false);
		initViews(layout);
		initDatas();
		return layout;
	}

	private void initDatas() {
		orderDatas = new ArrayList<CustomerOrderData>();

		adapter = new OrderListViewAdapter(getActivity(), orderDatas, true);
		orderListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads from the first page, so onSuccess clears whatever
		// was listed before.
		offset = 0;
		getOrders();
	}

	private void initViews(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_order);
		// BOTH turns on pull-down refresh and pull-up load-more; onRefresh tells them apart by
		// getCurrentMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		orderListView = mPullRefreshListView.getRefreshableView();

		promptLin = (LinearLayout) view.findViewById(R.id.promptLin);

		//为列表设置Listener
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			private long delayMillis;

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉加载最新数据
				if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
					// When offline, the refresh indicator is stopped here because no request
					// callback will stop it.
					offset = 0;
					if (network.online()) {
						getOrders();
					} else {
						mPullRefreshListView.onRefreshComplete();
					}
					// 上拉加载更多数据
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
					if (!orderDatas.isEmpty()) {
						// The next page starts after the loaded orders: 20 loaded gives offset 20,
						// which asks for items 20 to 39.
						offset = orderDatas.size();
						getOrders();
					} else {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		});

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3) {
				// The click position is one higher than the index into orderDatas, so position 1
				// maps to order 0.
				final CustomerOrderData data = orderDatas.get(arg2 - 1);
			}
		});

	}

	/**
	 * 获取订单列表
	 */
	private void getOrders() {
		RequestParams params = new RequestParams(Urls.getOrdersUrl());
		params.addBodyParameter("status", "5");
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("limit", limit + "");
		HttpUtils.doRequest(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("已完成-》" + result);
				onPreDismiss();
				// Stopping the indicator before parsing means it stops even if parsing throws.
				mPullRefreshListView.onRefreshComplete();
				try {
					ResponseInfo<ArrayList<CustomerOrderData>> res = JsonTools.gson.fromJson(result,
							new TypeToken<ResponseInfo<ArrayList<CustomerOrderData>>>() {
							}.getType());
					// For offset 0 the old orders are cleared first, so the new page replaces the
					// list instead of adding to it.
					if (!orderDatas.isEmpty() && offset == 0) {
						orderDatas.clear();
						adapter.refreshData(orderDatas);
					}
					if (res.getCode() == 0) {
						// The empty prompt appears only when the first page is empty; an empty
						// later page shows the no-more toast instead.
						if (offset == 0 && res.getData().isEmpty()) {
							promptLin.setVisibility(View.VISIBLE);
						} else {
							promptLin.setVisibility(View.GONE);
						}
						if (!res.getData().isEmpty()) {
							orderDatas.addAll(res.getData());
							adapter.refreshData(orderDatas);
						} else {
							if (offset != 0)
								Toast.makeText(getActivity(),
										getString(R.string.MSG_ALERT_NO_MORE_TITLE), Toast.LENGTH_LONG).show();
						}
					} else if (res.getCode() == 403) {
						// Code 403 shows the server message and sends the user to log in again;
						// any other non-zero code leaves the screen as it is.
						Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_LONG).show();
						ExitUtil.relogin(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				onPreDismiss();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void onPreShow() {
		proDialog = new ProgressDialog(getActivity());
		proDialog.setMessage(x.app().getString(R.string.loading_str));
		proDialog.setIndeterminate(false);
		proDialog.setCancelable(true);
		proDialog.show();
	}

	private void onPreDismiss() {
		try {
			// Any exception from dismiss, including one because proDialog is still null when no
			// dialog was shown, is caught and only printed.
			proDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
