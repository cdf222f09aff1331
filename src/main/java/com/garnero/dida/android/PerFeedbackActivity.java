/*
 * Sends the text typed on the feedback screen as a POST body parameter named content to the
 * feedback URL. A reply whose code is 0 shows a success toast and closes the activity, while
 * transport errors, other codes and unparsable replies post message 88 to the handler inherited
 * from BaseFragmentActivity.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 *意见反馈
 */
public class PerFeedbackActivity extends BaseFragmentActivity {
	
	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback_layout);
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        initViews();
        initDatas();
    }
	
	private void initDatas() {
		
	}
	
	private void initViews(){
		contentEt = (EditText)findViewById(R.id.et_accout);
		findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitProposal();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submitProposal(){
		String content = contentEt.getText().toString();
		// Only a fully empty string is refused, so text made only of spaces passes and is sent.
		if(content.equals("")){
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String url = Urls.getFeedbackUrl();
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("content", content);
		HttpUtils.doRequest(HttpMethod.POST, params, new CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.log("error1->" + ex.getMessage());
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				// Transport failures post the same 88 message as a rejected reply, so both reach
				// the handler alike.
				handler.sendEmptyMessage(88);
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				try {
					Utils.log("result->" + result);
					JSONObject jo = new JSONObject(result);
					// optInt gives 0 when code is missing or not a number, so such a reply also
					// counts as success and closes the screen.
					int code = jo.optInt("code");
					if(code == 0){
						Toast.makeText(PerFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else{
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not a JSON object lands here and is handled like a non-zero
					// code.
					handler.sendEmptyMessage(88);
				}
			}
			
		});
	}
	
	/**
	 * Set by onPreShow and null until that runs.
	 */
	public ProgressDialog proDialog =  null;
	private void onPreShow() {
		proDialog = new ProgressDialog(context);
		proDialog.setMessage("反馈提交中，请稍候...");
		proDialog.setIndeterminate(false);
		proDialog.setCancelable(true);
		proDialog.show();
	}
	
	private void onPreDismiss() {
		// dismiss on a null proDialog throws, and the catch keeps that from escaping onPreDismiss.
		try {
			proDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
