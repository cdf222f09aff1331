/*
 * Shows the shopping cart as a pull-to-refresh list with an address header and a totals bar, keeps
 * it in sync with the server, and turns it into an order. On resume, loadNetData fetches the cart
 * into shoppingCartModel and loadAddressData picks or checks the delivery address; both report
 * back through the handler, which redraws the list, the address header or the error toasts on the
 * main thread. Quantities edited in the list are posted back by addToShoppingCart when the
 * fragment stops or the user pulls to refresh; a pull then triggers a reload through message 91.
 * The commit button builds OrderPrepareData from the current items, asks for a payment kind and
 * posts it in createOrder.
 */
package com.garnero.dida.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.LoginMainActivity;
import com.garnero.dida.android.MainActivity;
import com.garnero.dida.android.OrderManagerActivity;
import com.garnero.dida.android.PerAddressActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.ShoppingHistroyActivity;
import com.garnero.dida.android.adapter.ShoppingCartAdapter;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.AddressModel;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.OrderPrepareData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.model.ShoppingCartPriceModel;
import com.garnero.dida.ui.DyChooseDialog;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.ui.popwin.PayPopWin;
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
 * Des: 购物车
 */
public class ShoppingCartFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * The inflated view is kept across onCreateView calls, so widgets, listeners and the broadcast
     * registration are set up only the first time.
     */
    private View mRootView = null;
    private TextView final_price_tv;
    private XListView listView;
    private ShoppingCartAdapter adapter;
    /**
     * Cart loaded by loadNetData; the commit button, resetPriceLayout and addToShoppingCart all
     * read its items, and each guards against it being null before the first load.
     */
    private ShoppingCartModel shoppingCartModel;
    private ShoppingCartPriceModel shoppingCartPriceModel;
    private ArrayList<MaterialData> products;

    private Button commit_btn;

    /**
     * Rebuilt on every commit click; createOrder adds the address id and payment kind before
     * serialising it as the request body.
     */
    private OrderPrepareData orderPrepareData;
    /**
     * Delivery address for the order: filled from the server's default address, replaced by the
     * address-choice broadcast, and reset to null when the server no longer lists it; a commit is
     * refused while it is null.
     */
    private AddressModel addressModel;
    /**
     * Cast in onAttach, so this fragment can only be attached to a MainActivity; any other host
     * fails with a ClassCastException.
     */
    private MainActivity mActivity;

    private RelativeLayout goto_address_ll;
    private LinearLayout goto_address_ll_none;

    //Header
    private View headerView;
    private TextView user_name_tv;
    private TextView address_tv;

    private View footerView;
    private LinearLayout empty_ll;
    private LinearLayout bottom_rl;

    private EditText mark_et;
    private TextView tv3;
    private TextView tv4;
    private String finalPriceStr;
    private String finalPriceHtml;

    private boolean isEdit;

    //提示
    private PayPopWin popWin = null;
    private String payId = "";

    /** 正在交易中进度圈 **/
    public ProgressDialog progressDialog = null;

    public int payType = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the first-time setup and the receiver registration sit inside this check, so
        // returning to the fragment neither duplicates listeners nor registers the receiver twice.
        if (mRootView == null) {
            isEdit = false;
            mRootView = inflater.inflate(R.layout.shoppingcart_fragment, container, false);
            final_price_tv = (TextView) mRootView.findViewById(R.id.final_price_tv);
            tv3 = (TextView) mRootView.findViewById(R.id.tv3);
            tv4 = (TextView) mRootView.findViewById(R.id.tv4);

            empty_ll = (LinearLayout) mRootView.findViewById(R.id.empty_ll);
            bottom_rl = (LinearLayout) mRootView.findViewById(R.id.bottom_rl);
            commit_btn = (Button) mRootView.findViewById(R.id.commit_btn);

            listView = (XListView) mRootView.findViewById(R.id.shophome_list);
            // Only pull-to-refresh is enabled; onRefresh saves the edited quantities and then
            // reloads the cart.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_pay_headerview, null);
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_pay_footerview, null);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
            // The adapter gets the same handler this fragment uses, so it can post messages that
            // handleMessage below processes; shoppingCartModel is still null here, and the data
            // arrives later through notifyDataChanged.
            adapter = new ShoppingCartAdapter(getActivity(), shoppingCartModel, handler);
            listView.setAdapter(adapter);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Utils.log("onItemLongClick->position->" + position + "<>id->" + id);
                    Message msg = new Message();
                    // The list position also counts the rows placed before the cart items;
                    // subtracting 2 turns it into the item index that handlerAction receives
                    // together with the "del" action.
                    msg.what = position - 2;
                    msg.obj = "del";
                    adapter.handlerAction(msg);
                    return false;
                }
            });

            user_name_tv = (TextView) headerView.findViewById(R.id.user_name_tv);
            address_tv = (TextView) headerView.findViewById(R.id.address_tv);
            goto_address_ll_none = (LinearLayout) headerView.findViewById(R.id.goto_address_ll_none);
            goto_address_ll = (RelativeLayout) headerView.findViewById(R.id.goto_address_ll);
            // Both address rows open the same address screen in choose mode, so a tap works
            // whether or not an address is set.
            goto_address_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PerAddressActivity.class);
                    intent.putExtra("ischoose", true);
                    startActivityForResult(intent, 1291);
                }
            });

            goto_address_ll_none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PerAddressActivity.class);
                    intent.putExtra("ischoose", true);
                    startActivityForResult(intent, 1291);
                }
            });

            mRootView.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShoppingHistroyActivity.class);
                    startActivity(intent);
                }
            });
            initAction();
            // The chosen address is delivered as a broadcast; the receiver reads it and redraws
            // the header. onDestroy unregisters it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(KYConfig.KY_CHOOESE_ADDRESS);
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
        // A cached view may still be attached to the container it was added to last time, and
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initAction() {
        // The click runs in four steps: build the materials list, stop if it is empty, stop with a
        // toast if no address is set, then offer the four payment kinds.
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item is sent with the id of its first package and marked as coming from the
                // cart; an exception while reading the items is ignored, so the order keeps the
                // materials gathered up to that point.
                try {
                    orderPrepareData = new OrderPrepareData();
                    ArrayList<OrderPrepareData.MaterialsBean> materials = new ArrayList<OrderPrepareData.MaterialsBean>();
                    for (int i = 0; i < shoppingCartModel.getItems().size(); i++) {
                        ShoppingCartModel.ItemsBean item = shoppingCartModel.getItems().get(i);
                        OrderPrepareData.MaterialsBean bean = new OrderPrepareData.MaterialsBean();
                        bean.setId(item.getMaterial().getId());
                        bean.setPackageId(item.getMaterial().getPackages().get(0).getId());
                        bean.setQty(item.getQty());
                        bean.setInCart(1);
                        materials.add(bean);
                    }
                    orderPrepareData.setMaterials(materials);
                } catch (Exception e) {
                }
                if (orderPrepareData.getMaterials().size() == 0) {
                    return;
                }

                if (addressModel == null) {
                    Toast.makeText(x.app(), x.app().getString(R.string.shop_address_error), Toast.LENGTH_LONG).show();
                    return;
                }

                String items[] = new String[4];
                items[0] = getActivity().getString(R.string.order_pay_type1);
                items[1] = getActivity().getString(R.string.order_pay_type2);
                items[2] = getActivity().getString(R.string.order_pay_type3);
                items[3] = getActivity().getString(R.string.order_pay_type4);


                final DyChooseDialog alertDialog = new DyChooseDialog(getActivity(), items);
                alertDialog.setOKListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog position maps in order to cash, check, bank and other; any
                        // other position leaves the payment kind empty, and that empty string is
                        // still sent.
                        String paymentKindStr = "";
                        switch (alertDialog.getCurPosition()) {
                            case 0:
                                paymentKindStr = "cash";
                                break;
                            case 1:
                                paymentKindStr = "check";
                                break;
                            case 2:
                                paymentKindStr = "bank";
                                break;
                            case 3:
                                paymentKindStr = "other";
                                break;
                        }
                        createOrder(paymentKindStr);
                        alertDialog.dissmiss();
                    }
                });

            }
        });
    }

    /**
     * A null price model is shown as a total of "0"; the label and the amount are wrapped in
     * different font colours and rendered through Html.fromHtml.
     */
    private void setFinalPrice(ShoppingCartPriceModel model) {
        if (model == null) {
            model = new ShoppingCartPriceModel();
            model.setQuantity(0);
            model.setPrice("0");
        }
        StringBuilder sb1 = new StringBuilder();
        sb1.append(getHtmlBlackStr(x.app().getString(R.string.shop_need_pay)));
        sb1.append(getHtmlBlueStr("\u20ac " + model.getPrice()));
        finalPriceHtml = sb1.toString();
        final_price_tv.setText(Html.fromHtml(finalPriceHtml, null, null));
    }

    //红色字符串
    public String getHtmlBlueStr(String content) {
        return "<font color='#c92939'>" + content + "</font>";
    }

    //黑色字符串
    public String getHtmlBlackStr(String content) {
        return "<font color='#4e4c4c'>" + content + "</font>";
    }

    public String getEmptyStr() {
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    private void showEmptyWidget(boolean b) {
        if (b) {
            listView.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
            bottom_rl.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both list animations and stamps the header with the current time, passed to the
     * formatter in seconds.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime() / 1000));
    }

    /**
     * Pull-to-refresh first saves local quantities with the reload flag set, so the list is
     * refetched only after the save call has returned (message 91).
     */
    @Override
    public void onRefresh() {
        addToShoppingCart(true);
    }

    @Override
    public void onLoadMore() {
        loadNetData();
    }

    /**
     * Runs each time the fragment becomes visible: the cart and the addresses are refetched, and
     * the header is redrawn straight away from the address already held.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadNetData();

        loadAddressData();

        resetAddress();
    }

    /**
     * Results are handed to the handler instead of touching views here: 1 redraws the list and 88
     * shows the network error.
     */
    private void loadNetData() {
        String url = Urls.getShoppingCartUrl();
        RequestParams params = new RequestParams(url);
        HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.log("购物车 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        try {
                            String projectStr = new JSONObject(result).optString("data");
                            // The same JSON is parsed twice, giving this fragment and
                            // ShoppingCartHelper two separate model objects, so a change to one is
                            // not seen in the other.
                            shoppingCartModel = JsonTools.gson.fromJson(projectStr, ShoppingCartModel.class);
                            ShoppingCartHelper.shoppingCartModel = JsonTools.gson.fromJson(projectStr, ShoppingCartModel.class);
                            // The helper's map is rebuilt from the freshly parsed model before the
                            // list is redrawn.
                            ShoppingCartHelper.resetShoppingCartMap();
                            handler.sendEmptyMessage(1);

                            // The server's cart count is stored in the user singleton, saved to
                            // preferences and pushed to the MainActivity badge.
                            LoginUserData user = LoginUserData.getInstance();
                            user.setShoppingCartCount(shoppingCartModel.getShoppingCartCount());
                            LoginUserData.resetInstance(user);
                            SharedPreUtils.saveLoginUserData(x.app(), user);
                            MainActivity.resetShoppingCount();
                        } catch (Exception e) {
                            handler.sendEmptyMessage(88);
                        }
                    } else if (object.optInt("code") == 403) {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    } else {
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    /**
     * Sums unit price × quantity of each item's first package, then shows the total, the tax
     * included in it and whether the minimum order is reached. Nothing changes when the cart or
     * its item list is null.
     */
    public void resetPriceLayout() {
        if (shoppingCartModel != null && shoppingCartModel.getItems() != null) {
            BigDecimal price = new BigDecimal(0);
            for (int i = 0; i < shoppingCartModel.getItems().size(); i++) {
                ShoppingCartModel.ItemsBean detailData = shoppingCartModel.getItems().get(i);
                MaterialData materialData = detailData.getMaterial();

                MaterialData.PackagesBean detail = materialData.getPackages().get(0);
                // For example, a unit price of 2.50 with qty 3 adds 7.50 to the running total.
                BigDecimal fbd = new BigDecimal(detail.getUnitPrice()).multiply(new BigDecimal(detailData.getQty()));
                price = price.add(fbd);
            }
            tv3.setText("\u20ac " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            // Both settings are integers: the tax is a whole percent and the minimum is in
            // hundredths, and both are divided by 100 below.
            int ky_cfg_tax = SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_tax");
            int ky_cfg_min = SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_min");

            BigDecimal tag = new BigDecimal(ky_cfg_tax);
            BigDecimal temptag = tag.divide(new BigDecimal(100));
            BigDecimal temptag2 = new BigDecimal(1).add(temptag);
            // This is the tax share of a price that already includes tax, price × t / (1 + t).
            // With a tax of 22 and a total of 122: 0.22 × 122 = 26.84, and 26.84 / 1.22 = 22.00.
            BigDecimal tagPrice = temptag.multiply(price).divide(temptag2, BigDecimal.ROUND_HALF_UP);
            tv4.setText("\u20ac " + tagPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            final_price_tv.setText("\u20ac " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            BigDecimal min = new BigDecimal(ky_cfg_min).divide(new BigDecimal(100));
            // The button is enabled when the total is equal to or above the minimum. With
            // ky_cfg_min 1500 the minimum is 15.00; a total of 12.50 leaves it disabled, with the
            // label showing the missing 2.50.
            if (price.compareTo(min) == 1 || price.compareTo(min) == 0) {
                commit_btn.setEnabled(true);
                commit_btn.setText(x.app().getString(R.string.shop_pay_rightnow));
            } else {
                commit_btn.setEnabled(false);
                commit_btn.setText(x.app().getString(R.string.shop_pay_cha) + "\u20ac " + min.subtract(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
    }

    /**
     * Created on the main thread with the fragment, so network callbacks post here to update
     * views. The codes are: 0 redraw the address, 1 redraw the cart, 2 order success, 88 network
     * error, 89 toast of msg.obj, 91 stop refresh and reload, 101 recompute prices, plus show or
     * dismiss of the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resetAddress();
                    break;
                case 89:
                    Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 88:
                    onLoad();
                    Toast.makeText(x.app(), x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    resetPriceLayout();
                    break;
                case KYConfig.DIALOG_SHOW:
                    progressDialog = ProgressDialog.show(getActivity(), null, x.app().getString(R.string.loading_str), false, true);
                    break;
                case KYConfig.DIALOG_DISMISS:
                    // Dismiss can arrive without a preceding show, as in loadAddressData's success
                    // path; a null dialog is caught here.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    onLoad();
                    Toast.makeText(getActivity(), x.app().getString(R.string.success_str), Toast.LENGTH_SHORT).show();
                    break;
                case 91:
                    onLoad();
                    loadNetData();
                    break;
                case 1:
                    onLoad();
                    adapter.notifyDataChanged(shoppingCartModel);
                    // The list is swapped for the empty layout when the cart is null, has no item
                    // list or has zero items; the totals bar is hidden along with it.
                    if (shoppingCartModel == null || shoppingCartModel.getItems() == null || shoppingCartModel.getItems().size() == 0) {
                        showEmptyWidget(true);
                    } else {
                        showEmptyWidget(false);
                    }
                    break;
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The chosen address is read from the Serializable "data" extra; a failed cast or
                // read is ignored and keeps the previous address.
                addressModel = (AddressModel) intent.getSerializableExtra("data");
                resetAddress();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows the "no address" row when addressModel is null; otherwise it shows the company, the
     * street on its own line, then phone and contact separated by tabs.
     */
    private void resetAddress() {
        if (addressModel == null) {
            goto_address_ll_none.setVisibility(View.VISIBLE);
            goto_address_ll.setVisibility(View.GONE);
        } else {
            goto_address_ll_none.setVisibility(View.GONE);
            goto_address_ll.setVisibility(View.VISIBLE);
            user_name_tv.setText(addressModel.getCompany());
            address_tv.setText(addressModel.getContactAddress().getStreet() + "\n" + addressModel.getContactPhone() + "\t\t" + addressModel.getContact());
        }
    }

    /**
     * 加载地址
     */
    private void loadAddressData() {
        RequestParams params = new RequestParams(Urls.getAddressesUrl());
        HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                try {
                    Utils.log("List<AddressModel>->" + result);
                    JSONObject obj = new JSONObject(result);
                    // Only a code-0 response changes the address; other codes and parse errors
                    // leave addressModel as it was, and nothing is reported to the user.
                    if (obj.optInt("code") == 0) {
                        List<AddressModel> adds = JsonTools.gson.fromJson(obj.getString("data"), new TypeToken<List<AddressModel>>() {
                        }.getType());
                        // With no address yet, the first entry flagged default is taken; if none
                        // is flagged, the address stays null and commits are refused.
                        if (addressModel == null) {
                            for (int i = 0; i < adds.size(); i++) {
                                AddressModel detail = adds.get(i);
                                if (detail.isDefault() == true) {
                                    addressModel = detail;
                                    break;
                                }
                            }
                        } else {
                            // With an address already chosen, it is kept only while an entry with
                            // the same id is still listed, so an address deleted on the server is
                            // cleared here.
                            boolean isDel = true;
                            for (int i = 0; i < adds.size(); i++) {
                                AddressModel detail = adds.get(i);
                                if (detail.getId().equals(addressModel.getId())) {
                                    isDel = false;
                                    break;
                                }
                            }
                            if (isDel == true) {
                                addressModel = null;
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("error->" + ex.getMessage());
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
     * 创建订单
     */
    private void createOrder(String paymentKindStr) {
        // The progress dialog is shown before the request and dismissed in both the success and
        // the error callbacks.
        handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        RequestParams params = new RequestParams(Urls.getOrderCreateUrl());
        // The click handler returns before this point when the address is null, so this guard
        // matters only for other callers.
        if (addressModel != null) {
            orderPrepareData.setAddress(addressModel.getId());
        }
        orderPrepareData.setPaymentKind(paymentKindStr);
        String content = JsonTools.gson.toJson(orderPrepareData);
        Utils.log("setBodyContent->" + content);
        params.setBodyContent(content);
        params.setAsJsonContent(true);
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("result->" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // On success the cart is reloaded, because the server is expected to have
                    // moved the ordered items out of it; an error code shows the server's msg.
                    if (resultJson.optInt("code") == 0) {
                        handler.sendEmptyMessage(2);
                        startActivity(new Intent(getActivity(), OrderManagerActivity.class));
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Leaving the screen saves local quantity edits to the server without reloading the list.
     */
    @Override
    public void onStop() {
        super.onStop();

        addToShoppingCart(false);

    }

    /**
     * Posts every item's current quantity under the "materials" field as JSON {"materials":[{id,
     * packageId, qty, flag}]}. When isRef is true, each outcome, including an empty cart, a
     * failure or no items to send, ends with message 91, which stops the refresh animation and
     * reloads the cart.
     */
    public void addToShoppingCart(boolean isRef) {
        if (shoppingCartModel == null
                || shoppingCartModel.getItems() == null) {
            if (isRef) handler.sendEmptyMessage(91); // nothing to save: a pull still reloads
            return;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < shoppingCartModel.getItems().size(); i++) {
            ShoppingCartModel.ItemsBean item = shoppingCartModel.getItems().get(i);
            // Items with a quantity of zero are still sent and only negative quantities are
            // skipped, so an item reduced to zero reaches the server as qty 0.
            if (item.getQty() >= 0) {
                JSONObject obj = new JSONObject();
                // A failure while filling the object is ignored, and the partly filled object is
                // still added to the array.
                try {
                    obj.put("id", item.getMaterial().getId());
                    obj.put("packageId", item.getMaterial().getPackages().get(0).getId());
                    obj.put("qty", item.getQty());
                    obj.put("flag", "1");
                } catch (Exception e) {
                }
                array.put(obj);
            }
        }
        String url = Urls.getShoppingCartUrl();
        RequestParams params = new RequestParams(url);
        if (array.length() > 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("materials", array);
            } catch (Exception e) {
            }
            params.addBodyParameter("materials", obj.toString(), "application/json");
            HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Utils.log("增加到购物车 result->" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.optInt("code") == 0) {
                            LoginUserData user = LoginUserData.getInstance();
                            // On success the response's data is taken as the new cart count and
                            // stored in the user data and the badge, as loadNetData does.
                            user.setShoppingCartCount(object.optInt("data"));
                            LoginUserData.resetInstance(user);
                            SharedPreUtils.saveLoginUserData(x.app(), user);
                            MainActivity.resetShoppingCount();
                        } else if (object.optInt("code") == 403) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            ShoppingCartHelper.showToast(object.getString("msg"));
                        }
                        if (isRef == true) {
                            handler.sendEmptyMessage(91);
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed shows the network-error toast, then
                        // still reloads when this save came from a pull.
                        handler.sendEmptyMessage(88);
                        if (isRef == true) {
                            handler.sendEmptyMessage(91);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Utils.log("增加到购物车 error->" + ex.getMessage());
                    handler.sendEmptyMessage(88);
                    if (isRef == true) {
                        handler.sendEmptyMessage(91);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (isRef) {
            handler.sendEmptyMessage(91);
        }
    }
}
