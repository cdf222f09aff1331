/*
 * Shows the user's past ordered materials so they can pick some and put them back into the
 * shopping cart. loadNetData fetches the history into shoppingCartModel, which the adapter
 * renders. The network callbacks only post message codes to the handler, and the handler updates
 * the views. Selection is kept on each MaterialData: the select-all box flips it for every row,
 * resetPriceLayout totals the selected rows, and the commit button turns them into an
 * OrderPrepareData. addToShoppingCart then posts that data and closes the page when the server
 * accepts it.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.ShoppingHistoryAdapter;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.OrderPrepareData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.model.ShoppingCartPriceModel;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 历史订单页面
 */
public class ShoppingHistroyActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listView;
    private TextView final_price_tv;
    private TextView tv3;
    private TextView tv4;
    private Button commit_btn;
    public ProgressDialog progressDialog = null;

    public CheckBox allCb = null;
    /**
     * Holds the select-all state apart from the checkbox. The click handler flips this flag and
     * then forces the checkbox to match it.
     */
    public boolean isSellectAll = false;
    private ShoppingHistoryAdapter adapter;
    /**
     * One model object is shared with the adapter for the whole life of the page. loadNetData only
     * swaps its list, so the adapter's reference stays valid.
     */
    private ShoppingCartModel shoppingCartModel;
    private ShoppingCartPriceModel shoppingCartPriceModel;
    private String finalPriceHtml;
    /**
     * Rebuilt on every commit click. createOrder reads it without a null check, so it depends on a
     * commit having filled it first.
     */
    private OrderPrepareData orderPrepareData;
    private ArrayList<MaterialData> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_history_layout);

        allCb = (CheckBox) findViewById(R.id.cb);
        final_price_tv = (TextView) findViewById(R.id.final_price_tv);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);

        commit_btn = (Button) findViewById(R.id.commit_btn);
        listView = (XListView) findViewById(R.id.shophome_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        shoppingCartModel = new ShoppingCartModel();
        // The same handler that the network callbacks use is also given to the adapter.
        adapter = new ShoppingHistoryAdapter(getActivity(), shoppingCartModel, handler);
        listView.setAdapter(adapter);
        // Keeps ShoppingCartHelper.isOnTouch true from finger down until up or cancel, so other
        // code can tell whether a gesture is in progress.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ShoppingCartHelper.isOnTouch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        ShoppingCartHelper.isOnTouch = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ShoppingCartHelper.isOnTouch = false;
                        break;
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item touches as usual.
                return false;
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAction();
        loadNetData();

        allCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the checkbox from the flag instead of trusting its own toggle, so the box
                // and every row's selection stay the same.
                isSellectAll = !isSellectAll;
                allCb.setChecked(isSellectAll);
                // Before the first load fills the list, a click only flips the flag and touches no
                // rows.
                if (shoppingCartModel != null && shoppingCartModel.getMaterialDatas() != null) {
                    for (int i = 0; i < shoppingCartModel.getMaterialDatas().size(); i++) {
                        MaterialData model = shoppingCartModel.getMaterialDatas().get(i);
                        model.setSelected(isSellectAll);
                    }
                    adapter.notifyDataChanged(shoppingCartModel);
                }
            }
        });
    }

    private void initAction() {
        commit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderPrepareData = new OrderPrepareData();

                ArrayList<OrderPrepareData.MaterialsBean> materials = new ArrayList<>();
                // Only selected rows become order lines. Each line carries the row id, its
                // quantity and the id of its first package.
                for (int i = 0; shoppingCartModel.getMaterialDatas() != null && i < shoppingCartModel.getMaterialDatas().size(); i++) {
                    MaterialData item = shoppingCartModel.getMaterialDatas().get(i);

                    if (item.isSelected()) {
                        OrderPrepareData.MaterialsBean bean = new OrderPrepareData.MaterialsBean();
                        bean.setId(item.getId());
                        // Assumes every history row has at least one package; an empty package
                        // list throws here.
                        bean.setPackageId(item.getPackages().get(0).getId());
                        bean.setQty(item.getQty());
                        materials.add(bean);
                    }
                }
                orderPrepareData.setMaterials(materials);

                // With nothing selected, the click sends no request and the page stays open.
                if (orderPrepareData.getMaterials().size() != 0) {
                    addToShoppingCart();
                }
            }
        });
    }

    /**
     * Shows the "need to pay" label and the euro amount in two different font colours through
     * Html.fromHtml. A null model is shown as a zero price, for example "€ 0".
     */
    private void setFinalPrice(ShoppingCartPriceModel model) {
        if (model == null) {//如果模型为空，设置为0
            model = new ShoppingCartPriceModel();
            model.setQuantity(0);
            model.setPrice("0");
        }

        finalPriceHtml = getHtmlBlackStr(x.app().getString(R.string.shop_need_pay))
                + getHtmlBlueStr("€ " + model.getPrice());
        final_price_tv.setText(Html.fromHtml(finalPriceHtml, null, null));
    }

    public String getHtmlBlueStr(String content) {
        return "<font color='#c92939'>" + content + "</font>";
    }

    public String getHtmlBlackStr(String content) {
        return "<font color='#4e4c4c'>" + content + "</font>";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ends the list's refresh and load-more animations and stamps the refresh time. Every outcome
     * of a load posts a message that reaches this method.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The current time is passed in whole seconds, because the milliseconds are divided by
        // 1000.
        listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", (new Date()).getTime() / 1000));
    }

    @Override
    public void onRefresh() {
        loadNetData();
    }

    @Override
    public void onLoadMore() {
        loadNetData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Message codes: 1 redraws the loaded list, 88 shows the generic network error, 89 shows
     * msg.obj as text, 101 recomputes the price labels, and the two dialog codes show or hide the
     * progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onLoad();
                    adapter.notifyDataChanged(shoppingCartModel);
                    break;
                case 88:
                    onLoad();
                    Toast.makeText(getActivity(), x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                // Unlike 88, this case does not call onLoad, so any list animation keeps running.
                case 89:
                    Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    resetPriceLayout();
                    break;
                case KYConfig.DIALOG_SHOW:
                    // The dialog is cancelable by the user, so it can close before DIALOG_DISMISS
                    // arrives.
                    progressDialog = ProgressDialog.show(getActivity(),
                            null, x.app().getString(R.string.loading_str), false,
                            true);
                    break;
                case KYConfig.DIALOG_DISMISS:
                    // The dismiss is guarded because progressDialog stays null when a dismiss
                    // message arrives without an earlier show.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both pull-to-refresh and load-more call this, and it always asks for offset 0 with limit
     * 100. Each call therefore replaces the whole list instead of adding to it.
     */
    private void loadNetData() {
        String url = Urls.getShoppingHistoryUrl();
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("offset", "0");
        params.addBodyParameter("limit", "100");

        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.log("历史订单 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 with parseable data replaces the list and posts 1. A broken data
                    // array posts 88 instead.
                    if (object.optInt("code") == 0) {
                        try {
                            String projectStr = new JSONObject(result).optString("data");
                            ArrayList<MaterialData> temps = JsonTools.gson.fromJson(projectStr, new TypeToken<List<MaterialData>>() {
                            }.getType());
                            shoppingCartModel.setMaterialDatas(temps);
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(88);
                        }
                    } else if (object.optInt("code") == 403) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        ShoppingCartHelper.showToast(object.getString("msg"));
                    }

                } catch (Exception e) {
                    // A reply that is not JSON, or has no "msg" on an error code, falls through to
                    // the generic network error.
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("历史订单 error->" + ex.getMessage());
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sums unit price times quantity over the selected rows, using each row's first package. It
     * then fills the subtotal, the tax share and the final total. With no list loaded it changes
     * nothing.
     */
    public void resetPriceLayout() {
        if (shoppingCartModel != null && shoppingCartModel.getMaterialDatas() != null) {
            BigDecimal price = new BigDecimal(0);

            for (int i = 0; i < shoppingCartModel.getMaterialDatas().size(); i++) {
                MaterialData materialData = shoppingCartModel.getMaterialDatas().get(i);
                MaterialData.PackagesBean detail = materialData.getPackages().get(0);

                if (materialData.isSelected()) {
                    // Example: a unit price of 6.05 and a quantity of 2 give 12.10. Unselected
                    // rows add nothing, so with nothing selected every label shows € 0.00.
                    BigDecimal fbd = new BigDecimal(detail.getUnitPrice()).multiply(new BigDecimal(materialData.getQty()));
                    price = price.add(fbd);
                }
            }
            // Rounding to two places happens only for display; the running sum keeps full
            // precision.
            tv3.setText("€ " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            // 设置税
            int ky_cfg_tax = SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_tax");
            SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_min");

            // Treats the total as tax-inclusive and pulls out the tax part as price × t / (1 + t),
            // where t is the stored percent divided by 100. Example: with 21 and a total of 12.10,
            // t is 0.21 and the tax is 2.541 / 1.21 = 2.10.
            BigDecimal tag = new BigDecimal(ky_cfg_tax);
            BigDecimal temptag = tag.divide(new BigDecimal(100));
            BigDecimal temptag2 = new BigDecimal(1).add(temptag);
            // This divide rounds half-up to the scale of the product, and the next line then
            // rounds again to two places for display.
            BigDecimal tagPrice = temptag.multiply(price).divide(temptag2, BigDecimal.ROUND_HALF_UP);

            tv4.setText("€ " + tagPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            // This replaces the HTML label that setFinalPrice set with plain text holding the same
            // total as tv3.
            final_price_tv.setText("€ " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Shows the progress dialog, sends the prepared order with the chosen payment kind as a JSON
     * body, and hides the dialog on both success and error.
     */
    private void createOrder(String paymentKindStr) {
        handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        RequestParams params = new RequestParams(Urls.getOrderCreateUrl());

        orderPrepareData.setPaymentKind(paymentKindStr);

        String content = JsonTools.gson.toJson(orderPrepareData);
        Utils.log("setBodyContent->" + content);

        params.setBodyContent(content);

        // The serialized OrderPrepareData is sent as a JSON request body, not as form fields.
        params.setAsJsonContent(true);

        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("result->" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);

                    if (resultJson.optInt("code") == 0) {
                        // A created order reloads the history. Any other code shows the server's
                        // message, and the dialog is already hidden in both cases.
                        loadNetData();
                    } else {
                        ShoppingCartHelper.showToast(resultJson.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private Activity getActivity() {
        return ShoppingHistroyActivity.this;
    }

    /**
     * Posts the selected lines to the cart endpoint as one multipart field named "materials". Its
     * JSON value has the form {"materials":[{id, packageId, qty, flag}, ...]}.
     */
    private void addToShoppingCart() {
        if (orderPrepareData != null && orderPrepareData.getMaterials() != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < orderPrepareData.getMaterials().size(); i++) {

                OrderPrepareData.MaterialsBean model = orderPrepareData.getMaterials().get(i);

                // Lines with a quantity of zero are still sent; only negative quantities are
                // dropped.
                if (model.getQty() >= 0) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", model.getId());
                        obj.put("packageId", model.getPackageId());
                        obj.put("qty", model.getQty());
                        obj.put("flag", "1");
                    } catch (Exception e) {
                    }
                    array.put(obj);
                }
            }
            String url = Urls.getShoppingCartUrl();
            RequestParams params = new RequestParams(url);

            // When every line is dropped, the request still goes out but without the "materials"
            // field.
            if (array.length() > 0) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("materials", array);
                } catch (Exception e) {
                }
                params.addBodyParameter("materials", obj.toString(), "application/json");
            }
            HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Utils.log("增加到购物车 result->" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // Success closes the page. A 403 reply is ignored without a message, and
                        // other codes show the server's "msg".
                        if (object.optInt("code") == 0) {
                            finish();
                        } else if (object.optInt("code") != 403) {
                            ShoppingCartHelper.showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(88);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Utils.log("增加到购物车 error->" + ex.getMessage());
                    handler.sendEmptyMessage(88);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
