/*
 * Builds a live-streaming home screen: a list whose header holds a banner carousel, three tabs
 * (replays, live now, followed) and two audio-only filter toggles. Each network loader fetches one
 * JSON "data" array into its own field and posts a message to the handler. The handler then pushes
 * all three lists, plus the current tab type, into the single adapter. Tab clicks change
 * curLiveType and reload the matching list, while pull-to-refresh reloads everything. The root
 * view is inflated once and reused, so setup runs only on the first onCreateView.
 */
package com.garnero.dida.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.SearchLiveActivity;
import com.garnero.dida.android.adapter.LiveOnAdapter;
import com.garnero.dida.android.adapter.LiveOnAdapter.LiveType;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.Banner;
import com.garnero.dida.model.LiveModel;
import com.garnero.dida.model.ZBPlayBackModel;
import com.garnero.dida.ui.MyImgScroll;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.ui.XListView.IXListViewListener;
import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.garnero.dida.utils.WebUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 直播首页
 */
public class LiveHomeFragment extends BaseFragment implements OnClickListener,IXListViewListener{
	/**
	 * Host activity captured on first inflate; used for the header inflater, the adapter, the
	 * progress dialog and toasts.
	 */
	private Activity context = null;
	private XListView listView;
	private TextView tabTxt1;
	private TextView tabTxt2;
	private TextView tabTxt3;
	private View tabLine1;
	private View tabLine2;
	private View tabLine3;
	private LiveOnAdapter adapter;
	
	private View mRootView;
	
	private TextView tabTxt4;
	private TextView tabTxt5;

	private ImageView cb_left;
	private ImageView cb_right;
	
	/**
	 * Filter flags set by tab 4 (left) and tab 5 (right). Every click path clears the other flag,
	 * so at most one is true at a time. Left sends audioOnly=0, right sends audioOnly=1, and with
	 * neither set no audioOnly parameter is sent.
	 */
	private boolean isLeftSelected = false ;
	private boolean isRightSelected = false ;
	
	private LinearLayout type_ll;
	
	/**
	 * Each loader replaces these fields wholesale rather than filling them, so the adapter only
	 * sees new data when the handler passes the current references through notifyDataChanged.
	 */
	private ArrayList<LiveModel> liveOns; //直播列表
	private ArrayList<ZBPlayBackModel> liveBacks; // 直播回放
	private ArrayList<LiveModel> liveMines; //我关注的直播
	
	/**
	 * 图片轮播容器
	 */
	private ArrayList<ImageView> listViews;
	
	// 自定义轮播图的资源
	private ArrayList<Banner> bannerArray;
	private ArrayList<AvatarData> avatarArray;
	
	MyImgScroll myPager;
	LinearLayout ovalLayout;
	
	public CheckNetwork network = null;
	public ProgressDialog progressDialog = null;
	public int limit = 20;
	public int offset = 0;
	/**
	 * Which of the three lists the adapter shows. It is set by setTabSelection and read by the
	 * filter clicks, loadNetData and the handler.
	 */
	public LiveType curLiveType;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and starts loading. Later calls detach the cached view from
		// its old parent, because a view that still has a parent cannot be added to the new
		// container.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.livehome_fragment, container, false);
			context = getActivity();
			// These lookups in the root layout are overwritten by initViews, which reads the same
			// ids from the header instead.
			myPager = (MyImgScroll)mRootView.findViewById(R.id.myvp);
			ovalLayout = (LinearLayout)mRootView.findViewById(R.id.vb);
			headerView = LayoutInflater.from(context).inflate(R.layout.livehome_header_fragment, null);
			network = new CheckNetwork(context);
			initViews();
			// Already set by setTabSelection(0) inside initViews; with LIVE_BACK the first
			// loadNetData skips the followed list.
			curLiveType = LiveType.LIVE_BACK;
			loadNetData();
		}else{
			ViewGroup p = (ViewGroup)mRootView.getParent();
			if(p != null){
				p.removeView(mRootView);
			}
		}
		return mRootView;
	}
	
	private View headerView;
	
	
	/**
	 * Must run after both mRootView and headerView exist: header widgets come from headerView, and
	 * the list and search button come from mRootView.
	 */
	private void initViews(){
			myPager = (MyImgScroll) headerView.findViewById(R.id.myvp);
			ovalLayout = (LinearLayout) headerView.findViewById(R.id.vb);
			bannerArray = new ArrayList<Banner>();
			avatarArray = new ArrayList<AvatarData>();
			
			tabTxt1 = (TextView) headerView.findViewById(R.id.tabTxt1);
			tabTxt2 = (TextView) headerView.findViewById(R.id.tabTxt2);
			tabTxt3 = (TextView) headerView.findViewById(R.id.tabTxt3);
			
			tabTxt4 = (TextView) headerView.findViewById(R.id.tabTxt4);
			tabTxt5 = (TextView) headerView.findViewById(R.id.tabTxt5);
			
			type_ll = (LinearLayout) headerView.findViewById(R.id.type_ll);
			
			cb_left = (ImageView) headerView.findViewById(R.id.cb_left);
			cb_right = (ImageView) headerView.findViewById(R.id.cb_right);
			
			tabLine1 = headerView.findViewById(R.id.tabLine1);
			tabLine2 = headerView.findViewById(R.id.tabLine2);
			tabLine3 = headerView.findViewById(R.id.tabLine3);

			View tab1 = headerView.findViewById(R.id.tabRel1);
			View tab2 = headerView.findViewById(R.id.tabRel2);
			View tab3 = headerView.findViewById(R.id.tabRel3);
			
			View tab4 = headerView.findViewById(R.id.tabRel4);
			View tab5 = headerView.findViewById(R.id.tabRel5);
			
			tab1.setOnClickListener(this);
			tab2.setOnClickListener(this);
			tab3.setOnClickListener(this);
			
			tab4.setOnClickListener(this);
			tab5.setOnClickListener(this);
			
			listView = (XListView) mRootView.findViewById(R.id.pd_list);
			// Load-more is off, so reloads come through onRefresh when the user pulls down.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);
			liveBacks = new ArrayList<ZBPlayBackModel>();
			liveOns = new ArrayList<LiveModel>();
			liveMines = new ArrayList<LiveModel>();
			// The adapter starts on the replay type with the three empty lists; the header is
			// added after setAdapter.
			adapter = new LiveOnAdapter(context, liveBacks , liveOns , liveMines , LiveType.LIVE_BACK);
			listView.setAdapter(adapter);
			listView.addHeaderView(headerView);
			
			
			mRootView.findViewById(R.id.right_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 直播搜索
					startActivity(new Intent(getActivity() , SearchLiveActivity.class));
				}
			});
			
			// Selects the replay tab and paints the filter icons from the flags, so the header
			// shows its initial state before any data arrives.
			setTabSelection(0);
			
			resetNewType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tabs 1–3 clear both filters before switching. Only tab 2 reloads the live list here, so
		// its results drop the filter. Tab 3 loads follows through setTabSelection(2).
		case R.id.tabRel1:
			isLeftSelected = false ;
			isRightSelected = false ;
			resetNewType();
		
			setTabSelection(0);
			break;
		case R.id.tabRel2:
			isLeftSelected = false ;
			isRightSelected = false ;
			resetNewType();
			
			setTabSelection(1);
			loadLiveData();
			break;
		case R.id.tabRel3:
			isLeftSelected = false ;
			isRightSelected = false ;
			resetNewType();
			
			setTabSelection(2);
			break;
		// Tab 4 toggles the left flag and clears the right one; for example, tab 5 then tab 4
		// leaves only left set. Only the current tab's list is reloaded, and on the followed tab
		// nothing is reloaded.
		case R.id.tabRel4:
			isLeftSelected = !isLeftSelected ;
			isRightSelected = false ;
			resetNewType();
			if(curLiveType == LiveType.LIVE_ON){
				loadLiveData();
			}else if(curLiveType == LiveType.LIVE_BACK){
				loadLiveVodsData();
			}
			break;
		case R.id.tabRel5:
			isRightSelected = !isRightSelected ;
			isLeftSelected = false ;
			resetNewType();
			if(curLiveType == LiveType.LIVE_ON){
				loadLiveData();
			}else if(curLiveType == LiveType.LIVE_BACK){
				loadLiveVodsData();
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Repaints both toggles from the two flags; the flags themselves don't touch the views, so
	 * call this after each change.
	 */
	private void resetNewType(){
		if(isLeftSelected){
			tabTxt4.setTextColor(getResources().getColor(R.color.zb_old_font));
			cb_left.setImageResource(R.mipmap.ico_living_checked);
		}else{
			tabTxt4.setTextColor(getResources().getColor(R.color.zb_black));
			cb_left.setImageResource(R.mipmap.ico_living_nor);
		}
		
		
		if(isRightSelected){
			tabTxt5.setTextColor(getResources().getColor(R.color.zb_old_font));
			cb_right.setImageResource(R.mipmap.ico_radio_checked);
		}else{
			tabTxt5.setTextColor(getResources().getColor(R.color.zb_black));
			cb_right.setImageResource(R.mipmap.ico_radio_nor);
			
		}
	}

	/**
	 * Highlights one tab, sets curLiveType, shows the filter row only for the live tab, and asks
	 * the handler to redraw with the lists already loaded. Index 2 also fetches the followed list.
	 * Any other index only clears the highlight.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		switch (index) {
			case 0:
				tabTxt1.setTextColor(getResources().getColor(R.color.zb_font));
				tabLine1.setVisibility(View.VISIBLE);
				curLiveType = LiveType.LIVE_BACK;
				type_ll.setVisibility(View.GONE);
				handler.sendEmptyMessage(LiveHomeFragment.NOTIFY_ADATPER);
				break;
			case 1:
				tabTxt2.setTextColor(getResources().getColor(R.color.zb_font));
				tabLine2.setVisibility(View.VISIBLE);
				curLiveType = LiveType.LIVE_ON;
				type_ll.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(LiveHomeFragment.NOTIFY_ADATPER);
				break;
			case 2:
				tabTxt3.setTextColor(getResources().getColor(R.color.zb_font));
				tabLine3.setVisibility(View.VISIBLE);
				curLiveType = LiveType.LIVE_MINE;
				type_ll.setVisibility(View.GONE);
				handler.sendEmptyMessage(LiveHomeFragment.NOTIFY_ADATPER);
				loadMyFollowData();
				break;
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * setTabSelection calls this first, so exactly one tab ends up highlighted.
	 */
	private void clearSelection(){
		tabLine1.setVisibility(View.GONE);
		tabLine2.setVisibility(View.GONE);
		tabLine3.setVisibility(View.GONE);
		
		tabTxt1.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));
		tabTxt2.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));
		tabTxt3.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The current time is divided by 1000, turning milliseconds into seconds before it is
		// formatted.
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",new Date().getTime() / 1000));
	}

	@Override
	public void onRefresh() {
		// Reloads every source, not just the visible tab.
		loadNetData();
	}


	@Override
	public void onLoadMore() {
		loadNetData();
	}
	
	/**
	 * Handler message codes; 77 (banner ready) and 88 (load failure) are used as bare literals
	 * below.
	 */
	public static final int NOTIFY_ADATPER = 9001;
	public static final int REQUESTCODE = 145;
	/**
	 * Fires the live, replay and banner requests at once without waiting. Each reply posts its own
	 * message, so the adapter may redraw several times per reload, in whatever order replies
	 * arrive. The followed list is fetched only while its tab is shown.
	 */
	private void loadNetData() {
		// 加载直播列表
		loadLiveData();
		
		// 加載直播Vods
		loadLiveVodsData();
		
		loadBannerData();
		
		if(curLiveType == LiveType.LIVE_MINE)
			loadMyFollowData();
	}
	
	
	private void loadLiveData() {
		String url = Urls.getLiveOnUrl();
		RequestParams params = new RequestParams(url);
		if(isRightSelected)
			params.addBodyParameter("audioOnly", "1");
		if(isLeftSelected)
			params.addBodyParameter("audioOnly", "0");
		HttpUtils.doPost(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("直播列表->" + result);
				try {
					JSONObject object = new JSONObject(result);
					String data = object.optString("data");
					// Any JSON or parse exception goes to message 88, which stops the pull
					// indicators and shows a network-error toast.
					liveOns = JsonTools.gson.fromJson(data, new TypeToken<List<LiveModel>>(){}.getType());
					handler.sendEmptyMessage(NOTIFY_ADATPER);
				} catch (Exception e) {
					handler.sendEmptyMessage(88);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	
	private void loadLiveVodsData() {
		String url = Urls.getLiveVodsUrl();
		RequestParams params = new RequestParams(url);
		if(isRightSelected)
			params.addBodyParameter("audioOnly", "1");
		if(isLeftSelected)
			params.addBodyParameter("audioOnly", "0");
		HttpUtils.doPost(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("录播列表->" + result);
				try {
					JSONObject object = new JSONObject(result);
					String data = object.optString("data");
					liveBacks = JsonTools.gson.fromJson(data, new TypeToken<List<ZBPlayBackModel>>(){}.getType());
					handler.sendEmptyMessage(NOTIFY_ADATPER);
				} catch (Exception e) {
					handler.sendEmptyMessage(88);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	
	private void loadMyFollowData() {
		String url = Urls.getMyFollowsUrl();
		RequestParams params = new RequestParams(url);
		HttpUtils.doPost(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("我关注列表->" + result);
				try {
					JSONObject resultJson = new JSONObject(result);
					// Code 0 replaces liveMines, 403 opens the login screen, and any other code
					// shows the server's msg as a toast.
					if(resultJson.optInt("code") == 0) {
						String data = resultJson.optString("data");
						liveMines = JsonTools.gson.fromJson(data, new TypeToken<List<LiveModel>>(){}.getType());
						handler.sendEmptyMessage(NOTIFY_ADATPER);
					} else if(resultJson.optInt("code") == 403) {
						startActivity(new Intent(getActivity() , LoginActivity.class));
					} else { 
						ShoppingCartHelper.showToast(resultJson.getString("msg"));
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(88);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	
	public static final int SHOWPRODIALOG = 11111;
	public static final int REMOVEPRODIALOG = 11110;
	/**
	 * Binds to the looper of the thread that constructs the fragment, so adapter, dialog and toast
	 * updates all run there, whatever thread the callbacks use.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LiveHomeFragment.NOTIFY_ADATPER:
				onLoad();
				// Passes the current list references and tab type, since the loaders replace the
				// lists the adapter was built with.
				adapter.notifyDataChanged(liveBacks , liveOns, liveMines , curLiveType);
				break;
			case SHOWPRODIALOG:
				progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str),false, true);
				break;
			case REMOVEPRODIALOG:
				// The try covers a dismiss when no dialog has been shown and progressDialog is
				// still null.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 77:
				resetBanner();
				break;
			case 88:
				onLoad();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
				
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from stopping the carousel timer are swallowed, for example when the view was
		// never built.
		try {
			myPager.stopTimer();
		} catch (Exception e) {
		}
	}
	
	// 设置轮播图片资源
	private void loadBannerData() {
		// Failures here are ignored: no toast and no indicator stop, so the previous carousel
		// stays.
		String url = Urls.getLiveBannerUrl();
		RequestParams params = new RequestParams(url);
		HttpUtils.doGet(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("live banner -> " + result);
				try {
					JSONObject object = new JSONObject(result);
					String data = object.optString("data");
					avatarArray = JsonTools.gson.fromJson(data, new TypeToken<List<AvatarData>>(){}.getType());
					// Turns the parsed avatar entries into Banner objects, which resetBanner
					// renders after message 77.
					bannerArray = Utils.converBanner(avatarArray);
					handler.sendEmptyMessage(77);
				} catch (Exception e) {
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	 * Rebuilds the carousel from bannerArray, reusing the listViews container. A null bannerArray
	 * becomes one blank Banner, so the pager gets one page. An empty non-null list skips the loop,
	 * and the pager is not restarted.
	 */
	private void resetBanner(){
		if(listViews != null)
			listViews.clear();
		else 
			listViews = new ArrayList<ImageView>();
		
		if(bannerArray == null){
			bannerArray = new ArrayList<Banner>();
			bannerArray.add(new Banner());
		}
		
		for (int i = 0; i < bannerArray.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(getActivity());
			
			final Banner banner = bannerArray.get(position);
			// Only banners with a non-empty url get a click that opens them through WebUtils; the
			// others have their listener cleared.
			if(banner.getUrl() != null && !banner.getUrl().equals("")){
				Utils.log(banner.getUrl());
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WebUtils.webUrlJump(getActivity(), banner, bannerArray);
					}
				});
			}else {
				imageView.setOnClickListener(null);
			}
			
			imageView.setScaleType(ScaleType.CENTER_CROP);
			listViews.add(imageView);
			// The pager is stopped and restarted inside the loop with the growing list. With three
			// banners it starts with one, then two, then all three images, and the last start is
			// the one left running.
			myPager.stopTimer();
			myPager.start(getActivity(), listViews, bannerArray,
					4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
					R.mipmap.white_dot2, R.mipmap.dark_dot2);
			
		}
	}

}
