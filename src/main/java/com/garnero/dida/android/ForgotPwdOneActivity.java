/*
 * Resets a forgotten password by phone number. The user picks a country code, requests an SMS code
 * and then submits the code with the new password entered twice. The code request goes both
 * through SMSSDK (answered in eh) and through an HTTP GET (answered in SmsCodeCallback), and each
 * success posts message 51 to handler. Message 51 drives a one-second Timer countdown on the code
 * button. Submitting checks the fields, hashes the password, posts the code to a verify URL and,
 * only when that reply's code is 0, calls twoStep to post the reset. Every network, SDK and timer
 * result reaches the views as a Message code handled on the main thread.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.country.CountryActivity;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgotPwdOneActivity extends BaseFragmentActivity{
	
	/**
	 * Refers to the activity itself, so the anonymous listeners can use it as the Context for the
	 * dialog, toasts and intent where `this` would be the listener.
	 */
	private ForgotPwdOneActivity context = this;
	private ProgressDialog dialog = null;
	private Button codeBtn=null,registerBtn=null;
	private EditText codeEt = null,usrEt = null,pwdEt=null,pwdEt2=null;
	private TextView cn_tv,title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_fragment);
		codeBtn = (Button)findViewById(R.id.code_btn);
		registerBtn = (Button)findViewById(R.id.login_btn);
		codeEt = (EditText)findViewById(R.id.code_et);
		usrEt = (EditText)findViewById(R.id.usr_et);
		pwdEt = (EditText)findViewById(R.id.pwd_et);
		pwdEt2 = (EditText)findViewById(R.id.pwd_et2);
		
		// 等待框
		dialog = new ProgressDialog(context);
		dialog.setMessage(x.app().getString(R.string.loading_str));
		
		// 返回
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注册提交事件
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before validation so a second tap cannot start a second
				// submission. Every early return in commitAction, and every handler message except
				// 51, turns it back on.
				registerBtn.setEnabled(false);
				commitAction();
			}
		});
		// 验证码事件
		codeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				codeAction();
			}
		});
		codeBtn.setEnabled(true);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		cn_tv = (TextView) findViewById(R.id.cn_tv);
		cn_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CountryActivity.class);
				// Request code 12 is the one onActivityResult matches to take the chosen country
				// number.
				startActivityForResult(intent, 12);
			}
		});
		// When Utils.getLogin4Sp returns null the first title is shown, otherwise the second.
		if (Utils.getLogin4Sp(x.app()) == null) {
			title_tv.setText(x.app().getString(R.string.login_pwd_title1));
		} else {
			title_tv.setText(x.app().getString(R.string.login_pwd_title2));
		}
		title_tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press on the title resets the country label to +86. Returning false
				// leaves the long click unconsumed.
				cn_tv.setText("+86");
				return false;
			}
		});
	}
	/**
	 * An empty phone field makes this a no-op, so no dialog is shown. Otherwise both the SMSSDK
	 * request and the HTTP GET are sent, and a success from either posts 51 to start the
	 * countdown.
	 */
	private void codeAction() {
		String usrStr = usrEt.getText().toString();
		if (!usrStr.equals("")) {
			dialog.show();
			SMSSDK.initSDK(ForgotPwdOneActivity.this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");// 初始化sdk
			// The handler is registered on every tap, before getVerificationCode, so eh receives
			// this request's result. onDestroy unregisters it.
			SMSSDK.registerEventHandler(eh); // 注册短信回调
			SMSSDK.getVerificationCode(getCnStr(), usrStr);
			HttpUtils.doGet(new RequestParams(Urls.getCodelUrl(usrStr)), new SmsCodeCallback(this));
		}
	}
	/**
	 * The Handler is built during field initialisation on the main thread, so handleMessage runs
	 * there. The Timer thread and the network callbacks therefore post codes here instead of
	 * touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The code countdown (51) leaves a running reset request alone.
			if (msg.what != 51) registerBtn.setEnabled(true);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, x.app().getString(R.string.success_str), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
				break;
			case 1:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(context,  x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				break;
			case 4:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			// Countdown trace: the first 51 arrives with second at 60, creates the timer (first
			// tick after 1 s), shows "60" plus the suffix and leaves 59. Each tick repeats this
			// down to showing 0, which leaves -1. The next tick cancels the timer, restores the
			// button and resets second to 60 for the next request.
			case 51:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (second < 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					codeBtn.setEnabled(true);
					codeBtn.setText(x.app().getString(R.string.login_get_smscode));
					second = 60;
				} else {
					// The timer is created only while none exists, so repeated 51 messages do not
					// stack timers.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(new RemindTask(), 1000, 1000);
					}
					codeBtn.setEnabled(false);
					codeBtn.setText(second + x.app().getString(R.string.login_get_smscode_after));
					second--;
				}
				break;
			// Messages 97 and 98 only toast and leave the dialog as it is.
			case 97:
				Toast.makeText(context, x.app().getString(R.string.login_smscode_error), Toast.LENGTH_SHORT).show();
				break;
			case 98:
				Toast.makeText(context, x.app().getString(R.string.login_pwd_error), Toast.LENGTH_SHORT).show();
				break;
			case 101:
				dialog.dismiss();
				Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case 102:
				dialog.dismiss();
				Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * timer and second are read and changed only inside handleMessage, so they stay on the main
	 * thread.
	 */
	Timer timer;
	int second = 60;
	/**
	 * The task runs on the Timer's background thread, which is why it only posts 51.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(51);
		}
	}
	/**
	 * SMSSDK callback. A completed code request posts 51. Any failed event prints the throwable
	 * carried in data and posts 1, which dismisses the dialog and shows the network error.
	 */
	EventHandler eh = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 提交验证码成功
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// 获取验证码成功
					handler.sendEmptyMessage(51);
				}
			} else {
				((Throwable) data).printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling here stops RemindTask from posting to the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			// Any exception from unregistering is swallowed so destruction always completes. eh is
			// registered only once codeAction has passed its empty check.
			SMSSDK.unregisterEventHandler(eh);// 注销短信回调
		} catch (Exception e) {
		}
	}
	/**
	 * Strips every '+' from the country label, so "+86" becomes "86". The result is used for
	 * SMSSDK and for the zone parameter.
	 */
	private String getCnStr() {
		String cnStr = cn_tv.getText().toString().replace("+", "");
		return cnStr;
	}
	/**
	 * Returns the text before the first space of the stored user name, e.g. "86 5550100" gives
	 * "86". A null or empty name gives "".
	 */
	private String getCnStrByLocal() {
		String user_name = LoginUserData.getInstance().getUserName();
		if (user_name == null) {
			user_name = "";
		}
		String result = "";
		try {
			result  = user_name.split(" ")[0];
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Returns the text after the first space, e.g. "86 5550100" gives "5550100". A name without a
	 * space makes index 1 throw, which is caught and yields "".
	 */
	private String getPhoneByLocal() {
		String user_name = LoginUserData.getInstance().getUserName();
		if (user_name == null) {
			user_name = "";
		}
		String result = "";
		try {
			result  = user_name.split(" ")[1];
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * For request 12 with RESULT_OK, the countryNumber extra replaces the country label as-is.
	 * getCnStr later removes its '+'.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();  
		        String countryName = bundle.getString("countryName");
		        String countryNumber = bundle.getString("countryNumber");
		        Utils.log("countryName->" + countryName+"<>countryNumber->"+countryNumber);
		        cn_tv.setText(countryNumber);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 提交
	 */
	private void commitAction() {
		// Checks run in this order: phone, code, both password fields non-empty and equal, then a
		// length of at least 6. Each failure toasts and re-enables submit.
		String usrStr = usrEt.getText().toString();
		if (usrStr.equals("")) {
			Toast.makeText(context, x.app().getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		String code = codeEt.getText().toString();
		if (code == null || code.equals("")) {
			Toast.makeText(context, x.app().getString(R.string.login_smscode_error), Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (pwdEt.getText().toString() == null
				|| pwdEt.getText().toString().equals("")
				|| pwdEt2.getText().toString() == null
				|| pwdEt2.getText().toString().equals("")||!pwdEt2.getText().toString().equals(pwdEt.getText().toString())) {
			Toast.makeText(context, x.app().getString(R.string.login_pwd_error), Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (pwdEt.getText().toString().length() < 6) {
			Toast.makeText(context, x.app().getString(R.string.login_pwd_error2), Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (code == null || code.equals("")) {
			handler.sendEmptyMessage(97);
			registerBtn.setEnabled(true);
			return;
		}
		// The MD5Util result, not the typed password, is what both server calls receive. It is
		// final because the callback captures it.
		final String pwdStr = MD5Util.getMD5String(pwdEt.getText().toString());
		dialog.show();
		
		// 先校验短信验证码，成功后再调用忘记密码接口
		String url = Urls.getVerifyUrl();
		RequestParams params = new RequestParams(url);
		params.addParameter("zone", getCnStr());
		params.addParameter("mobile", usrStr);
		params.addParameter("text", code);
		HttpUtils.doPost(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Utils.log("验证code result->" + result);
				try {
					JSONObject object = new JSONObject(result);
					// optInt returns 0 when the key is absent as well as when it is 0, so either
					// case proceeds to twoStep.
					if (object.optInt("code") == 0) {
						twoStep(code, usrStr, pwdStr);
					} else {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// getString throws when "msg" is absent. That lands in the catch and posts
						// 1 instead of 4.
						bundle.putString("msg", object.getString("msg"));
						msg.setData(bundle);
						msg.what = 4;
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
	 * Second request, called from the verify callback: it resends zone, code, mobile and the hash
	 * to the forget-password URL. Code 0 posts 0, which toasts, dismisses and finishes. Any other
	 * code posts 4 carrying the server's message.
	 */
	public void twoStep (final String code,final String usrStr,final String pwdStr) {
		String url = Urls.getForgetPwdUrl();
		RequestParams params = new RequestParams(url);
		params.addParameter("zone", getCnStr());
		params.addParameter("text", code);
		params.addParameter("mobile", usrStr);
		params.addParameter("password", pwdStr);
		HttpUtils.doPost(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Utils.log("忘记密码 result->" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("code") == 0) {
						handler.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("msg", object.getString("msg"));
						msg.setData(bundle);
						msg.what = 4;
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

}
