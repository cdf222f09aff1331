/*
 * Lets the user rate and comment on a customer order, optionally attaching up to five picked
 * images. Pressing confirm shows a progress dialog, then either posts the comment at once or first
 * uploads the chosen images one at a time. Each upload's returned id is collected in dataIds, and
 * the last upload triggers the comment post with those ids. The Handler is the shared hub for
 * dialog show and dismiss, toasts, opening the image selector and refreshing the grid, and it is
 * also handed to the adapter.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garnero.dida.android.adapter.CommentAdapter;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.KYGridView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

//评论页面
public class CommentActivity extends BaseFragmentActivity {
	public static final int REQUEST_CODE = 1000;

	public ProgressDialog proDialog = null;
	private CustomerOrderData customerOrderData;
	private RatingBar ratingBar;
	private EditText contentEt;
	private ArrayList<String> dataIds;
	private ArrayList<String> datas;

	private KYGridView gridview;
	private CommentAdapter adapter;
	/**
	 * Index into datas of the image being uploaded; it also counts how many uploads have succeeded
	 * so far.
	 */
	private int upPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment_layout);
		super.onCreate(savedInstanceState);

		// If the extra is missing or cannot be cast, an empty CustomerOrderData is used so later
		// getId and getItems calls have an object to work on.
		try {
			customerOrderData = (CustomerOrderData) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
		}
		if (customerOrderData == null) {
			customerOrderData = new CustomerOrderData();
		}
		datas = new ArrayList<String>();
		dataIds = new ArrayList<String>();
		initViews();
		initDatas();
	}

	private void initDatas() {
	}

	private void initViews() {
		contentEt = (EditText) findViewById(R.id.et_accout);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		findViewById(R.id.confirmBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (contentEt.getText().toString().equals("")) {
					Toast.makeText(CommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT)
							.show();
				}else {
					handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
					
					// Clearing the ids and resetting the index makes a retry after a failed upload
					// start again from the first image, with no stale ids left over.
					try {
						dataIds.clear();
						upPosition = 0;
						if(datas.size() == 0)
							submitProposal();
						else
							uploadCommentFile();
					} catch (Exception e) {
					}
				}
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The adapter is built on this list, and onActivityResult refills the same list in place,
		// so the grid and the upload loop always see the current selection.
		datas = new ArrayList<String>();
		adapter = new CommentAdapter(context, datas, handler);
		gridview = (KYGridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
	}

	// 提交评论
	private void submitProposal() {
		String content = contentEt.getText().toString();
		// Emptiness is checked again here because this method is also reached from the end of the
		// upload chain.
		if (content.equals("")) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams(Urls.getCommentUrl());
			params.addBodyParameter("targetId", customerOrderData.getId());
			// The rating is truncated toward zero, so 3.5 stars is sent as 3.
			params.addBodyParameter("scores", "" + (int) ratingBar.getRating());
			params.addBodyParameter("note", content);
			if(customerOrderData.getItems() != null && customerOrderData.getItems().size() > 0){
				// Only the first item's material id is sent, even when the order has several
				// items.
				params.addBodyParameter("audienceId", customerOrderData.getItems().get(0).getMaterialId());
			}
			// The files array is added only when images were uploaded, so a text-only comment
			// carries no files key.
			if (dataIds.size() != 0) {
				JSONArray json = new JSONArray(dataIds);
				params.addParameter("files", json);
			}
			Utils.log("params->" + params.toString());
			// The parameters are sent as a JSON body, which lets files travel as an array rather
			// than a form field.
			params.setAsJsonContent(true);
			HttpUtils.doRequest(HttpMethod.POST, params, new CommonCallback<String>() {
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Utils.log("submitProposal error1->" + ex.getMessage());
					handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
					handler.sendEmptyMessage(88);
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
					try {
						Utils.log("submitProposal result->" + result);
						JSONObject obj = new JSONObject(result);
						// A code of 0 means the comment was accepted; any other code shows the
						// server's msg text and keeps the page open.
						if (obj.optInt("code") == 0) {
							Toast.makeText(CommentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							ShoppingCartHelper.showToast(obj.getString("msg"));
						}
					} catch (Exception E) {
						E.printStackTrace();
						handler.sendEmptyMessage(88);
					}
				}
			});
		}
	}

	private Context getActivity() {
		return this;
	}

	/**
	 * Uploads the image at upPosition and chains itself from the success callback, so images go up
	 * strictly one after another. For example, with 3 images the uploads run for indexes 0, 1 and
	 * 2, dataIds ends with 3 ids, and then submitProposal runs. A failure stops the chain and
	 * dismisses the dialog, and no comment is posted.
	 */
	private void uploadCommentFile() throws FileNotFoundException {
		String url = LoginUserData.getInstance().getFileHost() + "/storage/file";
		RequestParams params = new RequestParams(url);
		params.addParameter("marks", "comment");
		params.addParameter("files", new File(datas.get(upPosition)));
		HttpUtils.doPost(params, new CommonCallback<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
				Utils.log("上传图片 error->" + ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Utils.log("上传图片 result->" + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("code") == 0) {

						// The index advances only after the server reports success, so it equals
						// the number of ids in dataIds.
						upPosition++;
						AvatarData tempAvatar = JsonTools.gson.fromJson(object.getString("data"), AvatarData.class);

						dataIds.add(tempAvatar.getId());

						// 全部图片上传完后提交评论，否则继续上传下一张
						if (upPosition == datas.size()) {
							submitProposal();
						} else {
							uploadCommentFile();
						}
					} else {
						handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
						ShoppingCartHelper.showToast(object.getString("msg"));
					}
				} catch (Exception E) {
					handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
					handler.sendEmptyMessage(88);
				}
			}
		});
	}

	/**
	 * Message codes: 0 gives an upload toast, 40 opens the image selector, 39 refreshes the grid
	 * from datas, 88 gives the network error toast, and the two KYConfig codes show or dismiss the
	 * progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 40:
				ImageConfig imageConfig = new ImageConfig.Builder(new ImageLoader() {
					@Override
					public void displayImage(Context context, String path, ImageView imageView) {
						x.image().bind(imageView, path);
					}
				})
						// 设置状态栏颜色
						.steepToolBarColor(getResources().getColor(R.color.zb_black))
						// 设置标题栏颜色
						.titleBgColor(getResources().getColor(R.color.zb_black))
						// 设置标题栏文字按钮颜色
						.titleSubmitTextColor(getResources().getColor(R.color.white))
						// 设置标题栏文字颜色
						.titleTextColor(getResources().getColor(R.color.white))
						// 多选
						.mutiSelect()
						// 多选图片的最大数量
						.mutiSelectMaxSize(5)
						// 已选择的图片路径
						.pathList(datas)
						// 拍照后存放的图片路径
						.filePath(KYConfig.SDCARD_PIC_DIR_NAME)
						// 显示拍摄
						.showCamera()
						// 请求码
						.requestCode(REQUEST_CODE).build();
				ImageSelector.open(CommentActivity.this, imageConfig); // 开启图片选择器

				break;
			case 39:
				adapter.notifyDataChanged(datas);
				break;
			case 88:
				Toast.makeText(getActivity(), x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
				break;
			case KYConfig.DIALOG_SHOW:
				// The dialog cannot be cancelled, so it stays up until a DIALOG_DISMISS message
				// from one of the request callbacks.
				progressDialog = ProgressDialog.show(getActivity(), null, "评论中，请稍候...", false, true);
                progressDialog.setCancelable(false);
                break;
			case KYConfig.DIALOG_DISMISS:
				// Any exception thrown by dismiss is printed and ignored, so a failed dismiss does
				// not crash the handler.
				try {
					progressDialog.dismiss();
				} catch (Exception E) {
					E.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the picker opened with REQUEST_CODE and confirmed by the user are
		// handled; a cancelled pick leaves the current selection unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				List<String> pathList = data.getStringArrayListExtra("select_result");

				for (String path : pathList) {
					Log.i("ImagePathList", path);
				}
				// The new selection replaces the old one rather than adding to it, because the
				// picker was seeded with the existing paths.
				datas.clear();
				datas.addAll(pathList);
				handler.sendEmptyMessage(39);
			}
		}
	}
}
