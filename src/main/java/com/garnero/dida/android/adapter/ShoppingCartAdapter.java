/*
 * Backs a shopping-cart list. Each row shows one cart item's first package, and its plus, minus
 * and long-press controls send "add", "sub" or "del" messages straight into adapterHandler. That
 * handler edits the item's quantity in the shared ShoppingCartModel by the package's unitPack
 * step. After each change, the rows refresh and notifyActivity recounts the selected items and
 * posts the totals to the caller's handler as message 101. Removing an item first shows a dialog,
 * then sends a DELETE request and drops the item locally only when the server answers with code 0;
 * failures reach the caller's handler as empty message 88.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.MainActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.model.ShoppingCartPriceModel;
import com.garnero.dida.ui.DyAlertDialog;
import com.garnero.dida.ui.LongClickButton;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShoppingCartAdapter extends BaseAdapter {

    private Context context;
    /**
     * Caller's handler; it receives totals as what 101 and failures as empty message 88.
     */
    private Handler handler;
    /**
     * Shared cart data, edited in place: quantities change and items are removed, so the object
     * the caller passed in sees the same changes until notifyDataChanged swaps the reference.
     */
    private ShoppingCartModel shoppingCartModel;
    /**
     * One instance is reused for every totals message, so each message carries the same object,
     * overwritten by the next recount.
     */
    private ShoppingCartPriceModel shoppingCartPriceModel;
    private LayoutInflater listContainer;
    private SoundPool sp;//声明一个SoundPool
    /**
     * Sound IDs returned by SoundPool.load, passed to play by the button listeners.
     */
    private int music_add;
    private int music_sub;
    /**
     * True while a delete dialog is up; delProcuct does nothing while it is set.
     */
    public boolean isShowDialog = false;

    /**
     * 商品数量增加、减少和删除的处理
     */
    Handler adapterHandler = new Handler() {
        // The row listeners and handlerAction call this directly, not through the message queue,
        // so each step runs at once on the caller's thread. msg.what is the row index and msg.obj
        // must be "add", "sub" or "del"; a null obj throws from equals.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count;

            // The item is looked up before branching, so an out-of-range index throws for every
            // action.
            ShoppingCartModel.ItemsBean detailEdit = shoppingCartModel.getItems().get(msg.what);

            //增加数量
            if (msg.obj.equals("add")) {

                // The quantity moves in steps of the first package's unitPack: with qty 6 and
                // unitPack 6, add gives 12.
                count = detailEdit.getQty();

                //购物车编辑页面增加的时候加unitPack
                detailEdit.setQty(count + detailEdit.getMaterial().getPackages().get(0).getUnitPack());

                notifyDataSetChanged();

                notifyActivity();

            } else if (msg.obj.equals("sub")) {

                count = detailEdit.getQty();
                //购物车编辑页面减的时候减unitPack
                int sub = detailEdit.getMaterial().getPackages().get(0).getUnitPack();
                // Only a positive result is kept. Qty 12 minus 6 gives 6, but qty 6 minus 6 would
                // give 0, so the quantity stays at 6 and the delete dialog is offered instead.
                if (count - sub > 0) {
                    detailEdit.setQty(count - sub);
                    notifyDataSetChanged();
                    notifyActivity();
                } else {
                    delProcuct(msg.what, detailEdit.getMaterial().getGood().getTitle());
                }

            } else if (msg.obj.equals("del")) {

                delProcuct(msg.what, detailEdit.getMaterial().getGood().getTitle());

            }
        }
    };

    public ShoppingCartAdapter(Context c, ShoppingCartModel shoppingCartModel, Handler handler) {
        this.context = c;
        this.handler = handler;
        this.shoppingCartModel = shoppingCartModel;
        shoppingCartPriceModel = new ShoppingCartPriceModel();
        listContainer = LayoutInflater.from(context);
        // Up to 10 streams can play at once; both sounds are loaded here once and their IDs kept
        // for play.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_add = sp.load(context, R.raw.add, 1);
        music_sub = sp.load(context, R.raw.sub, 1);
    }

    @Override
    public int getCount() {
        // A null model or a null item list counts as an empty cart.
        if (shoppingCartModel != null && shoppingCartModel.getItems() != null) {
            return shoppingCartModel.getItems().size();
        } else {
            return 0;
        }
    }

    /**
     * Rows read shoppingCartModel by position; getItem and getItemId return no data.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final copy of the position, captured by the listeners below. They are set again on each
        // bind, so a recycled row acts on the item it now shows.
        final int selectID = position;
        ListItemView listItemView;
        // View-holder pattern: views are looked up once per inflated row and cached in its tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.product_detail_item_layout, null);

            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
            //中间加删除线

            listItemView.market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            listItemView.des_img = (ImageView) convertView.findViewById(R.id.des_img);

            listItemView.add_img = (LongClickButton) convertView.findViewById(R.id.add_img);
            listItemView.sub_img = (LongClickButton) convertView.findViewById(R.id.sub_img);
            listItemView.edit_count_tv = (TextView) convertView.findViewById(R.id.edit_count_tv);
            listItemView.edit_count_tv.getPaint().setFakeBoldText(true);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        ShoppingCartModel.ItemsBean detailData = shoppingCartModel.getItems().get(position);

        MaterialData materialData = detailData.getMaterial();

        // Only the first package is used for the title, the price and the quantity step.
        MaterialData.PackagesBean detail = materialData.getPackages().get(0);
        listItemView.title_tv.setText(detail.getUnitPack() + detail.getPkg() + " " + materialData.getGood().getTitle());

        listItemView.edit_count_tv.setText(detailData.getQty() + "");

        // Prices are rounded half up to two places, so 3.5 shows as 3.50.
        listItemView.price_tv.setText("€ " + new BigDecimal(detail.getUnitPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        listItemView.market_price_tv.setText("€ " + new BigDecimal(materialData.getPriceMarket()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        // The struck-through market price is hidden when it equals the unit price by ==; INVISIBLE
        // keeps its layout space.
        if (detail.getUnitPrice() == materialData.getPriceMarket()) {
            listItemView.market_price_tv.setVisibility(View.INVISIBLE);
        } else {
            listItemView.market_price_tv.setVisibility(View.VISIBLE);
        }

        // Any failure while binding the image falls back to the default picture, as does a missing
        // avatar or URL.
        try {
            if (materialData.getAvatar() != null && materialData.getAvatar().getUrl() != null) {
                ShoppingCartHelper.bind(listItemView.des_img, materialData.getAvatar().getUrl());
            } else {
                listItemView.des_img.setImageResource(R.mipmap.default02);
            }
        } catch (Exception e) {
            listItemView.des_img.setImageResource(R.mipmap.default02);
        }

        listItemView.add_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "add";
                adapterHandler.handleMessage(msg);

                // The voice setting is read on each tap and defaults to on, so a change applies at
                // once. play runs the sound once at full volume on both channels.
                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(),
                        KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_add, 1, 1, 0, 0, 1);
                }
            }
        });

        // While the button is held, each repeat applies another add step and sound, as one tap
        // does.
        listItemView.add_img.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "add";
                adapterHandler.handleMessage(msg);

                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(),
                        KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_add, 1, 1, 0, 0, 1);
                }
            }
        }, 50);

        listItemView.sub_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "sub";
                adapterHandler.handleMessage(msg);

                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(),
                        KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_sub, 1, 1, 0, 0, 1);
                }
            }
        });

        // Held repeats step down the same way. At the smallest quantity each repeat asks for
        // deletion, which isShowDialog limits to one dialog.
        listItemView.sub_img.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "sub";
                adapterHandler.handleMessage(msg);

                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(),
                        KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_sub, 1, 1, 0, 0, 1);
                }
            }
        }, 50);

        // A long press on the row asks to delete the item whatever its quantity; returning true
        // consumes the press.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //删除商品
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "del";
                adapterHandler.handleMessage(msg);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Lets outside code run the same add, sub and del steps; msg.what and msg.obj follow the rules
     * of adapterHandler.
     */
    public void handlerAction(Message msg) {
        adapterHandler.handleMessage(msg);
    }


    /**
     * 弹出对话框，执行删除购物车操作
     *
     * @param position 位置索引
     * @param title    商品标题
     */
    private void delProcuct(final int position, String title) {
        // Only one dialog can be open. Holding "sub" at the smallest quantity would otherwise open
        // one on every repeat. Both buttons and the back key clear the flag so the next request
        // can show a dialog.
        if (!isShowDialog)
        {
            isShowDialog = true;
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context.
            final DyAlertDialog alertDialog = new DyAlertDialog((Activity) context, x.app().getString(R.string.dialog_cancel_btn), x.app().getString(R.string.address_del));
            // The listener set here only closes the dialog; the one set through setListener
            // performs the delete.
            alertDialog.setOKListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dissmiss();
                    isShowDialog = false;
                }
            });
            alertDialog.setListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dissmiss();
                    isShowDialog = false;
                    delAction(position);
                }
            });
            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isShowDialog = false;
                }
            });
            // The message quotes the item's title after the prompt text.
            alertDialog.setMsg(x.app().getString(R.string.dialog_title_str), x.app().getString(R.string.dialog_content_str) + "\"" + title + "\"？");
        }
    }

    /**
     * 执行删除操作
     *
     * @param position 位置索引
     */
    private void delAction(final int position) {
        //删除请求
        final ShoppingCartModel.ItemsBean item = shoppingCartModel.getItems().get(position);
        // The DELETE URL is built from the material id and its first package id.
        String gid = item.getMaterial().getId();
        String pid = item.getMaterial().getPackages().get(0).getId();
        String url = Urls.getShoppingCartUrl(gid, pid);
        RequestParams params = new RequestParams(url);
        HttpUtils.doRequest(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.log("删除购物车 result->" + result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    // Code 0 means success; any other code shows the server's msg as a toast and
                    // leaves the cart unchanged.
                    if (object.optInt("code") == 0) {
                        try {
                            // The local item is removed only after the server confirms the delete,
                            // by identity, as the list may have changed meanwhile.
                            shoppingCartModel.getItems().remove(item);
                            // After the local removal, rows and totals refresh, then the whole
                            // cart is reloaded from the network.
                            notifyDataSetChanged();
                            notifyActivity();

                            //购物车删除商品后重新加载购物车数据
                            MainActivity.loadCartNetData(null);
                        } catch (Exception e) {
                            // Failures while updating locally reach the caller only as empty
                            // message 88.
                            handler.sendEmptyMessage(88);

                        }
                    } else {
                        ShoppingCartHelper.showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    // An unparsable response, or one with no msg field, also ends here.
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("删除购物车 error->" + ex.getMessage());

                // Network errors are reported the same way and leave the cart unchanged.
                handler.sendEmptyMessage(88);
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
     * 更新ShoppingCartModel,同时刷新通知界面
     *
     * @param shoppingCartModel 新的数据
     */
    public void notifyDataChanged(ShoppingCartModel shoppingCartModel) {
        // Replaces the model reference, so later edits and deletions go to the new object.
        this.shoppingCartModel = shoppingCartModel;
        notifyDataSetChanged();
        notifyActivity();
    }

    /**
     * 通知刷新
     */
    public void notifyActivity() {
        Message msg = new Message();
        BigDecimal fbd;
        int count = 0;
        BigDecimal price = new BigDecimal(0);

        // Only selected items count: their quantities are summed, and each unit price string, with
        // any ¥ sign removed, is multiplied by its quantity. Selected items at ¥2.50 × 3 and 1.20
        // × 2 give quantity 5 and price 9.90. The item list must be non-null here, and a price
        // string that is not a number throws.
        for (int i = 0; i < shoppingCartModel.getItems().size(); i++) {
            ShoppingCartModel.ItemsBean model = shoppingCartModel.getItems().get(i);
            if (model.isSelected()) {
                count += model.getQty();
                String price_str = model.getUnitPrice().replace("¥", "");
                fbd = new BigDecimal(price_str);
                fbd = fbd.multiply(new BigDecimal(model.getQty()));

                price = price.add(fbd);
            }
        }

        shoppingCartPriceModel.setQuantity(count);
        // The total is rounded half up to two places and stored as a string.
        shoppingCartPriceModel.setPrice(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        msg.obj = shoppingCartPriceModel;
        msg.what = 101;

        // Sent as what 101 with the shared price model as obj.
        handler.sendMessage(msg);
    }

    /**
     * 自定义控件集合
     */
    public final class ListItemView {
        /**
         * Views of one row, filled once when it is inflated and reused while the row is recycled.
         */
        public TextView title_tv; // 标题文本

        public TextView price_tv; // 价格文本

        public TextView market_price_tv; // 市场价格文本

        public ImageView des_img; // 图片

        public LongClickButton add_img; // 添加
        public LongClickButton sub_img; // 减少

        public TextView edit_count_tv; // 编辑数量显示
    }
}
