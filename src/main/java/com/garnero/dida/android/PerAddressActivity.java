/*
 * Lists the user's saved addresses and lets the user add one. The list is requested again in every
 * onResume, so it refreshes after returning from the add screen. The network callback hands the
 * parsed list to the handler, which updates the adapter on the main thread. The "ischoose" intent
 * flag is passed unchanged to the adapter.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.AddressAdapter;
import com.garnero.dida.model.AddressModel;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PerAddressActivity extends BaseActivity{
	public Activity context=this;
	public ProgressDialog progressDialog = null;
	private AddressAdapter adapter;
	private ListView listView;
	private ArrayList<AddressModel> adds;
	/**
	 * Read once in onCreate and false when the extra is missing.
	 */
	public boolean isChoose=false;
	/**
	 * Message 0 pushes the latest list into the adapter, 88 shows a network error toast, and the
	 * two KYConfig codes show and dismiss the loading dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 取得地址列表
				adapter.notifyDataChanged(adds);
				
				break;
			case 88:// 网络异常
				Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case KYConfig.DIALOG_SHOW:
	            progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str), false,
	                    true);
	            break;
	        case KYConfig.DIALOG_DISMISS:
	            // Caught because progressDialog is still null if a dismiss is handled before any
	            // show.
	            try {
	                progressDialog.dismiss();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		try {
		  isChoose=getIntent().getBooleanExtra("ischoose", false);
		} catch (Exception e) {
		}
		listView=(ListView) findViewById(R.id.address_list);
		// Starts empty so the adapter has a list before the first response.
		adds=new ArrayList<AddressModel>();
		adapter=new AddressAdapter(this, adds,isChoose);
		listView.setAdapter(adapter);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PerAddressActivity.this, AddressAddActivity.class));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so each visit starts a fresh
		// request and shows a fresh loading dialog.
		loadNetData();
		MainActivity.getNetAccountInfo(null);
	}

	/**
	 * On code 0 the "data" array replaces adds and message 0 refreshes the list. Any other code, a
	 * parse failure or a request error shows the error toast and keeps the old list. The dialog is
	 * dismissed first on every path.
	 */
	private void loadNetData() {
		handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
		RequestParams params = new RequestParams(Urls.getAddressesUrl());
		HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.log("error->" + ex.getMessage());
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				handler.sendEmptyMessage(88);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				try {
					Utils.log("result->" + result);
					JSONObject obj = new JSONObject(result);
					if (obj.optInt("code") == 0) {
					    adds=JsonTools.gson.fromJson(obj.getString("data"), new TypeToken<List<AddressModel>>() {
		                      }.getType());
					    handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(88);
				}
			}
		});

	}
}
