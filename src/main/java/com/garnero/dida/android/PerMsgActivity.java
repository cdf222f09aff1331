/*
 * Lists the user's messages in an XListView, fetching them from the messages URL in pages of limit
 * items starting at offset. Pull-to-refresh resets offset to 0 and replaces the list, and
 * load-more sets offset to the current count and appends. Results and errors come back through
 * handler, which switches between the empty prompt and the list, passes msgs to the adapter and
 * stops the refresh and load-more indicators.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.MsgAdapter;
import com.garnero.dida.model.MsgModel;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *消息列表
 */
public class PerMsgActivity extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout promptLin;
	private XListView listView;
	private MsgAdapter adapter;
	
	public Activity context = PerMsgActivity.this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.per_msg_layout);
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// loadNetData runs before the views are found; the messages it posts are queued and only
		// handled after onCreate returns, when promptLin, listView and adapter exist.
		loadNetData();
		promptLin = (LinearLayout)findViewById(R.id.promptLin);
		listView = (XListView)findViewById(R.id.msg_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new MsgAdapter(context, msgs);
		listView.setAdapter(adapter);
		// Until the first page arrives, this shows the empty prompt, since msgs is still empty.
		handler.sendEmptyMessage(0);
	}
	

	public ProgressDialog progressDialog =  null;
	/**
	 * Page size sent as limit, with offset as the index of the first item requested.
	 */
	public int limit = 20;
	public int offset = 0;
	private ArrayList<MsgModel> msgs = new ArrayList<MsgModel>();
	
	private void loadNetData(){
		handler.sendEmptyMessage(SHOWPRODIALOG);
		String url = Urls.getMsgslUrl();
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("limit", limit + "");
		HttpUtils.doPost(params, new CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
				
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
					Utils.log("get msgs->" + result);
					JSONObject jo = new JSONObject(result);
					int code = jo.optInt("code");
					if(code == 0){
						String data = jo.getString("data");
						
						// The first page replaces the list and a later one is appended, so case 0
						// hands msgs to the adapter again. Gson returns null for a JSON null,
						// which case 0 treats as empty.
						ArrayList<MsgModel> page = JsonTools.gson.fromJson(data,
								new TypeToken<List<MsgModel>>() {
								}.getType());
						// Example: a first page of 20 replaces msgs, then load-more asks for
						// offset 20 and appends the next page, making 40.
						if (offset == 0 || msgs == null) msgs = page; else msgs.addAll(page);
						
						handler.sendEmptyMessage(0);
					}
					else{
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(88);
				}
			}
		});
	}
	
	/**
	 * Distinct from 0 and 88, the other codes the handler switches on.
	 */
	public static final int SHOWPRODIALOG = 11111;
	public static final int REMOVEPRODIALOG = 11110;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 0://刷新列表
				onLoad();
				if(msgs != null && msgs.size()>0){
					promptLin.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else{
					promptLin.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				adapter.notifyDataChanged(msgs);
				break;
			case 88://网络异常
				// Failure still calls onLoad so a pending pull or load-more indicator stops.
				onLoad();
				Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case SHOWPRODIALOG://显示提示框
				progressDialog = ProgressDialog.show(context, null,
						x.app().getString(R.string.loading_str), false, true);
				break;
			case REMOVEPRODIALOG://移除提示框	
				try{
					progressDialog.dismiss();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh time passed is now in seconds, the unit transferLongToDate takes elsewhere
		// in these screens.
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime()/1000));
	}

	@Override
	public void onRefresh() {
		offset = 0;
		loadNetData();
	}

	@Override
	public void onLoadMore() {
		try {
			// If msgs became null after a JSON null page, the catch keeps the old offset and
			// onSuccess then replaces msgs instead of appending.
			offset = msgs.size();
		} catch (Exception e) {}
		loadNetData();
	}
	
}
