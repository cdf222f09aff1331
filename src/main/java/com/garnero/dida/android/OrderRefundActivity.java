/*
 * Builds and posts a refund request for an order passed in the intent extra "data". The order's
 * items are listed between a header and a footer, and the footer holds the note field and submit
 * button. Submitting requires a non-empty note, then sends the note and every item's id and
 * quantity as JSON to the order's refund URL. The reply becomes handler message 1, which closes
 * the screen, or 88, which shows an error toast.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garnero.dida.android.adapter.OrderRefundProductAdapter;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.CustomerOrderItemData;
import com.garnero.dida.model.OrderRefundData;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class OrderRefundActivity extends BaseActivity {

    private ListView listView;
    private OrderRefundProductAdapter adapter;
    private CustomerOrderData customerOrderData;
    private Button commit_btn;
    private EditText mark_et;
    /**
     * Inflated in onCreate. The footer owns commit_btn and mark_et, so those are looked up in it
     * rather than in the activity layout.
     */
    private View headerView, footerView;

    /**
     * 1 means the server accepted the request, so the screen closes. 88 covers any non-zero
     * response code and a failed request. Posting through this handler keeps the toast and
     * finish() on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 1 and 88 fall through and do nothing.
            switch (msg.what) {
                case 88://网络异常
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getActivity(), "请求已收到", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_layout);


        try {
            // A missing extra gives null and a wrong type throws a ClassCastException caught here.
            // Either way an empty CustomerOrderData is used, so the adapter and commitAction
            // always have an object.
            customerOrderData = (CustomerOrderData) this.getIntent().getSerializableExtra("data");
        } catch (Exception e) {

        }
        if (customerOrderData == null)
            customerOrderData = new CustomerOrderData();

        listView = (ListView) findViewById(R.id.pay_list);

        adapter = new OrderRefundProductAdapter(this, customerOrderData);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_refund_headerview, null);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_refund_footerview, null);

        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);


        listView.setAdapter(adapter);

        commit_btn = (Button) footerView.findViewById(R.id.commit_btn);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commitAction();
            }
        });

        mark_et = (EditText) footerView.findViewById(R.id.mark_et);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private Activity getActivity() {
        return this;
    }


    private void commitAction() {
        // Only an exactly empty note is rejected; a note of only spaces passes and is sent.
        if (mark_et.getText().toString().equals("")) {
            Toast.makeText(this, "请输入退货理由", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams(Urls.getOrderRefundUrl(customerOrderData.getId()));
            OrderRefundData orderRefundData = new OrderRefundData();
            try {
                orderRefundData.setCustomerNote(mark_et.getText().toString());
                ArrayList<OrderRefundData.ItemsBean> list = new ArrayList<OrderRefundData.ItemsBean>();
                // One entry per order item with its full quantity: an order of 2 items with qty 3
                // and 1 sends two entries with qty 3 and 1. If reading the items throws, the catch
                // keeps whatever was already set and the body is still sent.
                for (int i = 0; i < customerOrderData.getItems().size(); i++) {
                    CustomerOrderItemData customerOrderItemData = customerOrderData.getItems().get(i);
                    OrderRefundData.ItemsBean item = new OrderRefundData.ItemsBean();
                    item.setId(customerOrderItemData.getId());
                    item.setQty(customerOrderItemData.getQty());
                    list.add(item);
                }
                orderRefundData.setItems(list);
            } catch (Exception e) {
            }

            String content = JsonTools.gson.toJson(orderRefundData);
            Utils.log("setBodyContent->" + content);

            requestParams.setBodyContent(content);
            // Sends the Gson string as a JSON body rather than as form fields.
            requestParams.setAsJsonContent(true);
            HttpUtils.doPost(
                    requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            Utils.log("result->" + result);
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                // Only code 0 counts as accepted and posts 1; any other code posts
                                // 88. A reply that is not valid JSON ends in the catch, posts
                                // nothing, and leaves the screen open with no toast.
                                if (resultJson.optInt("code") == 0) {
                                    JSONObject data = resultJson.optJSONObject("data");
                                    String id = data.optString("id");
                                    handler.sendEmptyMessage(1);
                                } else {
                                    //提交失败
                                    handler.sendEmptyMessage(88);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed request posts 88 as well.
                            handler.sendEmptyMessage(88);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

        }
    }

}
