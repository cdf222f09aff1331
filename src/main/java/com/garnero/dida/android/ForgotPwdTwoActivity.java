/*
 * Resets the password for a phone number taken from the "mobile" intent extra, or from the saved
 * "usrStr" preference when that extra is missing or empty. Opening the screen immediately requests
 * a code by HTTP GET. A successful request posts 51, which runs a 60-second Timer countdown on the
 * code button. Submitting checks the code and password, hashes the password and posts it with no
 * zone to the forget-password URL. Reply code 0 sets RESULT_OK and finishes the screen.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgotPwdTwoActivity extends BaseFragmentActivity{
	
	private ProgressDialog dialog = null;
	private Button codeBtn=null,registerBtn=null;
	private EditText codeEt = null,pwdEt=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_step2_layout);
		try {
			// Failures reading the extra are ignored so the preference fallback below can supply
			// the number.
			mobile = getIntent().getStringExtra("mobile");
		} catch (Exception e) {
		}
		if (mobile == null || mobile.equals("")) {
			mobile = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "usrStr");
		} 
		// initView must run first, because codeAction shows the dialog that initView creates.
		initView();
		codeAction();
	}
    private void initView() {
    	codeBtn = (Button)findViewById(R.id.code_btn);
		registerBtn = (Button)findViewById(R.id.login_btn);
		codeEt = (EditText)findViewById(R.id.code_et);
		pwdEt = (EditText)findViewById(R.id.pwd_et);
		
		// 等待框
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(x.app().getString(R.string.loading_str));
		// 注册提交事件
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    /**
     * Lets the anonymous listeners and the handler use the activity as their Context.
     */
    private Activity getActivity() {
    	return this;
    }
	/**
	 * The GET is sent without checking mobile, both on create and on each tap. Success posts 51.
	 * Failure posts 1, which dismisses the dialog and shows a toast.
	 */
	private void codeAction() {
		dialog.show();
		String url = Urls.getCodelUrl(mobile);
		RequestParams params  = new RequestParams(url);
		HttpUtils.doGet(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Utils.log("code result->" + result);
				handler.sendEmptyMessage(51);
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
	 * Here the submit button is re-enabled only by messages 1, 2 and 4. Message 0 finishes the
	 * screen instead.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "重置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(getActivity(), "校验失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				break;
			case 4:
				dialog.dismiss();
				registerBtn.setEnabled(true);
				Toast.makeText(getActivity(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case 51:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The countdown shows 60 down to 0, one step per second. The next tick cancels the
				// timer, re-enables the button and resets second to 60.
				if (second < 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					codeBtn.setEnabled(true);
					codeBtn.setText("获取验证码");
					second = 60;
				} else {
					// Only one timer is created, however many 51 messages arrive.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(new RemindTask(), 1000, 1000);
					}
					codeBtn.setEnabled(false);
					codeBtn.setText(second + "秒后重发");
					second--;
				}
				break;
			case 97:
				Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case 98:
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(getActivity(), "请先阅读并同意《用户服务协议》", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	Timer timer;
	int second = 60;
	/**
	 * The task runs on the Timer thread, so it posts 51 rather than updating the button.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(51);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// This keeps RemindTask from posting after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Set in onCreate before codeAction or commitAction can read it.
	 */
	String mobile = "";
	/**
	 * 提交
	 */
	private void commitAction() {
		// Validation order: code non-empty, password non-empty, password length at least 6. Each
		// failure toasts and re-enables submit.
		final String usrStr = mobile;
		String code = codeEt.getText().toString();
		if (code == null || code.equals("")) {
			Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (pwdEt.getText().toString() == null
				|| pwdEt.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (pwdEt.getText().toString().length() < 6) {
			Toast.makeText(getActivity(), "密码长度最短为6位", Toast.LENGTH_SHORT).show();
			registerBtn.setEnabled(true);
			return;
		}
		if (code == null || code.equals("")) {
			handler.sendEmptyMessage(97);
			registerBtn.setEnabled(true);
			return;
		}
		// Only the MD5Util result of the password is posted.
		String pwdStr = MD5Util.getMD5String(pwdEt.getText().toString());
		dialog.show();
		
		String url = Urls.getForgetPwdUrl();
		RequestParams params = new RequestParams(url);
		params.addParameter("text", code);
		params.addParameter("mobile", usrStr);
		params.addParameter("password", pwdStr);
		HttpUtils.doPost(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Utils.log("code result->" + result);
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

			// A failure here posts 2, a verification-failed toast, while a failed code request
			// posts 1.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.log("code result->error");
				handler.sendEmptyMessage(2);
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
