/*
 * Common base for the app's fragment screens. onCreate registers each screen with ExitUtil and
 * creates a network checker, while onResume and onPause report the session to Umeng analytics. A
 * shared handler turns numeric message codes into progress dialogs or toasts. Subclasses must
 * assign headerTv and the bar buttons themselves, because the title and visibility helpers do
 * nothing while those are null.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.ExitUtil;
import com.garnero.dida.utils.SharedObjectUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

/**
 * 重写基本FragmentActivity
 */

public class BaseFragmentActivity extends FragmentActivity{
	public static final int REQUESTCODE = 145;

	/**
	 * Handler message codes are consecutive from 11110: REMOVEPRODIALOG is 11110, SHOWPRODIALOG is
	 * 11111, and so on up to UNBIND_PRODIALOG at 11123; e.g. NETWORKERROR = 11110 + 8 = 11118. New
	 * codes must stay unique so that they do not hit another case.
	 */
	public static final int REMOVEPRODIALOG = 11110;
	public static final int SHOWPRODIALOG = REMOVEPRODIALOG + 1;// 显示加载框
	public static final int SHOWUPLOADDIALOG = REMOVEPRODIALOG + 2;// 显示加载框
	public static final int SHOW_EDIT_ALBUM_DIALOG = REMOVEPRODIALOG + 3;// 编辑图集
	public static final int SHOW_DEL_PHOTOS_DIALOG = REMOVEPRODIALOG + 4;// 删除图片
	public static final int SHOW_SEARCH_DIALOG = REMOVEPRODIALOG + 5;// 搜索
	public static final int SHOW_LOGINOUT_DIALOG = REMOVEPRODIALOG + 6;// 退出登录
	public static final int SHOW_LOGIN_PRODIALOG = REMOVEPRODIALOG + 7;// 显示登录框,登录
	public static final int NETWORKERROR = REMOVEPRODIALOG + 8;// 没有网络
	public static final int SHOW_REGISTER_PRODIALOG = REMOVEPRODIALOG + 9;// 显示登录框 注册
	public static final int SHOW_EXCHANGE_PRODIALOG = REMOVEPRODIALOG + 10;// 显示兑换对话框
	public static final int SHOW_BIND_PRODIALOG = REMOVEPRODIALOG + 11;// 绑定
	public static final int SHOW_WITHDRAW_PRODIALOG = REMOVEPRODIALOG + 12;// 提现
	public static final int UNBIND_PRODIALOG = REMOVEPRODIALOG + 13;// 解除绑定
	

	public Context context = this;
	public TextView headerTv;
	public ImageButton leftBtn, rightBtn;
	public CheckNetwork network = null;
	public SharedObjectUtils dataUtils = null;
	public ProgressDialog progressDialog = null;
	
 
	/**
	 * Paging defaults for subclasses that load lists: 10 items per page, starting at offset 0.
	 */
	public int limit=10 ;// 每页数目
	public int offset=0; // 位移
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both are set up before super.onCreate, so they already exist when a subclass's code runs
		// after its own super.onCreate call.
		network = new CheckNetwork(this);
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing until a subclass assigns headerTv. This String overload is separate from
	 * Activity.setTitle(CharSequence), and String arguments resolve to it.
	 */
	protected void setTitle(String title) {
		if (headerTv != null) {
			headerTv.setText(title);
		}
	}

	/**
	 * Passing true gives GONE, so the button also frees its layout space; passing false makes it
	 * VISIBLE.
	 */
	protected void leftBarHidden(boolean hide) {
		if (leftBtn != null) {
			leftBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	protected void rightBarHidden(boolean hide) {
		if (rightBtn != null) {
			rightBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so that Umeng can time each screen's
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 返回主界面
	 */
	public void backMainActivity() {
		// Any exception from ExitUtil is printed and swallowed, so the caller carries on.
		try {
			ExitUtil.getInstance().exitMain();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each SHOW case replaces progressDialog with a new cancelable, non-indeterminate dialog, and
	 * REMOVEPRODIALOG dismisses only the latest one. Send one REMOVEPRODIALOG for each SHOW code
	 * before showing another.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWPRODIALOG:
				progressDialog = ProgressDialog.show(context, null,
						x.app().getString(R.string.loading_str), false, true);
				break;
			case NETWORKERROR:
				// 没有可用网络的提示
				Toast.makeText(
						context,
						getResources().getString(R.string.network_hint_str),
						Toast.LENGTH_SHORT).show();
				break;
			// Guarded because progressDialog stays null until a SHOW code has been handled.
			case REMOVEPRODIALOG:
				// 关闭对话框
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOWUPLOADDIALOG:
				progressDialog = ProgressDialog.show(context, null, "创建中，请稍候...",
						false, true);
				break;
			case SHOW_EDIT_ALBUM_DIALOG:
				progressDialog = ProgressDialog.show(context, null, "编辑中，请稍候...",
						false, true);
				break;
			case SHOW_DEL_PHOTOS_DIALOG:
				progressDialog = ProgressDialog.show(context, null, "删除中，请稍候...",
						false, true);
				break;
			case SHOW_SEARCH_DIALOG:
				progressDialog = ProgressDialog.show(context, null, "搜索中，请稍候...",
						false, true);
				break;
			case SHOW_LOGINOUT_DIALOG:
				progressDialog = ProgressDialog.show(context, null, "退出中，请稍候...",
						false, true);
				break;
			case SHOW_LOGIN_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null,
						x.app().getString(R.string.loading_str), false, true);
				break;
			case SHOW_REGISTER_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null,
						x.app().getString(R.string.loading_str), false, true);
				break;
			case SHOW_EXCHANGE_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null, "兑换中，请稍候...",
						false, true);
				break;
			case SHOW_BIND_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null, "微信授权中，请稍候...",
						false, true);
				break;
			case SHOW_WITHDRAW_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null, "提现中，请稍候...",
						false, true);
				break;
			case UNBIND_PRODIALOG:
				progressDialog = ProgressDialog.show(context, null, "解除绑定中，请稍候...",
						false, true);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

}
