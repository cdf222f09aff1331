/*
 * Collects company and contact details for an address record and saves them with one JSON POST.
 * The screen starts blank, or it is prefilled from an AddressModel passed in the "data" intent
 * extra. The finish button runs commitAction, which checks that all ten fields are filled, builds
 * the request and posts it. The HTTP callbacks never touch views directly: they send message codes
 * to the handler, which shows or hides the shared progressDialog, reports a failure, or closes the
 * screen on success.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.model.AddressModel;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加或修改地址
 * 
 */

public class AddressAddActivity extends BaseActivity {
	
	private Context context = this;//上下文引用
	private EditText c_name_et;//单位名称
	private EditText c_address_et;//单位地址
	private EditText c_city_et;//退货地址条目
	private EditText c_area_et;//退货地址条目
	private EditText c_zip_et;//退货地址条目 邮编
	private EditText c_tax_et;//税号
	private EditText c_phone_et;
	private EditText p_phone_et;//联系
	private EditText p_name_et;//联系 人
	private EditText p_address_et;
	private CheckBox cb;
	/**
	 * Null only until onCreate ends: it is then either the model passed in or a fresh empty one,
	 * and its id selects the save URL in commitAction.
	 */
	private AddressModel addressModel=null;
	/**
	 * Created when the DIALOG_SHOW message is handled and dismissed on DIALOG_DISMISS; it stays
	 * null until the first submit.
	 */
	public ProgressDialog progressDialog = null;
	
	private TextView title_tv;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_add_layout);
		
		// A missing extra gives null, and a failed cast is caught and also treated as null, so
		// both cases open the screen in add mode.
		try {
			addressModel=(AddressModel) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			addressModel=null;
		}
		
		title_tv=(TextView) findViewById(R.id.title_tv);
		 c_name_et = (EditText) findViewById(R.id.c_name_et);
		 c_address_et = (EditText) findViewById(R.id.c_address_et);
		 c_city_et = (EditText) findViewById(R.id.c_city_et);
		 c_area_et = (EditText) findViewById(R.id.c_area_et);
		 c_zip_et = (EditText) findViewById(R.id.c_zip_et);
		 c_tax_et = (EditText) findViewById(R.id.c_tax_et);
		 c_phone_et = (EditText) findViewById(R.id.c_phone_et);
		
		 p_phone_et = (EditText) findViewById(R.id.p_phone_et);
		 p_name_et = (EditText) findViewById(R.id.p_name_et);
		 p_address_et = (EditText) findViewById(R.id.p_address_et);
		cb = (CheckBox) findViewById(R.id.cb);
		
		
		// Add mode keeps a new empty model so commitAction can call getId() on it; edit mode
		// copies each stored value into its field and sets the default checkbox.
		if(addressModel==null){
			addressModel=new AddressModel();
			title_tv.setText(getString(R.string.mine_add_address));
		}else{
			title_tv.setText(getString(R.string.mine_modify_address));
			c_name_et.setText(addressModel.getCompany());
			c_address_et.setText(addressModel.getCompanyAddress().getStreet());
			c_city_et.setText(addressModel.getCompanyAddress().getCity());
			c_area_et.setText(addressModel.getCompanyAddress().getProvince());
			c_zip_et.setText(addressModel.getCompanyAddress().getZip());
			c_tax_et.setText(addressModel.getTFN());
			c_phone_et.setText(addressModel.getContactIDNo());
			p_phone_et.setText(addressModel.getContactPhone());
			p_name_et.setText(addressModel.getContact());
			p_address_et.setText(addressModel.getContactAddress().getStreet());
			cb.setChecked(addressModel.isDefault());
		}
		
		// Fills the contact address from the company fields in the order street, city, area,
		// separated by single spaces; e.g. street "5 Park Rd", city "Lyon" and area "Rhone" give
		// "5 Park Rd Lyon Rhone".
		findViewById(R.id.same_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String c_address=c_address_et.getText().toString();
				String c_area=c_area_et.getText().toString();
				String c_city=c_city_et.getText().toString();
				p_address_et.setText(c_address+" "+c_city+" "+c_area);
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.edit_over_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitAction();
			}
		});

	}
	
	/**
	 * Reads all ten fields and submits only when every one is non-empty; otherwise it shows the
	 * info_error toast and sends nothing.
	 */
	private void commitAction() {
		
		String c_name_et_str = c_name_et.getText().toString();
		String c_address_et_str = c_address_et.getText().toString();
		String c_city_et_str = c_city_et.getText().toString();
		String c_area_et_str = c_area_et.getText().toString();
		String c_zip_et_str = c_zip_et.getText().toString();
		String c_tax_et_str = c_tax_et.getText().toString();
		String c_phone_et_str = c_phone_et.getText().toString(); 
		String p_phone_et_str = p_phone_et.getText().toString(); 
		String p_name_et_str = p_name_et.getText().toString();
		String p_address_et_str = p_address_et.getText().toString(); 
		
	 	if (!isEmpty(c_name_et_str)
				&& !isEmpty(c_address_et_str)
				&& !isEmpty(c_city_et_str) 
				&& !isEmpty(c_area_et_str)
				&& !isEmpty(c_zip_et_str)
				&& !isEmpty(c_tax_et_str)
				&& !isEmpty(c_phone_et_str) 
				&& !isEmpty(p_phone_et_str)
				&& !isEmpty(p_name_et_str)
				&& !isEmpty(p_address_et_str)) {
			Utils.log("commitAction");
			// The dialog is shown before the request so that both onSuccess and onError have one
			// to dismiss.
			handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
			String url=Urls.getAddressUrl(addressModel.getId());
			// This first RequestParams only gathers the flat fields and the two nested address
			// objects; its JSON text is reused as the body of params2.
			RequestParams params=new RequestParams(url);
			params.addBodyParameter("TFN", c_tax_et_str);
			params.addBodyParameter("company", c_name_et_str);
			params.addBodyParameter("contactIDNo", c_phone_et_str);
			// The company address goes out as a nested object with street, zip, city and province,
			// while the contact address in obj2 carries only street.
			JSONObject obj=new JSONObject();
			try {
				obj.put("street", c_address_et_str);
				obj.put("zip", c_zip_et_str);
				obj.put("city", c_city_et_str);
				obj.put("province", c_area_et_str);
			} catch (Exception e) {
			}
			params. addParameter("companyAddress", obj);
			JSONObject obj2=new JSONObject();
			try {
				obj2.put("street", p_address_et_str);
			} catch (Exception e) {
			}
			params. addParameter("contactAddress", obj2);
			params. addBodyParameter("contact", p_name_et_str);
			params. addBodyParameter("contactPhone", p_phone_et_str);
			// The ternary yields "1" when the box is checked and "0" otherwise.
			params.addBodyParameter("isDefault", cb.isChecked()?"1":"0"+"");
			Utils.log("toJSONString->"+params. toJSONString());
			Utils.log("toString->"+params. toString());
			
			// The request that is actually sent: the JSON text built from params becomes its raw
			// body, and setAsJsonContent marks it as JSON rather than form fields.
			RequestParams  params2=new RequestParams(url);
			params2.setBodyContent(params.toJSONString());
			params2.setAsJsonContent(true);

			HttpUtils.doPost(params2, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				// On a network failure the dialog is hidden and code 88 shows the network error
				// toast, while the screen stays open so the user can retry.
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
					Utils.log("绑定头像 error->" + ex.getMessage());
					handler.sendEmptyMessage(88);
				}

				@Override
				public void onFinished() {

				}

				// Success needs a parseable JSON reply whose code is 0; optInt yields 0 when the
				// key is absent, so a reply without code also counts as success. Any other code,
				// or text that cannot be parsed, leads to code 88.
				@Override
				public void onSuccess(String result) {
					handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);//dialog 消失
					Utils.log("保存信息 result->" + result);
					try {
						JSONObject resultJson = new JSONObject(result);
						int code = resultJson.optInt("code");
						if (code == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(88);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(88);
					}
				}

			});
		}else{
			Toast.makeText(context, x.app().getString(R.string.info_error),
					Toast.LENGTH_SHORT).show();
		}
		
	}	

	/**
	 * True only for null or the exact empty string, so a field holding just spaces counts as
	 * filled.
	 */
	private boolean isEmpty(String content) {
		if (content == null || content.equals("")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper. That is why
	 * the HTTP callbacks route toasts, dialog changes and finish() through it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KYConfig.DIALOG_SHOW:
				progressDialog = ProgressDialog.show(context,
						null,
						x.app().getString(R.string.loading_str),
						false, true);
				break;
			case KYConfig.DIALOG_DISMISS:// 隐藏dialog
				// Guarded because progressDialog is still null if no DIALOG_SHOW has been handled.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Code 0 means the server accepted the save: the screen confirms it and closes,
			// returning to the previous screen.
			case 0:
				//成功
				Toast.makeText(context, x.app().getString(R.string.success_str),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 88:
				Toast.makeText(context, x.app().getString(R.string.net_error1),
				Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
