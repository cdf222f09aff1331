/*
 * Shows a paged, pull-to-refresh list of orders requested with status "complete", under a header
 * row that shows the order total and amount from a second request. onCreate builds the views
 * first, then creates the list and adapter and loads the first page. Pulling down resets offset to
 * 0, and pulling up sets it to the current row count. Each getOrders call posts offset and limit
 * and then always starts the totals request too. The row list, offset and header fields are shared
 * by the refresh listener, the handler and the two HTTP callbacks.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.OrderListViewAdapter;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.OrderCount;
import com.garnero.dida.model.ResponseInfo;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshBase;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshListView;
import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.ExitUtil;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderFinishActivity extends BaseFragmentActivity {

    /**
     * Backing list of loaded rows. The adapter is built on this same list and refreshData is
     * always passed it, so clear and addAll here change what the list shows.
     */
    private ArrayList<CustomerOrderData> orderDatas;
    private OrderListViewAdapter adapter;
    private PullToRefreshListView mPullRefreshListView = null;
    public CheckNetwork network = null;
    public ProgressDialog proDialog = null;


    /**
     * The content view is set before super.onCreate, so the base class already has this layout
     * when its onCreate runs. initViews must come before initDatas because initDatas attaches the
     * adapter to orderListView, which initViews assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_finish_layout);
        super.onCreate(savedInstanceState);
        network = new CheckNetwork(getActivity());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFinishActivity.this.finish();
            }
        });
        initViews();
        initDatas();
    }

    /**
     * The adapter gets the handler so it can post the message codes handled below. The third
     * constructor argument is true here, while the pending-orders screen passes false.
     */
    private void initDatas() {
        orderDatas = new ArrayList<CustomerOrderData>();
        adapter = new OrderListViewAdapter(getActivity(), orderDatas, true);
        adapter.setHandler(handler);
        orderListView.setAdapter(adapter);
        // First load: offset is still 0 here, and getOrders also requests the totals.
        getOrders();
    }

    /**
     * Page size and start row sent with every list request. offset is shared state: the refresh
     * listener, the handler and updataUI set it before calling getOrders, and the response
     * callback reads it again when the reply arrives.
     */
    public int limit = 20;
    public int offset = 0;


    LinearLayout promptLin;
    private ListView orderListView;

    private TextView order_count_price, order_count;
    private OrderCount orderCount;

    private void initViews() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_order);
        // BOTH enables pull-down and pull-up; the listener tells them apart through
        // getCurrentMode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView = mPullRefreshListView.getRefreshableView();
        promptLin = (LinearLayout) findViewById(R.id.promptLin);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    private long delayMillis;

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
                                .getCurrentMode()) {
                            // Pull-down always restarts from row 0. When offline, no request goes
                            // out and the pull is only ended so the indicator does not hang.
                            offset = 0;
                            if (network.online()) {
                                getOrders();
                            } else {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                        // 上拉刷新
                        else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
                                .getCurrentMode()) {
                            // Pulling up on an empty list sends no request and only ends the pull.
                            // Otherwise the next page starts at the current row count, e.g. 20
                            // after one full page and 40 after two.
                            if (!orderDatas.isEmpty()) {
                                offset = orderDatas.size();
                                getOrders();
                            } else {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    }
                });
        orderListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The header holds position 0, so position - 1 maps a tap to its row in
                        // orderDatas; position 1 is the first order.
                        CustomerOrderData data = orderDatas.get(position - 1);
                    }
                });
        // This view is added as a list header, so every data row shifts down by one position. It
        // is not selectable, so a tap on it reaches no item click.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_count_header, null);
        order_count_price = (TextView) view.findViewById(R.id.order_count_price);
        order_count = (TextView) view.findViewById(R.id.order_count);
        orderListView.addHeaderView(view, null, false);
    }

    /**
     * Set by the DIALOG_SHOW case and dismissed by DIALOG_DISMISS. A dismiss before any show finds
     * it null, and the catch absorbs the resulting exception.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Message codes: 1123 shows a loading dialog, 1124 dismisses it, 0 reloads from the first
     * page, and 88 shows the network error toast. The handler is created with the
     * activity on the main thread, so all of these run on the main looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KYConfig.DIALOG_SHOW:
                    progressDialog = ProgressDialog.show(getActivity(), null, x.app().getString(R.string.loading_str), false, true);
                    break;
                case KYConfig.DIALOG_DISMISS:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 0:
                    // Resets paging so the reload replaces the rows instead of appending to them.
                    offset = 0;
                    getOrders();
                    break;

                case 88:
                    Toast.makeText(getActivity(), x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Requests one page of orders filtered with status "complete" at the current offset and limit.
     * It then starts the totals request without waiting, so the two replies can arrive in either
     * order.
     */
    private void getOrders() {
        RequestParams requestParams = new RequestParams(Urls.getOrdersUrl());
        requestParams.addBodyParameter("status", "complete");
        requestParams.addBodyParameter("offset", "" + offset);
        requestParams.addBodyParameter("limit", "" + limit);
        HttpUtils.doRequest(
                HttpMethod.POST, requestParams, new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        Utils.log("未付款-》" + s);
                        // The pull indicator is ended before parsing, so it stops even when the
                        // body cannot be parsed and the catch below swallows the error.
                        mPullRefreshListView.onRefreshComplete();
                        try {
                            ResponseInfo<ArrayList<CustomerOrderData>> res =
                                    JsonTools.gson.fromJson(s, new TypeToken<ResponseInfo<ArrayList<CustomerOrderData>>>() {
                                    }.getType());
                            // On a first-page load the old rows are dropped before the new ones
                            // are added, so a reload replaces the list while later pages append.
                            // This step runs before the code check, so a first-page reply with an
                            // error code leaves the list empty.
                            if (!orderDatas.isEmpty() && offset == 0) {
                                orderDatas.clear();
                                adapter.refreshData(orderDatas);
                            }
                            if (res.getCode() == 0) {
                                // An empty first page shows the prompt view in place of the list;
                                // any other successful reply shows the list.
                                if (offset == 0 && res.getData().isEmpty()) {
                                    promptLin.setVisibility(View.VISIBLE);
                                    orderListView.setVisibility(View.GONE);
                                } else {
                                    promptLin.setVisibility(View.GONE);
                                    orderListView.setVisibility(View.VISIBLE);
                                }
                                // Example with 45 orders and limit 20: loads at offsets 0, 20 and
                                // 40 return 20, 20 and 5 rows. A further pull-up sends offset 45,
                                // gets no rows and only shows the no-more toast.
                                if (!res.getData().isEmpty()) {
                                    orderDatas.addAll(res.getData());
                                    adapter.refreshData(orderDatas);
                                } else if (offset != 0) {
                                    Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_NO_MORE_TITLE), Toast.LENGTH_LONG).show();
                                }
                            } else if (res.getCode() == 403) {
                                Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_LONG).show();
                                ExitUtil.relogin(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // A failed request only ends the pull; the rows stay as they were.
                        mPullRefreshListView.onRefreshComplete();

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {


                    }
                });

        getOrdersCounts();
    }

    /**
     * Fetches the totals for the same status filter and writes them into the two header text
     * views.
     */
    private void getOrdersCounts() {
        RequestParams requestParams = new RequestParams(Urls.getOrderCountUrl());
        requestParams.addBodyParameter("status", "complete");
        HttpUtils.doRequest(
                HttpMethod.POST, requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Utils.log("订单总数" + s);
                        try {
                            JSONObject jObj = new JSONObject(s);
                            int code = jObj.optInt("code");
                            // orderCount is only replaced on code 0. On any other code the
                            // previous totals, if any, are written again, and before the first
                            // success the header texts are left untouched.
                            if (code == 0) {
                                orderCount = JsonTools.gson.fromJson(jObj.getString("data"), OrderCount.class);

                            }
                            if (orderCount != null) {
                                // Each text is the label resource, a space, then the value; a
                                // getTotalOrders of 12 shows as the label followed by " 12".
                                order_count.setText(x.app().getString(R.string.order_count_str) + " " + orderCount.getTotalOrders());
                                order_count_price.setText( x.app().getString(R.string.order_count_price_str) + " " +orderCount.getTotal());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {


                    }
                });
    }

    /**
     * Reloads the first page; the count request follows from getOrders.
     */
    public void updataUI() {
        offset = 0;
        getOrders();
    }

    /**
     * Returns this activity, used wherever a Context or Activity is needed.
     */
    private Activity getActivity() {
        return this;
    }
}
