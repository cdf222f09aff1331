/*
 * Shows a shopping history list where each row can be selected and given a quantity that moves in
 * whole unit packs, and reports every change to the hosting screen's handler. Taps and long
 * presses bound in getView become Message objects that are passed straight to adapterHandler,
 * which edits the shared ShoppingCartModel in place, redraws the list and then calls
 * notifyActivity. A long press on a row opens a confirmation dialog, and only confirming it lets
 * delAction post the removal to the server and drop the row locally. Quantity and the selected
 * flag are kept in step: an unselected row always shows zero.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ShoppingHistoryAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    /**
     * Rows are read from and edited in this model directly, so changes here are visible to whoever
     * passed it in.
     */
    private ShoppingCartModel shoppingCartModel;
    private Context context;
    /**
     * Created once and sent unchanged in every notifyActivity message; nothing in this adapter
     * fills it.
     */
    private ShoppingCartPriceModel shoppingCartPriceModel;
    private SoundPool sp;
    private int music_add, music_sub;
    /**
     * Outer handler that receives what 101 after every change and what 88 when deletion fails.
     */
    private Handler handler;

    public ShoppingHistoryAdapter(Context context, ShoppingCartModel shoppingCartModel, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.shoppingCartModel = shoppingCartModel;
        this.shoppingCartPriceModel = new ShoppingCartPriceModel();
        this.listContainer = LayoutInflater.from(context);
        // Up to 10 sounds may play at once on the system stream, so fast repeated taps can
        // overlap.
        this.sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // load returns the sound ids that the tap listeners later pass to play.
        this.music_add = sp.load(context, R.raw.add, 1);
        this.music_sub = sp.load(context, R.raw.sub, 1);

    }

    /**
     * View holder stored in each row's tag so recycled rows skip the findViewById lookups.
     */
    public final class ListItemView {
        public TextView title_tv;
        public TextView price_tv;
        public TextView market_price_tv;
        public LongClickButton add_img;
        public LongClickButton sub_img;
        public TextView edit_count_tv;
        public ImageView des_img;
        public CheckBox cb;
        public RelativeLayout cb_layout;
    }

    @Override
    public int getCount() {
        // Returns zero while the model or its list is null, so the list shows empty instead of
        // failing.
        return shoppingCartModel != null && shoppingCartModel.getMaterialDatas() != null ? shoppingCartModel.getMaterialDatas().size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null, so callers must read rows through shoppingCartModel rather than getItem.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Callers invoke handleMessage directly instead of sending, so each change and redraw finish
     * before the tap handler returns. msg.what holds the row position and msg.obj is one of add,
     * sub or del; no other value does anything.
     */
    Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MaterialData detailEdit = shoppingCartModel.getMaterialDatas().get(msg.what);
            if (msg.obj.equals("add")) {
                int qty = detailEdit.getQty();
                // Adding always steps by the first package's unit pack and selects the row, e.g.
                // qty 6 with unit pack 6 becomes 12.
                detailEdit.setQty(qty + detailEdit.getPackages().get(0).getUnitPack());
                detailEdit.setSelected(true);
                ShoppingHistoryAdapter.this.notifyDataSetChanged();
                notifyActivity();
            } else if (msg.obj.equals("sub")) {
                // With unit pack 6, qty 12 goes to 6, qty 6 goes to 0 and deselects, and qty 0
                // would give -6 so nothing changes.
                int q = detailEdit.getQty() - detailEdit.getPackages().get(0).getUnitPack();
                if (q >= 0) {
                    if (q == 0) {
                        detailEdit.setSelected(false);
                    }
                    detailEdit.setQty(q);
                    ShoppingHistoryAdapter.this.notifyDataSetChanged();
                    notifyActivity();
                }
            } else if (msg.obj.equals("del")) {
                // Deleting is never immediate; it only opens the confirmation dialog.
                delProcuct(msg.what, detailEdit.getGood().getTitle());
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        final int selectID = position;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.product_history_item_layout, null);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
            // Market price is drawn struck through to set it apart from the current unit price.
            listItemView.market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.des_img);
            listItemView.add_img = (LongClickButton) convertView.findViewById(R.id.add_img);
            listItemView.sub_img = (LongClickButton) convertView.findViewById(R.id.sub_img);
            listItemView.edit_count_tv = (TextView) convertView.findViewById(R.id.edit_count_tv);
            listItemView.edit_count_tv.getPaint().setFakeBoldText(true);
            listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
            listItemView.cb_layout = (RelativeLayout) convertView.findViewById(R.id.cb_layout);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        final MaterialData materialData = shoppingCartModel.getMaterialDatas().get(position);
        MaterialData.PackagesBean detail = materialData.getPackages().get(0);

        // The struck market price is hidden when it equals the unit price, so no discount is
        // shown.
        if (detail.getUnitPrice() == materialData.getPriceMarket()) {
            listItemView.market_price_tv.setVisibility(View.INVISIBLE);
        } else {
            listItemView.market_price_tv.setVisibility(View.VISIBLE);
        }

        // Rebinding enforces the quantity rule: a selected row at 0 is raised to one unit pack (0
        // becomes 6 with unit pack 6), and an unselected row is always reset to 0.
        if (materialData.isSelected()) {
            listItemView.cb.setChecked(true);
            if (materialData.getQty() == 0) {
                materialData.setQty(detail.getUnitPack());
            }
        } else {
            listItemView.cb.setChecked(false);
            materialData.setQty(0);
        }


        // Title is the unit pack, the package name, a space and the good's title joined into one
        // string.
        listItemView.title_tv.setText(detail.getUnitPack() + detail.getPkg() + " " + materialData.getGood().getTitle());
        listItemView.edit_count_tv.setText("" + materialData.getQty());
        // Prices are rounded half up to two decimals, e.g. 2.5 shows as € 2.50.
        listItemView.price_tv.setText("€ " + BigDecimal.valueOf(detail.getUnitPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        listItemView.market_price_tv.setText("€ " + BigDecimal.valueOf(materialData.getPriceMarket()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // Any failure while loading the picture falls back to the default image.
        try {
            if (materialData.getAvatar() == null || materialData.getAvatar().getUrl() == null) {
                listItemView.des_img.setImageResource(R.mipmap.default02);
            } else {
                ShoppingCartHelper.bind(listItemView.des_img, materialData.getAvatar().getUrl());
            }
        } catch (Exception e) {
            listItemView.des_img.setImageResource(R.mipmap.default02);
        }
        listItemView.add_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "add";
                adapterHandler.handleMessage(msg);
                // The sound preference is read on every tap and counts as on when it has never
                // been saved.
                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_add, 1, 1, 0, 0, 1);
                }
            }
        });

        // Holding the button repeats the add step, with 50 passed to LongClickButton.
        listItemView.add_img.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "add";
                adapterHandler.handleMessage(msg);
                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_add, 1, 1, 0, 0, 1);
                }
            }
        }, 50);

        listItemView.sub_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "sub";
                adapterHandler.handleMessage(msg);
                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_sub, 1, 1, 0, 0, 1);
                }
            }
        });

        // Same repeat for subtraction; it stops changing the quantity once it reaches zero.
        listItemView.sub_img.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "sub";
                adapterHandler.handleMessage(msg);
                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_sub, 1, 1, 0, 0, 1);
                }
            }
        }, 50);

        // Toggles selection, giving a newly selected row one unit pack and an unselected row zero;
        // cb_layout below repeats this so taps around the box also toggle.
        listItemView.cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final boolean temp = materialData.isSelected() ? false : true;
                MaterialData detail = shoppingCartModel.getMaterialDatas().get(selectID);
                detail.setSelected(temp);
                if (temp) {
                    if (detail.getQty() == 0) {
                        detail.setQty(detail.getPackages().get(0).getUnitPack());
                    }
                } else {
                    detail.setQty(0);
                }
                ShoppingHistoryAdapter.this.notifyDataSetChanged();
                notifyActivity();
            }
        });

        listItemView.cb_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean temp = materialData.isSelected() ? false : true;
                MaterialData detail = shoppingCartModel.getMaterialDatas().get(selectID);
                detail.setSelected(temp);
                if (temp) {
                    if (detail.getQty() == 0) {
                        detail.setQty(detail.getPackages().get(0).getUnitPack());
                    }
                } else {
                    detail.setQty(0);
                }
                ShoppingHistoryAdapter.this.notifyDataSetChanged();
                notifyActivity();
            }
        });

        // Long pressing anywhere on the row starts deletion; returning true keeps the press from
        // also counting as a click.
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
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
     * Builds the confirmation dialog whose message quotes the good's title.
     */
    private void delProcuct(final int position, final String title) {
        final DyAlertDialog alertDialog = new DyAlertDialog((Activity) context, x.app().getString(R.string.dialog_cancel_btn),
                x.app().getString(R.string.address_del));
        alertDialog.setOKListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener only closes the dialog and leaves the row in place.
                alertDialog.dissmiss();
            }
        });
        alertDialog.setListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dissmiss();
                // The only path that reaches delAction.
                delAction(position);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setMsg(x.app().getString(R.string.dialog_title_str), x.app().getString(R.string.dialog_content_str) + "\"" + title + "\"？");
    }

    /**
     * Posts the material id and the id of its first package to the history delete URL; the row is
     * removed locally only after the server answers with code 0.
     */
    private void delAction(final int position) {
        String url = Urls.getDelHistoryUrl();
        MaterialData materialData = shoppingCartModel.getMaterialDatas().get(position);
        MaterialData.PackagesBean detail = materialData.getPackages().get(0);
        RequestParams params = new RequestParams(url);
        params.addParameter("material", materialData.getId());
        params.addParameter("package", detail.getId());

        HttpUtils.doRequest(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Utils.log("删除历史订单 result->" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.optInt("code");
                    if (status == 0) {
                        try {
                            // Removes by the position captured when the dialog opened, then
                            // redraws and notifies.
                            shoppingCartModel.getMaterialDatas().remove(position);
                            ShoppingHistoryAdapter.this.notifyDataSetChanged();
                            notifyActivity();
                        } catch (Exception e) {
                            handler.sendEmptyMessage(88);
                        }
                    } else {
                        // A non-zero code shows the server's msg text and keeps the row.
                        ShoppingCartHelper.showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    // Unparseable replies report what 88 to the outer handler, as do network
                    // errors below.
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Utils.log("删除购物车 error->" + throwable.getMessage());
                handler.sendEmptyMessage(88);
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
     * Swaps in a new model, redraws and tells the hosting screen in one call.
     */
    public void notifyDataChanged(ShoppingCartModel shoppingCartModel) {
        this.shoppingCartModel = shoppingCartModel;
        this.notifyDataSetChanged();
        notifyActivity();
    }

    /**
     * Sends what 101 with the shared price model; called after every quantity, selection or list
     * change.
     */
    public void notifyActivity() {
        Message msg = new Message();
        msg.obj = shoppingCartPriceModel;
        msg.what = 101;
        handler.sendMessage(msg);
    }
}
