/*
 * Shows the package variants of one goods item in a list. It takes a MaterialData from the intent,
 * fetches the parent goods detail over HTTP, and splits each material into one list entry per
 * package, copying quantities from the shared cart model. All screen updates go through the
 * Handler: showing and removing the progress dialog, filling the header, adapter and SKU popup on
 * DETAIL_NOTIFY, and finishing on 99991. Both the back key and the back button call backResult,
 * which hands the cart add to the popup once per activity instance.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.ProductDetailAdapter;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.MaterialGoodData;
import com.garnero.dida.model.ResponseInfo;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.ui.popwin.SKUChoosePopWin;
import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.ExitUtil;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品规格列表
 *
 */
public class ProductDetailActivity extends BaseFragmentActivity implements
        XListView.IXListViewListener
{

    /**
     * The activity itself, used as the Context for inflating the header, building intents, showing
     * dialogs and making toasts.
     */
    private Context context = this;

    /**
     * Read from the intent extras in onCreate. Its good id keys the detail request, so when it or
     * its good is null no request is sent and the list stays empty.
     */
    private MaterialData materialData;  //商品对象
    /**
     * Null until the first response with code 0. After that it holds the split copy built by
     * converDatas, which the handler, the popup and the to_detail click all read.
     */
    private MaterialGoodData goodData; //父商品对象
    private View headerView;
    private ImageView right_btn;
    private ImageView des_img; //商品简介图片
    TextView goodNameTxt; //商品名字
    TextView des_tv; //商品简介

    public static final int REQUESTCODE = 145;

    /**
     * Message codes handled by the handler below; the other codes (88, 92, 78, 99991, 99992) are
     * written as literals.
     */
    public static final int REMOVEPRODIALOG = 11110;//移除等待框
    public static final int SHOWPRODIALOG = 11111;//弹出等待框
    public static final int DETAIL_NOTIFY = 9010;

    public CheckNetwork network = null;
    private ProductDetailAdapter adapter;
    private XListView listView;
    public ProgressDialog progressDialog = null;

    public int limit = 20;
    public int offset = 0;

    /**
     * Anchored to right_btn and created in initViews; DETAIL_NOTIFY gives it the loaded goods
     * data.
     */
    private SKUChoosePopWin popWin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Inflated with no parent and attached to the list in initViews, which reads its child
        // views, so this inflation must come first.
        headerView =
                LayoutInflater.from(context).inflate(
                        R.layout.activity_product_detail_header, null);
        des_img = (ImageView) headerView.findViewById(R.id.des_img);
        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backResult();
                    }
                });
        headerView.findViewById(R.id.to_detail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent =
                                new Intent(context,
                                        ProductPreDetailActivity.class);
                        try
                        {
                            // Passes the first material when there is one. The exception from a
                            // null goodData or an empty material list is swallowed, so the detail
                            // screen still opens.
                            intent.putExtra("materialData",
                                    goodData.getMaterials()
                                            .get(0));
                        } catch(Exception e)
                        {
                        }
                        intent.putExtra("goodData", goodData);
                        startActivity(intent);
                    }
                });
        try {
            // Missing extras throw here and are swallowed, leaving materialData null;
            // getMaterialDetail then returns early.
            materialData =
                    (MaterialData) this.getIntent().getExtras()
                            .get("materialData");
        } catch(Exception e) {
        }
        network = new CheckNetwork(this);
        ExitUtil.getInstance().addActivity(this);
        // initViews must run before the request, because the handler's responses use the adapter,
        // the popup and the list view.
        initViews();
        getMaterialDetail(false);
    }

    /**
     * ================================================================
     * 方法名: resetDatas , type: void ,access modifier: private 功能: 数据更新显示
     * 输入: MaterialGoodData data 输出: void ; 说明:
     * ================================================================
     */
    private void resetDatas(MaterialGoodData data) {
        // Null data leaves the header unchanged. Text and image are set in separate try blocks, so
        // a failure in one does not skip the other.
        if (data == null)
            return;
        try {
            goodNameTxt.setText(data.getTitle());//显示商品名字
            des_tv.setText(data.getBrief());//显示商品简介
        } catch(Exception e) {
        }
        try {
            // 商品简介图片加载
            if (data.getAvatar() != null && data.getAvatar().getUrl() != null)
                ImageLoader.getInstance().displayImage(
                        data.getAvatar().getUrl(), des_img,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                            }
                        });
            else
                des_img.setImageResource(R.mipmap.default02);
        } catch(Exception e) {
            // Any failure while starting the image load falls back to the same default picture
            // used when there is no avatar URL.
            des_img.setImageResource(R.mipmap.default02);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        goodNameTxt = (TextView) headerView.findViewById(R.id.goodsTitleTxt);
        des_tv = (TextView) headerView.findViewById(R.id.des_tv); //商品简介

        right_btn = (ImageView) findViewById(R.id.right_btn);
        popWin = new SKUChoosePopWin(right_btn, this);

        listView = (XListView) findViewById(R.id.pd_list);

        // Pulling is disabled in both directions, so onRefresh and onLoadMore are only reached if
        // something enables them.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        // The adapter starts with no items and shares this activity's handler; DETAIL_NOTIFY fills
        // it later.
        adapter = new ProductDetailAdapter(context, null, handler);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);

        //点击购物车按钮
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!popWin.isShowing()) {
                    popWin.showAsDrop();
                } else {
                    popWin.dismiss();
                }
            }
        });
    }

    /**
     * 获取商品详情
     */
    private void getMaterialDetail(boolean isFinish) {
        // isFinish true makes every outcome except cancellation post 99991, which closes the
        // screen; the callers shown here pass false.
        if (materialData == null || materialData.getGood() == null)
            return;
        // The dialog is shown and removed through handler messages; onSuccess and onError each
        // post REMOVEPRODIALOG first.
        handler.sendEmptyMessage(SHOWPRODIALOG);
        String str = Urls.getProductDetailByGoodUrl(materialData.getGood()
                .getId()); //获取详情的url
        Utils.log("获取商品详情url->" + str);
        RequestParams params = new RequestParams(str);
        HttpUtils.doGet(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                try {
                    Utils.log("result->" + result);
                    ResponseInfo<MaterialGoodData> res =
                            JsonTools.gson
                                    .fromJson(
                                            result,
                                            new TypeToken<ResponseInfo<MaterialGoodData>>() {
                                            }.getType());
                    // Only code 0 counts as success; any other code skips the update and only
                    // honours isFinish.
                    if (res.getCode() == 0) //加载成功
                    {
                        goodData = res.getData(); //父商品
                        // converDatas runs before DETAIL_NOTIFY is posted, so the handler reads
                        // the already-split goods.
                        converDatas();

                        if (isFinish)
                            handler.sendEmptyMessage(99991);
                        // 校验返回内容是否为合法 JSON
                        new JSONObject(result);
                        // Reached only when result parses as a JSON object; otherwise the catch
                        // runs and no DETAIL_NOTIFY is sent, even though goodData was already
                        // replaced.
                        Message msg = new Message();
                        msg.what = DETAIL_NOTIFY;
                        handler.sendMessage(msg);
                    } else { //加载失败
                        if (isFinish)
                            handler.sendEmptyMessage(99991);
                    }
                } catch(Exception e) {
                    if (isFinish)
                        handler.sendEmptyMessage(99991);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                if (isFinish)
                    handler.sendEmptyMessage(99991);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });

    }


    /**
     * Created with the no-argument constructor during activity construction, so it uses that
     * thread's looper and runs all messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SHOWPRODIALOG:
                    // Cancelable and indeterminate. Each SHOWPRODIALOG replaces the stored
                    // reference, so only the latest dialog can be dismissed here.
                    progressDialog =
                            ProgressDialog.show(context, null, x.app()
                                    .getString(R.string.loading_str), false,
                                    true);
                    break;
                case REMOVEPRODIALOG:
                    try {
                        // Wrapped in try because progressDialog is null if REMOVEPRODIALOG arrives
                        // before any SHOWPRODIALOG.
                        progressDialog.dismiss();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 88:// 错误或无数据
                    onLoad();
                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                case DETAIL_NOTIFY: //详情更新
                    // The header, adapter and popup are all filled from the same converted
                    // goodData, then the list's loading indicators are stopped.
                    resetDatas(goodData); //显示数据

                    adapter.notifyDataChanged(goodData.getMaterials());//更新商品适配器
                    popWin.resetData(goodData);
                    onLoad();
                    break;
                // Resets the popup with no argument, unlike DETAIL_NOTIFY, which passes goodData.
                case 92: { //提示框重置数据
                    popWin.resetData();
                }
                break;
                case 78:
                    Toast.makeText(x.app(), "收藏失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 99991: //结束页面
                    finish();
                    break;
                // Reloads the cart through MainActivity and passes this handler, whereas onResume
                // passes null.
                case 99992: //加载购物车数据
                    MainActivity.loadCartNetData(handler);
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and never reaches default handling, so the screen closes only
        // if a 99991 message is posted later.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing shown resets this flag, so every back press after the first does nothing.
     */
    private boolean isBacking = false;

    public void backResult() {
        if (!isBacking) {
            isBacking = true;
            // Hands the cart add to the popup, passing false and the handler.
            popWin.addToShoppingCart(false, handler);
        }
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date dt = new Date();
        // The refresh time is given in seconds; for example, 5,250 ms divided by 1000 gives 5 with
        // integer division.
        listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",
                dt.getTime() / 1000));
    }

    @Override
    public void onRefresh() {
        // Refetches the detail without closing the screen when the request ends.
        getMaterialDetail(false);
    }

    @Override
    public void onLoadMore() {
        // There is no paging, so load-more only stops the indicators and stamps the time.
        onLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shared cart model, which converDatas later reads to set package
        // quantities.
        MainActivity.loadCartNetData(null);
    }

    //按规格拆分商品，并同步购物车中的数量
    private void converDatas() {
        // With no materials, goodData keeps the server's shape and is not split.
        if (goodData == null || goodData.getMaterials() == null || goodData.getMaterials().size() < 1)
            return;
        // The copy gets a new material list with one entry per package. For example, two materials
        // with 3 and 1 packages give 4 entries, each holding a single package.
        MaterialGoodData tempGoodData = goodData.clone();
        ArrayList<MaterialData> materialDatas = new ArrayList<>();
        tempGoodData.setMaterials(materialDatas);
        for (int j = 0; j < goodData.getMaterials().size(); j++) {
            final MaterialData materialData = goodData.getMaterials().get(j);
            for (int z = 0; z < materialData.getPackages().size(); z++) {
                MaterialData.PackagesBean data = materialData.getPackages().get(z);
                MaterialData tempMaterialData = materialData.clone();
                List<MaterialData.PackagesBean> packagesBeanList = new ArrayList<>();
                MaterialData.PackagesBean pb = data.clone();
                // Each cart item is matched by the id of its first package. If several items
                // match, the last one sets the quantity; items that throw are skipped. Without a
                // match, the package keeps the quantity from the response.
                if (ShoppingCartHelper.shoppingCartModel != null && ShoppingCartHelper.shoppingCartModel.getItems() != null) {
                    for (int i = 0; i < ShoppingCartHelper.shoppingCartModel.getItems().size(); i++) {
                        try {
                            ShoppingCartModel.ItemsBean itemsBean = ShoppingCartHelper.shoppingCartModel.getItems().get(i);
                            MaterialData data1 = itemsBean.getMaterial();
                            MaterialData.PackagesBean model1 = data1.getPackages().get(0);
                            if (model1.getId().equals(data.getId())) {
                                pb.setQty(itemsBean.getQty());
                            }
                        } catch(Exception e) {
                        }
                    }
                }
                packagesBeanList.add(pb);
                tempMaterialData.setPackages(packagesBeanList);
                materialDatas.add(tempMaterialData);
            }
        }
        // The split copy replaces the server's goods, so later readers such as the to_detail click
        // see per-package materials.
        goodData = null;
        goodData = tempGoodData;
    }
}
