/*
 * Slide-up popup menu offering camera, album and cancel choices to an AvatarCropperPhotoActivity.
 * The constructor inflates the layout and wires the three buttons to onClick. showAtBottom dims
 * the host window to alpha 0.6 and dismiss restores 1.0, so every bottom show should end in
 * dismiss. Camera and album choices call back into the activity first and then close the menu.
 */
package com.garnero.dida.ui.popwin;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garnero.dida.android.AvatarCropperPhotoActivity;
import com.garnero.dida.android.R;

public class AvatarPhotoPopWin implements View.OnClickListener {

	private View contentView;// 菜单项View
	private View parentView;// 菜单显示参照View
	private PopupWindow popupWindow;
	private AvatarCropperPhotoActivity context;
	private boolean isShow = false;

	/**
	 * 构造
	 */
	public AvatarPhotoPopWin(View parentView, AvatarCropperPhotoActivity context) {
		this.parentView = parentView;
		this.context = context;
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

		// A tap on the root view, outside the buttons' own listeners, closes the menu.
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
		// Dims the whole activity window behind the popup; dismiss is the only place that sets
		// alpha back to 1.0.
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
		// Unlike showAtBottom, this does not dim the window, yet dismiss still resets alpha to
		// 1.0.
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
		// Reads the PopupWindow's own state rather than the isShow field.
		return popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.take_photo_from_camera:
			// The activity action starts before the menu closes and the window alpha is restored.
			context.takePhotoFromCamera();
			dismiss();
			break;
		case R.id.take_photo_from_album:
			context.takePhotoFromAlbum();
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
