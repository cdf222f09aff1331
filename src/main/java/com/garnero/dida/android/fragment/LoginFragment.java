/*
 * Shows a username/password form inside a LoginActivity and posts it to the login URL with the
 * password MD5-hashed. On code 0 the returned user becomes the current LoginUserData and is saved
 * to shared preferences. The handler then closes the activity and broadcasts a login-success
 * intent. Server rejections, parse errors and network errors each show a toast, and each of the
 * handler's three cases dismisses the progress dialog first.
 */
package com.garnero.dida.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.ForgotPwdOneActivity;
import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登陆
 */

public class LoginFragment extends BaseFragment {

	/**
	 * The cast in onCreateView means this fragment works only inside LoginActivity; any other host
	 * throws there.
	 */
	private LoginActivity context;
	private View mRootView;
	
	private ProgressDialog dialog = null;
	private EditText usrEt = null;
	private EditText pwdEt = null;
	private TextView forget_tv;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once; later calls detach it from its old parent so it can be
		// attached again.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.login_fragment, container, false);
			context = (LoginActivity) getActivity();
			dialog = new ProgressDialog(context);
			dialog.setMessage(x.app().getString(R.string.loading_str));
			
			usrEt = (EditText) mRootView.findViewById(R.id.usr_et);
			pwdEt = (EditText) mRootView.findViewById(R.id.pwd_et);
			forget_tv = (TextView) mRootView.findViewById(R.id.forget_tv);
			
			
			// Renders the prompt in grey and the retrieve link underlined in blue.
			String forgetStr = "<font color=\"#4e4c4c\">忘记密码？</font><font color=\"#87c7e9\"><u>点击找回</u></font>";
			forget_tv.setText(Html.fromHtml(forgetStr, null , null));
			
			mRootView.findViewById(R.id.login_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginAction();
				}
			});
			
			forget_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity() , ForgotPwdOneActivity.class));
				}
			});
		}else{
			ViewGroup p = (ViewGroup)mRootView.getParent();
			if(p != null){
				p.removeView(mRootView);
			}
		}
		return mRootView;
	}
	
	
	/**
	 * Fields are not checked: empty strings are sent as they are, and the empty password is still
	 * hashed.
	 */
	private void LoginAction() {
		final String usrStr = usrEt.getText().toString();
		final String pwd = pwdEt.getText().toString();
		// The request carries the MD5 hash, not the typed password.
		final String pwdStr = MD5Util.getMD5String(pwd);
		
		dialog.show();
		String url = Urls.getLoginUrl();
		RequestParams params = new RequestParams(url);
		params.addParameter("userName", usrStr);
		params.addParameter("password", pwdStr);
		HttpUtils.doPost(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.log("登录 result->" + result);
				try {
					JSONObject object = new JSONObject(result);
					if(object.optInt("code") == 0) {
						LoginUserData user = JsonTools.gson.fromJson(object.getString("data"), LoginUserData.class);
						// The singleton, token, username and full user record are all saved before
						// message 0 closes the screen and broadcasts, so broadcast receivers can
						// read them.
						LoginUserData.resetInstance(user);
						SharedPreUtils.setSharePre(KYApplication.getAppContext() , KYConfig.SHAREDPRE_FILENAME, "token", user.getToken());
						SharedPreUtils.setSharePre(KYApplication.getAppContext() , KYConfig.SHAREDPRE_FILENAME, "usrStr", usrStr);
						SharedPreUtils.saveLoginUserData(getActivity() , user);
						handler.sendEmptyMessage(0);
					} else { 
						// The server's msg travels in the message bundle for the toast. A missing
						// msg makes getString throw, and the catch turns that into message 1.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("msg", object.getString("msg"));
						msg.setData(bundle);
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(1);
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
	 * Codes: 0 is success, 1 is network or parse failure, 2 is a server rejection carrying its
	 * text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				// The activity is finished first; its context still sends the broadcast
				// afterwards.
				context.finish();
				Intent intent = new Intent(KYConfig.KY_LOGIN_SUCCESS);
				context.sendBroadcast(intent);
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				String msgStr = msg.getData().getString("msg");
				Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	

}
