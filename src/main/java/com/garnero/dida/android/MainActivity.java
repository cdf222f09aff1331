/*
 * Hosts the app's four-tab main screen and refreshes shared account, platform-setting and cart
 * state from the server. onCreate builds the tabs from four parallel arrays, selects the tab named
 * by the "tab" extra, and starts the two static loaders. getNetAccountInfo copies the fetched
 * profile into the LoginUserData singleton, saves it, and then updates the cart badge held in the
 * static count_tv. It also stores the tax, minimum-consumption and service-phone settings in
 * shared preferences. loadCartNetData replaces the ShoppingCartHelper model and signals an
 * optional caller Handler. A KY_LOGOUT broadcast finishes the activity.
 */
package com.garnero.dida.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.android.fragment.CategoryListFragment;
import com.garnero.dida.android.fragment.PersonalHomeFragment;
import com.garnero.dida.android.fragment.ShopHomeFragment;
import com.garnero.dida.android.fragment.ShoppingCartFragment;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.model.ThumbBean;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends AvatarCropperPhotoActivity
{
	private FragmentTabHost mTabHost;

	private List<Fragment> mFragmentList;

	/**
	 * Cart badge from the third tab's indicator. It is static so that the static
	 * resetShoppingCount can reach it from network callbacks, and it is set only when getTabView
	 * builds index 2.
	 */
	public static TextView count_tv;

	/**
	 * mClass, mFragment, mTitles and mImages are parallel arrays: index i in each describes tab i.
	 * initView walks them using mFragment.length, so all four must keep the same length and order.
	 */
	@SuppressWarnings("rawtypes")
	private Class mClass[] = { ShopHomeFragment.class,
			CategoryListFragment.class,
			ShoppingCartFragment.class, PersonalHomeFragment.class };

	/**
	 * These instances only go into mFragmentList; FragmentTabHost builds the fragments it shows
	 * from the classes in mClass.
	 */
	private Fragment[] mFragment = { new ShopHomeFragment(),
			new CategoryListFragment(),
			new ShoppingCartFragment(), new PersonalHomeFragment() };

	private int mTitles[] = { R.string.tab1_str, R.string.tab2_str,
			R.string.tab3_str, R.string.tab4_str };

	private int mImages[] = { R.drawable.tab_home, R.drawable.tab_report,
			R.drawable.tab_message, R.drawable.tab_mine };

	/**
	 * Index of the tab to open first, read from the "tab" intent extra.
	 */
	private int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try
		{
			// getIntExtra falls back to 0, the first tab, when the extra is absent.
			tabIndex = getIntent().getIntExtra("tab", 0);
		}
		catch (Exception e)
		{
		}
		initView();
		initEvent();
		// Passing null means no completion message is sent; only the singleton, the saved data and
		// the badge are refreshed.
		getNetAccountInfo(null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(KYConfig.KY_LOGOUT);
		registerReceiver(broadcastReceiver, intentFilter);
		// Runs after initView, because setCurrentTab needs the tabs to exist; an index outside 0–3
		// is left to the tab host.
		resetView(tabIndex);
		loadCartNetData(null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call is guarded.
			unregisterReceiver(broadcastReceiver);
		}
		catch (Exception e)
		{
		}

	}

	// 初始化TabHost
	private void initView()
	{
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mFragmentList = new ArrayList<Fragment>();
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < mFragment.length; i++)
		{
			// The tab tag is the localized title, so that title string is the tabId later passed
			// to the tab-change listener.
			TabSpec tabSpec = mTabHost.newTabSpec(getString(mTitles[i]))
					.setIndicator(getTabView(i));
			mTabHost.addTab(tabSpec, mClass[i], null);
			mFragmentList.add(mFragment[i]);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.WHITE);
		}
	}

	private View getTabView(int index)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView title = (TextView) view.findViewById(R.id.title);
		// Index 2 is the cart tab, and only its indicator supplies the badge view.
		if (index == 2)
		{
			count_tv = (TextView) view.findViewById(R.id.count_tv);
		}
		image.setImageResource(mImages[index]);
		title.setText(mTitles[index]);
		return view;
	}

	private void initEvent()
	{
		mTabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				Utils.log("tabId->" + tabId);
				// Tags are the title strings set in initView, so this test matches a tab by its
				// displayed title.
				if (tabId.equals("我的"))
				{
				}
			}
		});
	}

	public void resetView(int position)
	{
		mTabHost.setCurrentTab(position);

	}

	/**
	 * Target for thumbnail results from doGetThumb; a caller can swap in its own Handler through
	 * setHandler.
	 */
	Handler mHandler = new Handler();

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};

	public void setHandler(Handler mHandler)
	{
		this.mHandler = mHandler;
	}

	@Override
	void doGetThumb(ThumbBean thumBean)
	{
		// handleMessage is called directly rather than through sendMessage, so the message is
		// handled at once on the calling thread; what 1 carries the ThumbBean in obj.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = thumBean;
		mHandler.handleMessage(msg);
	}

	/**
	 * Starts two independent requests, a profile GET and a platform-settings POST, whose callbacks
	 * can arrive in any order. A non-null accountHandler receives message 1987 only after a
	 * successful profile update.
	 */
	public static void getNetAccountInfo(final Handler accountHandler)
	{
		// 帐户信息
		String url = Urls.getAccountProfileUrl();
		RequestParams params = new RequestParams(url);
		HttpUtils.doGet(params, new CommonCallback<String>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				Utils.log("查询客户信息 main error->" + ex.getMessage());
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				Utils.log("获取用户信息 main result->" + result);
				try
				{
					JSONObject object = new JSONObject(result);
					// Only code 0 is handled; other codes and parse errors are dropped by the
					// empty catch.
					if (object.optInt("code") == 0)
					{
						LoginUserData temp = JsonTools.gson.fromJson(
								object.getString("data"), LoginUserData.class);
						// Fields are copied one by one onto the existing singleton, so any field
						// not listed here keeps its current value.
						LoginUserData	user = LoginUserData.getInstance();
						user.setUserName(temp.getUserName());
						user.setNickName(temp.getNickName());
						user.setUserLevel(temp.getUserLevel());
						user.setAvatar(temp.getAvatar());
						user.setGender(temp.getGender());
						user.setBirthday(temp.getBirthday());
						user.setCoin(temp.getCoin());
						user.setShoppingCartCount(temp.getShoppingCartCount());
						user.setAddress(temp.getAddress());
						LoginUserData.resetInstance(user);
						SharedPreUtils.saveLoginUserData(x.app(),user);
						Utils.log("LoginUserData coin->"
								+ LoginUserData.getInstance().getCoin());
						if (accountHandler != null)
						{
							accountHandler.sendEmptyMessage(1987);
						}
						// Runs after the singleton holds the new cart count, so the badge shows
						// the fresh value.
						resetShoppingCount();
					}
				}
				catch (Exception e)
				{
				}

			}
		});

		String url_2 = Urls.getPlatformSettingUrl();
		RequestParams params_2 = new RequestParams(url_2);
		HttpUtils.doPost(params_2, new CommonCallback<String>()
		{

			@Override
			public void onCancelled(CancelledException cex)
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				Utils.log("平台信息 result->" + result);
				try
				{
					JSONObject object = new JSONObject(result);
					if (object.optInt("code") == 0)
					{
						JSONArray array = object.getJSONArray("data");
						// Each entry is a cfgKey/cfgValue pair, and only three keys are stored.
						// optInt coerces the value: "12.5" is stored as 12, and a non-numeric
						// value becomes 0.
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject cfg = array.getJSONObject(i);
							if (cfg.optString("cfgKey")
									.equals("value added tax"))
							{
								SharedPreUtils.setIntSharePre(KYApplication
										.getAppContext(), KYConfig.SHAREDPRE_FILENAME,
										"ky_cfg_tax", cfg.optInt("cfgValue"));
							}
							else if (cfg.optString("cfgKey").equals(
									"minimum consumption"))
							{
								SharedPreUtils.setIntSharePre(KYApplication
										.getAppContext(), KYConfig.SHAREDPRE_FILENAME,
										"ky_cfg_min", cfg.optInt("cfgValue"));
							}
							else if (cfg.optString("cfgKey").equals(
									"customer service call"))
							{
								SharedPreUtils.setSharePre(KYApplication
										.getAppContext(), KYConfig.SHAREDPRE_FILENAME,
										"ky_server_phone",
										cfg.optString("cfgValue"));
							}
						}
					}
				}
				catch (Exception e)
				{
				}

			}
		});
	}

	public static void resetShoppingCount()
	{
		// A count of 0 hides the badge; any other count, for example 3, shows the text "3".
		if (LoginUserData.getInstance().getShoppingCartCount() == 0)
		{
			count_tv.setVisibility(View.GONE);
		}
		else
		{
			count_tv.setVisibility(View.VISIBLE);
			count_tv.setText("" + LoginUserData.getInstance().getShoppingCartCount());
		}
	}

	/**
	 * Every outcome except cancellation sends 99991 to a non-null handler: success, a non-zero
	 * code, a parse failure and a network error. The cart model is replaced only on success.
	 */
	public static void loadCartNetData(final Handler handler)
	{
		String url = Urls.getShoppingCartUrl();
		RequestParams params = new RequestParams(url);
		HttpUtils.doGet(params, new CommonCallback<String>()
		{
			@Override
			public void onSuccess(String string)
			{
				Utils.log("主页加载购物车 result->" + string);
				try
				{
					if (new JSONObject(string).optInt("code") == 0)
					{
						try
						{
							String projectStr = new JSONObject(string)
									.optString("data");
							ShoppingCartModel model = JsonTools.gson.fromJson(
									projectStr, ShoppingCartModel.class);
							// The new model is set before the map reset, so the reset sees the new
							// data.
							ShoppingCartHelper.setShoppingCartModel(model);
							ShoppingCartHelper.resetShoppingCartMap();
							if (handler != null)
							{
								handler.sendEmptyMessage(99991);
							}
						}
						catch (Exception e)
						{
							if (handler != null)
								handler.sendEmptyMessage(99991);
						}
					}
					else
					{
						if (handler != null)
						{
							handler.sendEmptyMessage(99991);
						}
					}
				}
				catch (Exception e)
				{
					if (handler != null)
					{
						handler.sendEmptyMessage(99991);
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback)
			{
				if (handler != null)
					handler.sendEmptyMessage(99991);
				Utils.log("product购物车 error->" + throwable.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{
			}

			@Override
			public void onFinished()
			{
			}
		});
	}

}
