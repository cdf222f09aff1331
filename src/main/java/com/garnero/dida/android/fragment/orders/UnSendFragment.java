/*
 * Shows the user's orders with status 2 in a pull-to-refresh list and fetches them page by page
 * from the orders endpoint. onCreateView builds the views, creates the adapter over the shared
 * orderDatas list and loads the first page. A pull-down resets offset to reload, and a pull-up
 * sets offset to the number of rows held and fetches more. Each response, success or error, first
 * closes any loading dialog through onPreDismiss and ends the pull. A successful response then
 * replaces or extends the rows and toggles the empty prompt.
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

public class UnSendFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView = null;
    private ListView orderListView;
    public ProgressDialog proDialog = null;
    LinearLayout promptLin;
    public int limit = 20;
    /**
     * limit is the page size sent with every request. offset is the index of the first row
     * requested: 0 means reload, otherwise it equals the number of rows already held.
     */
    public int offset = 0;
    /**
     * This list is shared with the adapter. getOrders changes it in place and then calls
     * refreshData.
     */
    private ArrayList<CustomerOrderData> orderDatas;
    private OrderListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pull-down refresh checks this object before it sends a request.
        network = new CheckNetwork(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_unsend,container,false);
        // initViews must run first, because initDatas and getOrders use orderListView,
        // mPullRefreshListView and promptLin, which initViews assigns.
        initViews(layout);
        initDatas();
        return layout;
    }

    private void initDatas(){
        orderDatas = new ArrayList<>();
        adapter = new OrderListViewAdapter(getActivity(),orderDatas,true);
        orderListView.setAdapter(adapter);
        getOrders();
    }

    private void initViews(View view) {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_order);
        // BOTH allows a pull-down, which reloads, and a pull-up, which fetches the next page;
        // onRefresh tells them apart by the current mode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView = mPullRefreshListView.getRefreshableView();
        promptLin = (LinearLayout) view.findViewById(R.id.promptLin);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            private long delayMillis;

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
                        .getCurrentMode()) {
                    offset = 0;
                    if (network.online()) {
                        getOrders();
                    } else {
                        // When offline no request is sent, so the pull is ended here or its
                        // indicator would keep spinning.
                        mPullRefreshListView.onRefreshComplete();
                    }

                } else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
                        .getCurrentMode()) {
                    // With no rows loaded, offset would be 0 and a pull-up would act as a reload,
                    // so it sends nothing and only ends the pull.
                    if (!orderDatas.isEmpty()) {
                        // For example, with 20 rows held offset becomes 20, and with limit 20 the
                        // request asks for rows 20 to 39.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                CustomerOrderData data = orderDatas.get(arg2 - 1);
            }
        });
    }

    /**
     * 获取订单列表数据
     */
    private void getOrders() {
        RequestParams params = new RequestParams(Urls.getOrdersUrl());
        params.addBodyParameter("status", "2");
        params.addBodyParameter("offset", "" + offset);
        params.addBodyParameter("limit", "" + limit);
        HttpUtils.doRequest(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.log("未发货-》" + result);
                // The dialog and the pull are closed before parsing, so both close even if parsing
                // throws.
                onPreDismiss();
                mPullRefreshListView.onRefreshComplete();
                try {
                    ResponseInfo<ArrayList<CustomerOrderData>> res = JsonTools.gson.fromJson(result, new TypeToken<ResponseInfo<ArrayList<CustomerOrderData>>>() {
                    }.getType());
                    // On a reload the old rows are dropped before the response code is checked, so
                    // a reload answered with a non-zero code leaves the list empty.
                    if (!orderDatas.isEmpty() && offset == 0) {
                        orderDatas.clear();
                        adapter.refreshData(orderDatas);
                    }
                    if (res.getCode() == 0) {
                        // The prompt appears only for an empty first page. An empty later page
                        // keeps the existing rows and shows a no-more toast instead.
                        if (offset == 0 && res.getData().isEmpty()) {
                            promptLin.setVisibility(View.VISIBLE);
                        } else {
                            promptLin.setVisibility(View.GONE);
                        }
                        if (!res.getData().isEmpty()) {
                            orderDatas.addAll(res.getData());
                            adapter.refreshData(orderDatas);
                        } else {
                            if(offset!=0)
                                Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_NO_MORE_TITLE), Toast.LENGTH_LONG).show();
                        }

                    } else if (res.getCode() == 403) {
                        Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_LONG).show();
                        // A 403 code shows the server's message and sends the user to log in
                        // again.
                        ExitUtil.relogin(getActivity());
                    }
                } catch (Exception e) {
                    // A malformed or empty response makes the parse or getData use throw; the
                    // exception is only printed and the rows already held stay unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request leaves the list and offset unchanged; it only closes the dialog
                // and ends the pull.
                onPreDismiss();
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Each call builds a new cancelable dialog and stores it in proDialog, replacing any earlier
     * reference.
     */
    private void onPreShow() {
        proDialog = new ProgressDialog(getActivity());
        proDialog.setMessage(x.app().getString(R.string.loading_str));
        proDialog.setIndeterminate(false);
        proDialog.setCancelable(true);
        proDialog.show();
    }

    private void onPreDismiss() {
        // proDialog is null until onPreShow has run, so the dismiss is guarded and any exception
        // is printed.
        try {
            proDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckNetwork network = null;
}
