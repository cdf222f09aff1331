/*
 * Shows the category list fetched from the server in a pull-to-refresh list. onCreate connects the
 * list to the adapter and starts the first load, and each refresh reruns the same request. The
 * callback parses the categories and posts code 1 to redraw, or posts 88 to report a network
 * error. Both codes stop the list's refresh indicator.
 */
package com.garnero.dida.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.CategoryListAdapter;
import com.garnero.dida.model.CategoryModel;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.ui.XListView.IXListViewListener;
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
 * 分类列表
 * 
 *
 */

public class CategoryListActivity extends BaseFragmentActivity implements IXListViewListener{

	private XListView listView;
	private ArrayList<CategoryModel> cates;
	private CategoryListAdapter adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list_layout);
		listView = (XListView) findViewById(R.id.cate_list);
		// Load-more is disabled, so the whole list comes from one request; onLoadMore would only
		// repeat that same full fetch.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		cates = new ArrayList<CategoryModel>();
		// The adapter starts with the empty list. Because loadNetData later replaces cates with a
		// new list object, the handler passes that object to notifyDataChanged instead of relying
		// on the original reference.
		adapter = new CategoryListAdapter(this, cates,0);
		listView.setAdapter(adapter);
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadNetData();
	}
	
	private void loadNetData() {
		String url = Urls.getCategoryListUrl();
		RequestParams params=new RequestParams(url);
		// The request is posted with no body parameters.
		HttpUtils.doPost(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.log("onError->"+ex.getMessage());
				handler.sendEmptyMessage(88);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				Utils.log(result);
				// A null or empty reply is treated like a network error.
				if(result==null||result.equals("")){
					handler.sendEmptyMessage(88);
					return;
				}
				
				try {
					JSONObject resultJson=new JSONObject(result);
					// optInt returns 0 when code is missing, so such a reply also counts as
					// success. The "data" string is then parsed by Gson into a list of
					// CategoryModel, which replaces cates before code 1 is sent.
					if (resultJson.optInt("code")==0) {
						String dataStr=resultJson.optString("data");
						cates=JsonTools.gson.fromJson(dataStr, new TypeToken<List<CategoryModel>>(){}.getType());
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(88);
				}
				
			}
		});
		
	}

	/**
	 * Declaring this field again hides the handler of BaseFragmentActivity. Code that uses handler
	 * in this class reaches only cases 1 and 88, not the base dialog codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				onLoad();
				adapter.notifyDataChanged(cates, 0);
				break;
			case 88:
				onLoad();
				Toast.makeText(CategoryListActivity.this,
						x.app().getString(R.string.net_error1),
						Toast.LENGTH_SHORT).show();
				break;


			default:
				break;
			}
		};
	};

	/**
	 * Stops both the refresh and the load-more indicators. The header is stamped with the current
	 * time, passed as seconds (milliseconds divided by 1000) and formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",
				new Date().getTime() / 1000));
	}
	
	@Override
	public void onRefresh() {
		loadNetData();
	}

	@Override
	public void onLoadMore() {
		loadNetData();
	}
	
}
