/*
 * Shows the signed-in user's nickname, birthday, level and gender from the LoginUserData singleton
 * and saves edits to the profile URL. Tapping the 编辑/保存 label flips isEdit: on, it unlocks the
 * nickname field and the birthday and gender rows; off, commitAction validates and POSTs. Gender
 * travels in sex as a Chinese label and birthday as the text in shengri_tv, and a successful save
 * updates the singleton and SharedPreferences before handler restores the label.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.KYSexAlertDialog;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.Calendar;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息
 */
public class PerInfoActivity extends BaseActivity {
	
	@ViewInject(R.id.edit_over_ll)
	private LinearLayout edit_over_ll;
	@ViewInject(R.id.edit_over_tv)
	private TextView edit_over_tv;
	@ViewInject(R.id.rl2)
	private LinearLayout rl2;
	@ViewInject(R.id.rl3)
	private LinearLayout rl3;
	
	private Activity context = PerInfoActivity.this;

	@ViewInject(R.id.nickname_tv)
	private EditText nickname_tv;
	@ViewInject(R.id.shengri_tv)
	private TextView shengri_tv;
	@ViewInject(R.id.level_tv)
	private TextView level_tv;
	@ViewInject(R.id.sex_img)
	private ImageView sex_img;
	/**
	 * Taken once in onCreate, it only supplies the picker's construction date, which the init call
	 * then replaces.
	 */
	private Calendar calendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.per_info_layout);
		x.view().inject(this);
		
		calendar = Calendar.getInstance();
		nickname_tv.setText(LoginUserData.getInstance().getNickName());
		try {
			// The stored birthday is formatted with the same pattern commitAction parses; if
			// conversion or formatting throws, the empty catch leaves the layout's text in place.
			shengri_tv.setText(Utils.transferLongToDate("yyyy年MM月dd日", Long.valueOf(LoginUserData.getInstance().getBirthday())));
		} catch (Exception e1) {
		}
		level_tv.setText(LoginUserData.getInstance().getUserLevel());
		// Stored codes map to labels: F to 女, M to 男, and null or anything else, including the ?
		// that commitAction saves for 保密, to 保密.
		String sexStr = LoginUserData.getInstance().getGender();
		if(sexStr == null){
			sex = "保密";
			sex_img.setImageResource(R.mipmap.none_small);
		}
		else if(sexStr.equals("F")){
			sex = "女";
			sex_img.setImageResource(R.mipmap.woman_small);
		}
		else if(sexStr.equals("M")){
			sex = "男";
			sex_img.setImageResource(R.mipmap.man_small);
		}
		else{
			sex = "保密";
			sex_img.setImageResource(R.mipmap.none_small);
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While editing, the label reads 保存, so back only leaves editing, unsaved, instead
				// of closing the screen.
				if(edit_over_tv.getText().toString().equals("保存")){
					edit_over_tv.setText("编辑");
					isEdit = false;
					nickname_tv.setEnabled(false);
					rl2.setEnabled(false);
					rl3.setEnabled(false);
				}
				else{
					finish();
				}
			}
		});
		
		findViewById(R.id.edit_over_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning editing off saves through commitAction; the label only returns to 编辑
				// through handler message 0 after a successful save, so a refused or failed save
				// leaves it reading 保存.
				isEdit = !isEdit;
				resetIsEdit(isEdit);
			}
		});
		

		findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				dialog = new DatePickerDialog(PerInfoActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				// The dialog is built on today's date, then init moves it to
				// curYear/curMonth/curDay, so it first opens at 1990-01-01 and later at the last
				// date picked.
				dialog.getDatePicker().init(curYear, curMonth, curDay, null);        
				dialog.show();
			}
		});
		
		findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final KYSexAlertDialog alertDialog = new KYSexAlertDialog(PerInfoActivity.this, "取消", "确认");
				alertDialog.setCurSex(sex);
				alertDialog.setOKListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This listener only closes the dialog, and sex keeps its previous label.
						alertDialog.dissmiss();
						
					}
				});
				alertDialog.setListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dissmiss();
						// Any label other than 女 or 男 shows the none icon, and commitAction maps
						// only 男, 女 and 保密 to codes.
						sex = alertDialog.getWhichSex();
						Utils.log("sex->" + sex);
						if(sex.equals("女")){
							sex_img.setImageResource(R.mipmap.woman_small);
						}
						else if(sex.equals("男")){
							sex_img.setImageResource(R.mipmap.man_small);
						}
						else{
							sex_img.setImageResource(R.mipmap.none_small);
						}
					}
				});
			}
		});
		
		nickname_tv.setEnabled(false);
		rl2.setEnabled(false);
		rl3.setEnabled(false);
	}
	private DatePickerDialog dialog = null;
	
    /**
     * Month is zero-based, as in Calendar and DatePicker, so 0 is January.
     */
    int curYear=1990;
    int curMonth=0;
    int curDay=1;
    
    private String sex = "";
    
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker datePicker, int year, int month,int dayOfMonth) {
    		// Kept so the next opening of the picker starts from this date.
    		curYear = year;
    		curMonth = month;
    		curDay = dayOfMonth;
    		//显示到生日文本上
    		String m = String.format("%02d", month + 1);
    		String d = String.format("%02d", dayOfMonth);
    		// Worked example: picking 5 March 2000 gives month 2, so m is 03, d is 05 and the text
    		// is 2000年03月05日, the form commitAction parses back.
    		shengri_tv.setText(year + "年" + m + "月" + d + "日");
    	}
    };
	
	private boolean isEdit = false;
	
	private void resetIsEdit(boolean isEdit){
		nickname_tv.setEnabled(isEdit);
		rl2.setEnabled(isEdit);
		rl3.setEnabled(isEdit);
		if(!isEdit){
			commitAction();
		}
		else{
			edit_over_tv.setText("保存");
		}
	}
	
	private void commitAction(){
		final String nickName = nickname_tv.getText().toString();
		if(nickName.equals("")){
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		// The limit counts chars from String.length, so a 16-character Chinese nickname passes and
		// a 17-character one is refused.
		if(nickName.length() > 16){
			Toast.makeText(context, "昵称长度16位", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String s = "";
		if(sex.equals("男")){
			s = "M";
		}
		else if(sex.equals("女")){
			s = "F";
		}
		else if(sex.equals("保密")){
			s = "?";
		}
		// A final copy of s is needed because the anonymous callback below stores it in the
		// singleton on success.
		final String fs = s;
		if(s.equals("")){
			Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String brStr = shengri_tv.getText().toString();
		if(brStr.equals("未设置")){
			Toast.makeText(context, "请选择生日", Toast.LENGTH_SHORT).show();
			return;
		}
		// The parsed value is divided by 1000, matching the unit onCreate hands to
		// transferLongToDate, and this same value is both sent and stored locally.
		final long brithday = Utils.transferStringToLongDate("yyyy年MM月dd日", brStr)/1000;
		
		Utils.log("commitAction");
		// The progress dialog shown here is dismissed first in both onError and onSuccess.
		handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
		String url = Urls.getAccountProfileUrl();
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("gender", s);
		params.addBodyParameter("birthday", brithday + "");
		Utils.log("nickName->" + nickName + "<>gender->" + s + "<>birthday->" + brithday);
		
		HttpUtils.doPost(params, new CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				Utils.log("保存个人信息 error->" + ex.getMessage());
				handler.sendEmptyMessage(88);
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				Utils.log("保存信息 result->" + result);
				try {
					JSONObject jo = new JSONObject(result);
					int code = jo.optInt("code");
					if(code == 0){
						// 设置本地数据
						LoginUserData user = LoginUserData.getInstance();
						user.setNickName(nickName);
						user.setGender(fs);
						user.setBirthday(brithday);
						LoginUserData.resetInstance(user);
						
						SharedPreUtils.saveLoginUserData(context, user);
						handler.sendEmptyMessage(0);
					}
					else{
						handler.sendEmptyMessage(88);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(88);
				}
			}
		});
	}
	
	public ProgressDialog progressDialog =  null;
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://保存成功
				edit_over_tv.setText("编辑");
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 88://网络异常
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case KYConfig.DIALOG_SHOW://显示提示框
				progressDialog = ProgressDialog
					.show(context, null, "保存中，请稍候...", false, true);
				break;
			case KYConfig.DIALOG_DISMISS://移除提示框
		        try{
		        	// progressDialog is null if DIALOG_SHOW never ran, and the catch absorbs that
		        	// failure.
		        	progressDialog.dismiss();
		    	}
		    	catch(Exception e ){
		    		e.printStackTrace();
		    	}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
