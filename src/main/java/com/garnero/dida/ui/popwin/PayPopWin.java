/*
 * Payment-method picker popup that reuses the photo menu layout and relabels its two option rows.
 * Each choice is reported to the supplied Handler as an empty message, so the caller's Handler
 * decides what happens. showAtBottom dims the host window to 0.6 and dismiss restores it to 1.0.
 */
package com.garnero.dida.ui.popwin;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnero.dida.android.R;

public class PayPopWin implements View.OnClickListener {

	private View contentView;// 菜单项View
	private View parentView;// 菜单显示参照View
	private PopupWindow popupWindow;
	private Activity context;
	private boolean isShow = false;
	private Handler handler;
	private TextView text11,text22;
	
	
	/**
	 * 构造
	 */
	public PayPopWin(View parentView, Activity context,Handler h) {
		this.parentView = parentView;
		this.handler = h;
		this.context = context;
		// Inflates the same layout as the avatar photo menu, so the option rows keep their camera
		// and album ids while their labels are changed below.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.take_photo_popwin, null);

		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_updown_anim);

		contentView.findViewById(R.id.cancel_button).setOnClickListener(this);
		contentView.findViewById(R.id.take_photo_from_camera).setOnClickListener(this);
		contentView.findViewById(R.id.take_photo_from_album).setOnClickListener(this);
		
		// text11 sits in the camera row and text22 in the album row, so their labels map to
		// messages 1401 and 1402 in onClick.
		text11 = (TextView)contentView.findViewById(R.id.text11);
		text22 = (TextView)contentView.findViewById(R.id.text22);
		text11.setText("微信支付");
		text22.setText("支付宝支付");

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		popupWindow.setOutsideTouchable(false);

	}

	/**
	 * 显示弹出菜单
	 */
	public void showAtBottom() {
		// Dims the host window; only dismiss resets alpha to 1.0.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.6f;
		context.getWindow().setAttributes(lp);
		isShow = true;
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 显示弹出菜单
	 */
	public void showAtRight() {
		// Shows without dimming, but dismiss still sets alpha to 1.0.
		popupWindow.showAtLocation(parentView, Gravity.RIGHT, 0, 0);
		isShow = true;
	}

	/**
	 * 隐藏弹出菜单
	 */
	public void dismiss() {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 1.0f;
		context.getWindow().setAttributes(lp);
		isShow = false;
		popupWindow.dismiss();
	}

	/**
	 * 是否显示
	 */
	public boolean isShowing() {
		// Reports the PopupWindow's own state; isShow is written but never read here.
		return popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.take_photo_from_camera:
			// The message is only queued on the Handler, so the popup closes before the handler
			// processes it.
			handler.sendEmptyMessage(1401);
			dismiss();
			break;
		case R.id.take_photo_from_album:
			// The second option sends 1402; the Handler's owner must match both codes.
			handler.sendEmptyMessage(1402);
			dismiss();
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		default:
			break;
		}

	}
}
