/*
 * Shows a full-screen popup that totals a product's chosen materials together with the rest of the
 * shopping cart, and lets the user go to checkout. Call resetData(MaterialGoodData) first to store
 * the selection in goodData. showAsDrop then runs resetData(), which adds each material's
 * first-package quantity and price to the cart items not in the selection, fills the five summary
 * fields, and enables the button only at or above a configured minimum. The button either opens
 * the main screen's cart tab directly when nothing is selected, or posts the selection through
 * addToShoppingCart and jumps once the server accepts it.
 */
package com.garnero.dida.ui.popwin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.MainActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.MaterialGoodData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SKUChoosePopWin {

    private View contentView;
    @SuppressWarnings("unused")
	private LayoutInflater mInflater;
    @SuppressWarnings("unused")
	private boolean isBuyNow;
    private PopupWindow popupWindow;
    private View parentView;
    private LinearLayout sku_layout;
    private Activity contextAct;
    private boolean isShow = false;
    private int chooseCount = 1;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private Button ok_btn;

    /**
     * Built on the constructing thread's looper, so network callbacks can post here to dismiss (0)
     * or show the network-error toast (88) on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;
                case 88:
                    Toast.makeText(contextAct, x.app().getString(R.string.net_error1),
                            Toast.LENGTH_SHORT
                    ).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public boolean isBuyNow() {
        return isBuyNow;
    }

    public void setIsBuyNow(boolean isBuyNow) {
        this.isBuyNow = isBuyNow;
    }

    /**
     * Only builds views and listeners; no totals are shown until a selection is stored and
     * resetData() runs.
     */
    public SKUChoosePopWin(View view, Activity context) {

        parentView = view;
        contextAct = context;

        mInflater = LayoutInflater.from(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.sku_choose_popwin, null);

        sku_layout = (LinearLayout) contentView.findViewById(R.id.sku_layout);
        // Tapping the background layout or the root view closes the popup, which stands in for
        // outside touches since setOutsideTouchable is false.
        sku_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        popupWindow.setOutsideTouchable(false);
        /**
         * 去结算
         */
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loop below reads getPackages().get(0) for every material, so each material
                // must have at least one package or this throws.
                if(goodData != null && goodData.getMaterials() != null && goodData.getMaterials().size() != 0
                        && goodData.getMaterials().get(0) != null){

                    MaterialData materialData;
                    int count = 0;
                    for(int i=0;i<goodData.getMaterials().size();i++) {
                        materialData = goodData.getMaterials().get(i);
                        MaterialData.PackagesBean model = materialData.getPackages().get(0);

                        count += model.getQty();
                    }


                    // With zero units selected, nothing is posted; the popup closes and
                    // MainActivity is brought forward with CLEAR_TOP on tab 2.
                    if(count == 0) {

                        handler.sendEmptyMessage(0);

                        Intent intent = new Intent(contextAct, MainActivity.class);
                        intent.putExtra("tab", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        contextAct.startActivity(intent);

                    } else {
                        // Passes isJump true so the success path also dismisses and navigates, and
                        // no caller handler is notified.
                        addToShoppingCart(true,null);
                    }
                }
            }
        });
        tv1 = (TextView) contentView.findViewById(R.id.tv1);
        tv2 = (TextView) contentView.findViewById(R.id.tv2);
        tv3 = (TextView) contentView.findViewById(R.id.tv3);
        tv4 = (TextView) contentView.findViewById(R.id.tv4);
        tv5 = (TextView) contentView.findViewById(R.id.tv5);
        ok_btn = (Button) contentView.findViewById(R.id.ok_btn);
    }

    /**
     * Unlike showAsDrop, this does not call resetData(), so it shows whatever the fields last
     * held.
     */
    public void showAtRight() {

        popupWindow.showAtLocation(parentView,Gravity.RIGHT,0,0);
        isShow = true;
    }

    public void showAsDrop() {

        resetData();

        popupWindow.showAsDropDown(parentView);
        isShow = true;
    }

    /**
     * Does nothing when no usable selection is stored, leaving the fields and button unchanged.
     */
    public void resetData() {

        if(goodData == null || goodData.getMaterials() == null || goodData.getMaterials().size() == 0
                || goodData.getMaterials().get(0) == null){

        } else{

            // count is the number of lines with a positive quantity; count2 is the total units
            // across them.
            int count=0;
            int count2=0;
            BigDecimal price = new BigDecimal(0);
            for(int i=0;i<goodData.getMaterials().size();i++) {
                MaterialData.PackagesBean model = goodData.getMaterials().get(i).getPackages().get(0);

                if(model.getQty() > 0) {
                    count++;
                }
                count2+=model.getQty();

                BigDecimal fbd = new BigDecimal(model.getUnitPrice()).multiply(new BigDecimal(model.getQty()));
                price = price.add(fbd);
            }


            /**
             *　计算购物车里面总价格
             */
            BigDecimal cartPrice = new BigDecimal(0);
            // Cart items whose material id matches one in the current selection are skipped, so
            // the selection's quantity replaces the cart's and that material is not counted twice.
            if(ShoppingCartHelper.shoppingCartModel != null && ShoppingCartHelper.shoppingCartModel.getItems() != null) {
                for(int i=0; i < ShoppingCartHelper.shoppingCartModel.getItems().size(); i++) {
                    ShoppingCartModel.ItemsBean model = ShoppingCartHelper.shoppingCartModel.getItems().get(i);
                    try {

                        boolean isNeedContinue = false;
                        for(int j=0;j<goodData.getMaterials().size();j++) {
                            MaterialData dataObj = goodData.getMaterials().get(j);

                            if(dataObj.getId().equals(model.getMaterial().getId())) {

                                isNeedContinue = true;
                                break;
                            }
                        }

                        if(!isNeedContinue) {


                            if(model.getQty() > 0) {

                                count++;
                            }
                            count2 += model.getQty();

                            BigDecimal fbd = new BigDecimal(model.getMaterial().getPackages().get(0).getUnitPrice()).multiply(new BigDecimal(model.getQty()));
                            cartPrice = cartPrice.add(fbd);



                            price = price.add(fbd);
                        }

                    } catch (Exception ex) {}
                }
            }


            tv1.setText(count + x.app().getString(R.string.unit_str1));
            tv2.setText(count2 + x.app().getString(R.string.unit_str2));
            // tv3 and tv5 both show the same gross total, rounded half-up to two decimals.
            tv3.setText("\u20AC " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());


            int ky_cfg_tax = SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_tax");
            int ky_cfg_min = SharedPreUtils.getIntSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_cfg_min");

            BigDecimal tag = new BigDecimal(ky_cfg_tax);
            // Any int divided by 100 has a finite decimal, so this exact divide cannot throw.
            BigDecimal temptag = tag.divide(new BigDecimal(100));
            BigDecimal temptag2 = new BigDecimal(1).add(temptag);
            // Extracts the tax already included in a gross price: tax × price / (1 + tax). For
            // ky_cfg_tax 21 and price 121, this gives 0.21 × 121 / 1.21 = 21.00. The result keeps
            // the scale of the dividend before the two-decimal rounding below.
            BigDecimal tagPrice = (temptag.multiply(price)).divide(temptag2, BigDecimal.ROUND_HALF_UP);
            tv4.setText("\u20AC " + tagPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            tv5.setText("\u20AC " + price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            // The minimum is stored in cents, so 5000 becomes 50.00.
            BigDecimal min = (new BigDecimal(ky_cfg_min)).divide(new BigDecimal(100));

            // This is price ≥ min. With min 50.00 and price 42.50, the else branch disables the
            // button and shows a shortfall of 7.50.
            if(price.compareTo(min)==1 || price.compareTo(min)==0) {

                ok_btn.setEnabled(true);
                ok_btn.setText(x.app().getString(R.string.shop_pay_rightnow2));

            }else{

                ok_btn.setEnabled(false);
                ok_btn.setText(x.app().getString(R.string.shop_pay_cha)+"\u20AC "+min.subtract(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

            }
        }
    }

    /**
     * Sets the host window's alpha back to fully opaque before closing, whatever dimming was
     * applied while the popup was open.
     */
    public void dismiss() {

        WindowManager.LayoutParams lp = contextAct.getWindow().getAttributes();
        lp.alpha = 1f;
        contextAct.getWindow().setAttributes(lp);

        isShow = false;
        popupWindow.dismiss();
    }

    /**
     * Reads the PopupWindow's own state rather than the isShow field.
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    private MaterialGoodData goodData;
    /**
     * Only stores the selection; the views change only when resetData() or showAsDrop runs next.
     */
    public void resetData(MaterialGoodData data) {
        this.goodData = data;
    }

    /**
     * 加入到购物车
     */
    public void addToShoppingCart(final boolean isJump, final Handler intentHandler) {

        if(goodData == null || goodData.getMaterials() == null || goodData.getMaterials().size() == 0
                || goodData.getMaterials().get(0) == null) {
            if (intentHandler != null) intentHandler.sendEmptyMessage(99992); // nothing to save: the caller still goes on
            return;
        }

        JSONArray array = new JSONArray();

        MaterialData materialData;
        for(int i=0;i<goodData.getMaterials().size();i++) {
            materialData = goodData.getMaterials().get(i);
            MaterialData.PackagesBean model = materialData.getPackages().get(0);

            // Zero quantities are included as well, unlike the checkout check; only negative
            // quantities are left out.
            if(model.getQty() >= 0) {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", materialData.getId());
                    obj.put("packageId", model.getId());
                    obj.put("qty", model.getQty());
                    // Each line is sent with flag "1".
                    obj.put("flag", "1");
                } catch (Exception ex) {}

                array.put(obj);
            }
        }

        String url = Urls.getShoppingCartUrl();

        RequestParams params = new RequestParams(url);

        // The array is wrapped in an object under "materials" and sent as one JSON body part. If
        // every quantity was negative, the request goes out with no body part.
        if(array.length() > 0) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("materials", array);
            } catch (Exception ex) {}
            params.addBodyParameter("materials", obj.toString(), "application/json");
        }

        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Utils.log("增加到购物车 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 carries the new cart item count in "data". It is stored on the user
                    // singleton, saved to preferences, and pushed to MainActivity's badge.
                    if (object.optInt("code") == 0) {
                        LoginUserData user = LoginUserData.getInstance();

                        user.setShoppingCartCount(object.optInt("data"));
                        LoginUserData.resetInstance(user);
                        SharedPreUtils.saveLoginUserData(x.app(), user);
                        MainActivity.resetShoppingCount();

                        if (isJump) {

                            handler.sendEmptyMessage(0);

                            Intent intent = new Intent(contextAct, MainActivity.class);
                            intent.putExtra("tab", 2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            contextAct.startActivity(intent);
                        }
                    } else if (object.optInt("code") == 403) {

                        contextAct.startActivity(new Intent(contextAct, LoginActivity.class));

                    } else if (isJump) {
                        ShoppingCartHelper.showToast(object.getString("msg"));
                    }
                } catch (Exception ex) {
                    if (isJump) handler.sendEmptyMessage(88);
                }

                if(intentHandler != null) intentHandler.sendEmptyMessage(99992);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("增加到购物车 error->" + ex.getMessage());
                // Transport failures are reported the same way as unparseable replies.
                if(isJump) handler.sendEmptyMessage(88);

                if(intentHandler != null) intentHandler.sendEmptyMessage(99992);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Wraps the content in a light-blue font tag; the content is inserted unchanged.
     */
    public String getHtmlBlueStr(String content) {
        return "<font color='#87c7e9'>" + content + "</font>";
    }

    /**
     * Same as getHtmlBlueStr but with a dark grey color.
     */
    public String getHtmlBlackStr(String content) {
        return "<font color='#4e4c4c'>" + content + "</font>";
    }
}
