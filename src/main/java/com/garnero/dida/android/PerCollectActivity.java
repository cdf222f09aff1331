/*
 * Shows the user's favorites in a pull-to-refresh list with paging. Each request posts offset and
 * limit. A response for offset 0 replaces the list and a later page is appended, after which
 * message 0 updates the adapter and switches between the list and an empty-state text.
 * Pull-to-refresh resets offset to 0, and loading more sets it to the number of items already
 * held.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.FavoriteListAdapter;
import com.garnero.dida.model.FavoriteModel;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PerCollectActivity extends BaseActivity implements XListView.IXListViewListener{
	public Activity context=this;
	public ProgressDialog progressDialog = null;
	/**
	 * Page size sent with every request.
	 */
	public int limit=20;
	/**
	 * Number of favorites to skip; 0 means the next response replaces the list instead of
	 * extending it.
	 */
	public int offset=0;
	private FavoriteListAdapter adapter;
	/**
	 * Gson builds an ArrayList for a List type, so a parsed page can be stored here directly.
	 */
	private ArrayList<FavoriteModel> favoriteModels=new ArrayList<FavoriteModel>();
	public static final int SHOWPRODIALOG=11111;
	  
	public static final int REMOVEPRODIALOG=11110;

	private XListView listView;
	private TextView empty_tv;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the empty text when the list is null or empty and the list otherwise, then
			// hands the current list to the adapter.
			case 0:
				onLoad();
				if (favoriteModels != null && favoriteModels.size() > 0) {
					empty_tv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					empty_tv.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				adapter.notifyDataChanged(favoriteModels);
					
				break;
			case REMOVEPRODIALOG:
		        try {
		            // Caught because progressDialog is null if no show message ran first.
		            progressDialog.dismiss();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        break;
			case SHOWPRODIALOG:
				progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str), false,
	                    true);
				break;
			case 88:// 网络异常
				onLoad();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.per_collect_layout);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		empty_tv=(TextView) findViewById(R.id.empty_tv);
		listView = (XListView) this.findViewById(R.id.favorite_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter=new FavoriteListAdapter(context, favoriteModels);
		listView.setAdapter(adapter);
		collectAction();
		// Runs before the response arrives, so the screen starts with the empty text and is
		// checked again when the first page comes in.
		handler.sendEmptyMessage(0);
	}

	private void collectAction() {
		handler.sendEmptyMessage(SHOWPRODIALOG);
		RequestParams params = new RequestParams(Urls.getFavoritesUrl());
		// Sent as POST body fields rather than in the URL.
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("limit", limit + "");
		HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(REMOVEPRODIALOG);
				handler.sendEmptyMessage(88);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(REMOVEPRODIALOG);
				try {
					Utils.log("result->" + result);
					JSONObject obj = new JSONObject(result);
					if (obj.optInt("code") == 0) {
						ArrayList<FavoriteModel> tempArray = JsonTools.gson.fromJson(obj.getString("data"), new TypeToken<List<FavoriteModel>>() {
						}.getType());
						// Example: with 20 items shown, onLoadMore sets offset to 20, and the
						// returned page is appended, giving 20 plus its size.
						if (offset == 0) {
							favoriteModels = tempArray;
						} else {
							favoriteModels.addAll(tempArray);
						}
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(REMOVEPRODIALOG);
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REMOVEPRODIALOG);
					handler.sendEmptyMessage(88);
				}
			}

		});

	}

	/**
	 * Ends any running pull or load indicator and stamps the refresh time with the current time,
	 * passed in seconds.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",new Date().getTime() / 1000));
	}

	@Override
	public void onRefresh() {
		offset=0;
		collectAction();
	}

	@Override
	public void onLoadMore() {
		// The next page starts right after the items already loaded.
		offset=favoriteModels.size();
		collectAction();
	}
}
