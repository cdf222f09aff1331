/*
 * Shows and submits an order-confirmation screen for a prepared order. onCreate reads a display
 * price and an OrderPrepareData from the intent. It builds a ListView with an address header and a
 * note footer, then posts the prepare data to fetch the product list and loads the address list to
 * find the default. Network callbacks set fields and post to handler, which updates views: 0 for
 * the address, 1 for products, and 88/89 for toasts. The commit button sends the same data, with
 * the note and chosen address, to create the order, then opens the PayPopWin and keeps the
 * returned id in payId.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.OrderPayProductAdapter;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.AddressModel;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.OrderPrepareData;
import com.garnero.dida.ui.popwin.PayPopWin;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

/**
 * 订单提交
 * 
 */

public class OrderConfirmActivity extends BaseActivity {
	private TextView final_price_tv, user_name_tv, address_tv;
	private LinearLayout goto_address_ll_none;
	private RelativeLayout goto_address_ll;
	private Button commit_btn;
	private ListView listView;
	private EditText mark_et;
	/**
	 * headerView holds the address rows and name/address texts; footerView holds the note field
	 * mark_et.
	 */
	private View headerView, footerView;

	private OrderPayProductAdapter adapter;

	/**
	 * Null until loadNetData succeeds. The adapter is built with this null value and receives the
	 * real list through handler message 1.
	 */
	private ArrayList<MaterialData> products;

	/**
	 * HTML markup from the "price" extra, rendered with Html.fromHtml; any failure is swallowed,
	 * leaving the layout's own text.
	 */
	private String finalPriceStr;

	/**
	 * Request body for both the prepare call and the create call; createOrder writes the note and
	 * address into it before serializing.
	 */
	private OrderPrepareData orderPrepareData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_layout);

		try {
			finalPriceStr = getIntent().getStringExtra("price");
			orderPrepareData = (OrderPrepareData) getIntent()
					.getSerializableExtra("data");
		} catch (Exception e) {
		}
		final_price_tv = (TextView) findViewById(R.id.final_price_tv);
		try {
			final_price_tv.setText(Html.fromHtml(finalPriceStr, null, null));
		} catch (Exception e) {
		}

		commit_btn = (Button) findViewById(R.id.commit_btn);
		listView = (ListView) findViewById(R.id.pay_list);
		adapter = new OrderPayProductAdapter(this, products);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.order_pay_headerview, null);
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.order_pay_footerview, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		findViewById(R.id.back_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.commit_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						createOrder();
					}
				});
		// ========================footerView
		// -start========================
		mark_et = (EditText) footerView.findViewById(R.id.mark_et);
		// ======================headerView
		// -start========================
		user_name_tv = (TextView) headerView.findViewById(R.id.user_name_tv);
		address_tv = (TextView) headerView.findViewById(R.id.address_tv);
		goto_address_ll_none = (LinearLayout) headerView
				.findViewById(R.id.goto_address_ll_none);
		goto_address_ll = (RelativeLayout) headerView
				.findViewById(R.id.goto_address_ll);
		goto_address_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderConfirmActivity.this,
						PerAddressActivity.class);
				intent.putExtra("ischoose", true);
				// Both address rows open the same chooser in choose mode with request code 1291.
				startActivityForResult(intent, 1291);
			}
		});
		goto_address_ll_none.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderConfirmActivity.this,
						PerAddressActivity.class);
				intent.putExtra("ischoose", true);
				startActivityForResult(intent, 1291);
			}
		});
		// ======================headerView
		// -end========================
		popWin = new PayPopWin(findViewById(R.id.commit_btn), this, handler);
		loadNetData();
		loadAddressData();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(addressReceiver, new IntentFilter(KYConfig.KY_CHOOESE_ADDRESS));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(addressReceiver);
	}

	/** The address chosen in PerAddressActivity (opened for 1291) arrives as the cart receives it. */
	BroadcastReceiver addressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces any default address that loadAddressData picked earlier.
			addressModel = (AddressModel) intent.getSerializableExtra("data");
			resetAddress();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				resetAddress();
				break;
			case 1:
				// loadNetData assigns a new list object to products, so the adapter is handed the
				// new reference.
				adapter.notifyDataChanged(products);
				break;

			case 88:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 89:
				Toast.makeText(getActivity(), String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Until loadAddressData answers, addressModel is null, so the "no address" row is shown.
		resetAddress();
	}

	private void resetAddress() {
		if (addressModel == null) {
			goto_address_ll_none.setVisibility(View.VISIBLE);
			goto_address_ll.setVisibility(View.GONE);
		} else {
			goto_address_ll_none.setVisibility(View.GONE);
			goto_address_ll.setVisibility(View.VISIBLE);
			user_name_tv.setText(addressModel.getContact() + "\t\t"
					+ addressModel.getPhone());
			address_tv.setText(addressModel.getProvince()
					+ addressModel.getCity()
					+ addressModel.getStreet());
		}
	}

	private Activity getActivity() {
		return this;
	}

	private void loadNetData() {
		RequestParams params = new RequestParams(Urls.getOrderPrepareUrl());
		String content = JsonTools.gson.toJson(orderPrepareData);
		Utils.log("setBodyContent->" + content);
		params.setBodyContent(content);
		params.setAsJsonContent(true);
		HttpUtils.doPost(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Utils.log("result->" + result);
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.optInt("code") == 0) {
						// Products come from the "materials" field of the first element of the
						// data array. A missing array makes optJSONArray return null, and the
						// resulting exception is caught below.
						String dataStr = resultJson.optJSONArray("data")
								.getJSONObject(0).optString("materials");
						products = JsonTools.gson.fromJson(
								dataStr,
								new TypeToken<List<MaterialData>>() {
								}.getType());
						handler.sendEmptyMessage(1);
					} else {
						ShoppingCartHelper.showToast(resultJson
								.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadAddressData() {
		RequestParams params = new RequestParams(
				Urls.getAddressesUrl());
		HttpUtils.doGet(params,
				new org.xutils.common.Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String string) {
						handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
						try {
							Utils.log("List<AddressModel>->" + string);
							JSONObject obj = new JSONObject(string);
							if (obj.optInt("code") == 0) {
								List<AddressModel> adds = JsonTools.gson.fromJson(
										obj.getString("data"),
										new TypeToken<List<AddressModel>>() {
										}.getType());
								// The first address with isDefault wins and overwrites any address
								// already chosen through addressReceiver; if none is default,
								// addressModel is left unchanged.
								for (int i = 0; i < adds.size(); i++) {
									AddressModel detail = adds.get(i);
									if (detail.isDefault()) {
										addressModel = detail;
										break;
									}
								}
								// Sent whether or not a default was found, so the header always
								// reflects the current addressModel.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						Utils.log("error->" + throwable.getMessage());
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	private AddressModel addressModel;

	/**
	 * An empty note leaves any earlier note on orderPrepareData as it was, and with no address
	 * chosen the address field is also left unchanged.
	 */
	private void createOrder() {
		RequestParams params = new RequestParams(
				Urls.getOrderUrl());
		if (!mark_et.getText().toString().equals("")) {
			orderPrepareData.setNote(mark_et.getText().toString());
		}
		
		if(addressModel != null){
			orderPrepareData.setAddress(addressModel.getId());
		}
		String content = JsonTools.gson.toJson(orderPrepareData);
		Utils.log("setBodyContent->" + content);
		params.setBodyContent(content);
		params.setAsJsonContent(true);
		HttpUtils.doPost(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Utils.log("result->" + result);
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.optInt("code") == 0) {
						// If data is missing, optJSONObject returns null and the chained call
						// throws; the exception is caught below, so the pay window is not opened.
						payId = resultJson.optJSONObject("data").optString(
								"id");
						// The isShowing check stops a second successful submit from showing the
						// window again while it is already visible.
						if (!popWin.isShowing()) {
							popWin.showAtBottom();
						}
					} else {
						ShoppingCartHelper.showToast(resultJson
								.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private PayPopWin popWin = null;

	/**
	 * Id of the order created by createOrder; an empty string until a create call succeeds.
	 */
	private String payId = "";

}
