/*
 * Slide-up panel for sending a gift: a grid of gifts, a quantity picker, the user's coin balance
 * and a confirm button. The caller supplies gifts through reloadGiftDatas and the recipient
 * through setAudienceId before confirming. On confirm, commit reads the shared curGiftChoose index
 * and the quantity text, then POSTs them asynchronously. A server reply with code 0 closes the
 * panel; any other reply shows the server message as a toast. Showing at the bottom dims the host
 * window, and dismiss undims it.
 */
package com.garnero.dida.ui.popwin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.R;
import com.garnero.dida.android.adapter.GiftAdapter;
import com.garnero.dida.model.GiftModel;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.KYGridView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class GiftPopWin {


	private View contentView;// 菜单项View
	private View parentView;// 菜单显示参照View
	private PopupWindow popupWindow;
	private Activity contextAct;
	private boolean isShow = false;
	
	private KYGridView gridview;
	private GiftAdapter adapter;
	private ArrayList<GiftModel> giftDatas;	
	
	/**
	 * Static, so every instance shares one value. Nothing in this class assigns it except this -1
	 * initialiser. commit treats any negative value as no gift chosen and uses any other value as
	 * an index into giftDatas.
	 */
	public static int curGiftChoose = -1;
	
	private LayoutInflater mInflater;
	
	private TextView count_tv,yue_tv;
	private LinearLayout sku_layout;
	
	private String audienceId;
	
	/**
	 * @return the audienceId
	 */
	public String getAudienceId() {
		return audienceId;
	}

	/**
	 * @param audienceId the audienceId to set
	 */
	public void setAudienceId(String audienceId) {
		this.audienceId = audienceId;
	}
	
	/**
	 * Only seeds count_tv with "1"; the quantity sent is read back from count_tv's text, not from
	 * this field.
	 */
	private int chooseCount = 1;
	
	/**
	 * 构造
	 */
	public GiftPopWin(View parentView, Activity context) {
		this.parentView = parentView;
		contextAct = context;
		mInflater = LayoutInflater.from(context);
		contentView = mInflater.inflate(
				R.layout.gift_popwin, null);
		
		sku_layout = (LinearLayout)contentView.findViewById(R.id.sku_layout);
		// consume clicks so they don't reach contentView and dismiss the window
		sku_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		giftDatas = new ArrayList<GiftModel>();
		// The adapter starts with an empty list; reloadGiftDatas later swaps both this field and
		// the adapter's data.
		adapter = new GiftAdapter(context, giftDatas);
		gridview = (KYGridView)contentView.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		
		count_tv = (TextView)contentView.findViewById(R.id.count_tv);
		count_tv.setText(""+chooseCount);
		
		yue_tv = (TextView)contentView.findViewById(R.id.yue_tv);
		
		// If LoginUserData or getCoin throws, the balance falls back to 0 and shows as "余额：0金币".
		int coin = 0;
		try {
			coin = LoginUserData.getInstance().getCoin();
		} catch (Exception e) {
		}
		yue_tv.setText("余额："+coin+"金币");
		

		contentView.findViewById(R.id.x_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_updown_anim);
		// Tapping the root view closes the panel; sku_layout swallows its own clicks so taps
		// inside the panel do not reach here.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		popupWindow.setOutsideTouchable(false);
		
		count_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed quantity choices. Picking index 2 writes "4" into count_tv, and commit
				// sends that text as qty.
				final String[] countDatas = new String[]{"1","2","4","6","8","10"};
				new AlertDialog.Builder(context)   
	            .setTitle("请选择赠送数量")   
	            .setItems(countDatas, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						count_tv.setText(countDatas[which]);
					}
				})  
	            .show(); 
			}
		});
	}

	/**
	 * Replaces the list reference, so commit indexes the new list; curGiftChoose is not reset here
	 * and must stay within the new list's size.
	 */
	public void reloadGiftDatas(ArrayList<GiftModel> giftDatas){
		this.giftDatas = giftDatas;
		adapter.notifyDataChanged(giftDatas);
	}
	
	/**
	 * Re-reads the balance with the same fallback to 0 on failure as the constructor.
	 */
	public void reloadCoin(){
		int coin = 0;
		try {
			coin = LoginUserData.getInstance().getCoin();
		} catch (Exception e) {
		}
		yue_tv.setText("余额："+coin+"金币");
	}
	
	/**
	 * 显示弹出菜单
	 */
	public void showAtBottom() {
		// Dims the host window to 0.6; only dismiss restores 1.0.
		WindowManager.LayoutParams lp = contextAct.getWindow().getAttributes();
		lp.alpha = 0.6f;
		contextAct.getWindow().setAttributes(lp);	
		isShow = true;
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 显示弹出菜单
	 */
	public void showAtRight() {
		popupWindow.showAtLocation(parentView, Gravity.RIGHT, 0, 0);
		isShow = true;
	}
	
	/**
	 * 隐藏弹出菜单
	 */
	public void dismiss() {
		WindowManager.LayoutParams lp = contextAct.getWindow().getAttributes();
		lp.alpha = 1.0f;
		contextAct.getWindow().setAttributes(lp);	
		isShow = false;
		popupWindow.dismiss();
	}
	
	/**
	 * 是否显示
	 */
	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	private void commit(){
		// A negative index shows a prompt and sends no request.
		if(curGiftChoose<0){
			Toast.makeText(contextAct, "请选择礼物", Toast.LENGTH_SHORT).show();
		}else{
			// Final so the async callbacks below can reference it; throws if the index is past the
			// end of giftDatas.
			final GiftModel gift = giftDatas.get(curGiftChoose);
			RequestParams params = new RequestParams(Urls.getGiftUrl());
			params.addBodyParameter("targetId", gift.getId());
			params.addBodyParameter("audienceId", audienceId);
			// Sends the displayed text, which is always one of the picker values or the initial
			// "1".
			params.addBodyParameter("qty", count_tv.getText().toString());
			// The request runs asynchronously; the panel stays open until onSuccess sees code 0.
			HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Utils.log("赠送礼物  error->"+ex.getMessage());
					try {
						// Wrapped in a try block, so a failure to show the toast does not escape
						// the callback.
						Toast.makeText(contextAct, ex.getMessage(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onSuccess(String result) {
					Utils.log("赠送礼物 result->"+result);
					try {
						JSONObject obj = new JSONObject(result); 
						// optInt returns 0 when "code" is missing, so a reply without that key
						// also counts as success. JSON parse failures are only printed.
						if(obj.optInt("code")==0){
							dismiss();
						}else{
							Toast.makeText(contextAct,  obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
