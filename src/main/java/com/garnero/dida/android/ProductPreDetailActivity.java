/*
 * Shows one material variant of a product. onCreate reads the material and its parent product from
 * the intent extras. initViews binds the views and sizes the image slider. resetDatas then builds
 * the slider pages from the material's pictures and fills eight text fields from the product and
 * the matching variant, so initViews has to run first. getMaterialDetail can reload the material
 * from the server and reports progress through the handler; it shares materialData and bannerArray
 * with the rest of the activity. backResult hands the materialData field back to the caller as the
 * activity result.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.Banner;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.MaterialGoodData;
import com.garnero.dida.model.ResponseInfo;
import com.garnero.dida.ui.MyImgScroll;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.garnero.dida.utils.WebUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProductPreDetailActivity extends BaseFragmentActivity {
    /**
     * Activity reference that the handler uses as the context for its Toast and ProgressDialog.
     */
    private Context context = ProductPreDetailActivity.this;
    MyImgScroll myPager;
    LinearLayout ovalLayout;
    private TextView pre_item_str_tv1, pre_item_str_tv2, pre_item_str_tv3, pre_item_str_tv4, pre_item_str_tv5, pre_item_str_tv6, pre_item_str_tv7, pre_item_str_tv8;
    /**
     * Pages handed to myPager; resetDatas clears and reuses this list rather than allocating a new
     * one each time.
     */
    private ArrayList<ImageView> listViews;
    private MaterialData materialData;
    private MaterialGoodData goodData;
    /**
     * Banners behind the slider; both resetDatas and the network callback replace it with a fresh
     * list from Utils.converBannerNoAction.
     */
    private ArrayList<Banner> bannerArray;
    private ArrayList<AvatarData> avatarArray;
    private RelativeLayout sliderRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pre_detail);
        // The back button finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED with no data; only backResult returns the material.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the activity was started without extras, getExtras() returns null and the exception
        // is swallowed, leaving the fields null; resetDatas then does nothing because it checks
        // its argument for null.
        try {
            materialData = (MaterialData) getIntent().getExtras().get("materialData");
            goodData = (MaterialGoodData) getIntent().getExtras().get("goodData");
        } catch (Exception e) {

        }
        // Order matters: resetDatas writes into the text views and myPager that initViews looks
        // up.
        initViews();
        resetDatas(materialData);
    }

    /**
     * Builds the slider and the text fields from data. The current variant is found by id in
     * goodData's material list and supplies the spec values and the code; the product-level fields
     * come straight from goodData.
     */
    private void resetDatas(MaterialData data) {
        if (data != null) {
            MaterialData curMaterialData = null;
            for (MaterialData d : goodData.getMaterials()) {
                // Matching uses the materialData field rather than the parameter; onCreate passes
                // that field, so the two are the same object there.
                if (d.getId().equals(materialData.getId())) {
                    curMaterialData = d;
                    break;
                }
            }
            if (listViews != null) {
                listViews.clear();
            } else {
                listViews = new ArrayList<ImageView>();
            }
            ArrayList<AvatarData> imgs = data.getPictures();
            if (bannerArray == null) {
                bannerArray = new ArrayList<Banner>();
            } else {
                bannerArray.clear();
            }
            // The cleared list is dropped here for the converted one. A null or empty result
            // becomes a single empty Banner so the slider always has a page, e.g. a material with
            // no pictures yields one blank ImageView.
            bannerArray = Utils.converBannerNoAction(imgs);
            if (bannerArray == null) {
                bannerArray = new ArrayList<Banner>();
                bannerArray.add(new Banner());
            } else {
                if (bannerArray.size() == 0) {
                    bannerArray.add(new Banner());
                }

            }
            for (int i = 0; i < bannerArray.size(); i++) {
                final int position = i;
                ImageView imageView = new ImageView(this);
                final Banner banner = bannerArray.get(position);
                // Only banners with a non-empty url get a click listener, which passes the tapped
                // banner and the whole list to WebUtils.webUrlJump; the others are explicitly left
                // without one.
                if (banner.getUrl() != null && !banner.getUrl().equals("")) {
                    Utils.log(banner.getUrl());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebUtils.webUrlJump(ProductPreDetailActivity.this, banner, bannerArray);
                        }
                    });
                } else {
                    imageView.setOnClickListener(null);
                }
                listViews.add(imageView);
                // The scroller is stopped and restarted on every pass with the list built so far,
                // so with three banners start runs three times and only the last call sees all
                // three views.
                myPager.stopTimer();
                myPager.start(this, listViews, bannerArray, 4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.mipmap.point_checked, R.mipmap.point_nor);
            }
            // Spec text joins each property value with a trailing space, e.g. values Red and L
            // give "Red L ".
            String guigeStr = "";
            for (MaterialData.PropertiesBean properties : curMaterialData.getProperties()) {
                guigeStr += properties.getVal() + " ";
            }
            pre_item_str_tv1.setText(goodData.getBrand());
            pre_item_str_tv2.setText(goodData.getTitle());
            pre_item_str_tv3.setText(guigeStr);
            pre_item_str_tv4.setText(goodData.getStateOfOrigin());
            String countPkg = "";
            // The package summary covers every variant of the product, not only the current one.
            // Each adds its first package's unitPack followed by pkg, e.g. 12 and box plus 6 and
            // bag give "12box 6bag ". Because get(0) is used, each variant must have at least one
            // package.
            for (MaterialData data1 : goodData.getMaterials()) {
                MaterialData.PackagesBean pkgdata = data1.getPackages().get(0);
                countPkg += pkgdata.getUnitPack() + pkgdata.getPkg() + " ";
            }
            pre_item_str_tv5.setText(countPkg);
            pre_item_str_tv6.setText(goodData.getKind());
            pre_item_str_tv7.setText(curMaterialData.getCode());
            pre_item_str_tv8.setText(goodData.getBarcode());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        pre_item_str_tv1 = (TextView) findViewById(R.id.pre_item_str_tv1);
        pre_item_str_tv2 = (TextView) findViewById(R.id.pre_item_str_tv2);
        pre_item_str_tv3 = (TextView) findViewById(R.id.pre_item_str_tv3);
        pre_item_str_tv4 = (TextView) findViewById(R.id.pre_item_str_tv4);
        pre_item_str_tv5 = (TextView) findViewById(R.id.pre_item_str_tv5);
        pre_item_str_tv6 = (TextView) findViewById(R.id.pre_item_str_tv6);
        pre_item_str_tv7 = (TextView) findViewById(R.id.pre_item_str_tv7);
        pre_item_str_tv8 = (TextView) findViewById(R.id.pre_item_str_tv8);
        myPager = (MyImgScroll) findViewById(R.id.myvp);
        ovalLayout = (LinearLayout) findViewById(R.id.vb);
        bannerArray = new ArrayList<Banner>();
        avatarArray = new ArrayList<AvatarData>();
        sliderRel = (RelativeLayout) findViewById(R.id.sliderRel);
        // The cast requires sliderRel's parent to be a LinearLayout. The slider spans the display
        // width at a 640:270 ratio using integer division, e.g. disW 1080 gives a height of
        // 1080*270/640 = 455.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) sliderRel.getLayoutParams();
        para.width = KYConfig.disW;
        para.height = KYConfig.disW * 270 / 640;
        sliderRel.setLayoutParams(para);
    }

    /**
     * Reloads the material from the product-detail endpoint. The loading dialog is shown first and
     * removed on error and on success. On code 0 the material field is replaced, the banners are
     * rebuilt from its pictures and the material is posted to the handler as msg.obj. Nothing
     * happens when materialData is null.
     */
    private void getMaterialDetail() {
        if (materialData != null) {
            handler.sendEmptyMessage(SHOWPRODIALOG);
            String url = Urls.getProductDetailUrl(materialData.getId());
            Utils.log("获取商品详情url->" + url);
            RequestParams params = new RequestParams(url);
            HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(REMOVEPRODIALOG);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    handler.sendEmptyMessage(REMOVEPRODIALOG);
                    try {
                        Utils.log("result->" + result);
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // ResponseInfo<MaterialData> instead of a raw map.
                        ResponseInfo<MaterialData> res = JsonTools.gson.fromJson(result,
                                new TypeToken<ResponseInfo<MaterialData>>() {
                                }.getType());
                        if (res.getCode() == 0) {
                            materialData = res.getData();
                            // The reply is parsed again as plain JSON only to log data.relations.
                            // If either key is absent the chained call throws and the catch only
                            // prints it, so materialData has been replaced but no message is sent.
                            JSONObject b = new JSONObject(result);
                            Utils.log("result2->" + b.optJSONObject("data").optJSONArray("relations").toString());
                            Message msg = new Message();
                            ArrayList<AvatarData> imgs = materialData.getPictures();
                            if (bannerArray == null) {
                                bannerArray = new ArrayList<Banner>();
                            } else {
                                bannerArray.clear();
                            }
                            bannerArray = Utils.converBannerNoAction(imgs);
                            msg.obj = materialData;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 88: network error toast, 11111: show loading dialog, 11110: dismiss loading dialog
    Handler handler = new Handler() {
        // Created with the no-argument constructor during activity construction, so it runs on the
        // main thread; network callbacks send it codes instead of touching views themselves.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 88:
                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                case SHOWPRODIALOG:
                    // No title, not indeterminate, cancelable, so the user can dismiss the dialog
                    // with back.
                    progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str), false, true);
                    break;
                case REMOVEPRODIALOG:
                    // progressDialog is only assigned by the show case; a dismiss with no earlier
                    // show hits null, and that exception is caught and printed.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Any first key press returns the current material to the caller and closes the screen.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            backResult();
            return true;
        }
        // Key-up events and held-key repeats are passed on unchanged.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the current materialData field, which getMaterialDetail may have replaced, under the
     * same extra key it arrived with.
     */
    public void backResult() {
        Intent mIntent = new Intent();
        mIntent.putExtra("materialData", materialData);
        this.setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from stopping the slider timer is swallowed so teardown still finishes.
        try {
            myPager.stopTimer();
        } catch (Exception e) {
        }

    }
}
