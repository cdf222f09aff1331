/*
 * Lists materials and shows each one's first package: a title built from pack size, package and
 * good title, the unit price, a struck-through market price and the quantity. Add and sub buttons,
 * on tap or on repeated long press, send the row position to adapterHandler. adapterHandler
 * changes the package quantity by one pack step, redraws the list and sends message 92 to the
 * owner's handler. Each press also plays a SoundPool sound unless the voice_open preference, which
 * defaults to true, is false.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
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

import com.garnero.dida.android.R;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.ui.LongClickButton;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品详情类的Adapter
 */
public class ProductDetailAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;

    /**
     * The constructor replaces this empty list with the caller's list, which may be null; getCount
     * turns null into 0 rows.
     */
    private ArrayList<MaterialData> datas = new ArrayList<MaterialData>();
    private Handler handler;

    private SoundPool sp; // 声明一个SoundPool
    private int music_add; // 定义一个整型用load（）；来设置suondID
    private int music_sub;

    public final class ListItemView {
        public ImageView des_img;
        public TextView title_tv;
        public TextView price_tv;
        public TextView market_price_tv;
        public LongClickButton add_img;
        public LongClickButton sub_img;
        public TextView edit_count_tv;
    }


    public ProductDetailAdapter(Context context, ArrayList<MaterialData> datas, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.datas = datas;
        listContainer = LayoutInflater.from(context);

        // Up to 10 streams play at once on the system stream; both sound ids are loaded once here
        // and reused for every press.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_add = sp.load(context, R.raw.add, 1);
        music_sub = sp.load(context, R.raw.sub, 1);
    }

    @Override
    public int getCount() {
        return (datas == null || datas.size() == 0) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        final int selectID = position;

        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.product_detail_item_layout, null);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
            // The strike-through flag is set only when the view is inflated, because the paint
            // flags stay on the view when it is recycled.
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

        MaterialData materialData = datas.get(position);
        // Only the first package is shown and edited, so every material needs at least one
        // package.
        MaterialData.PackagesBean data = materialData.getPackages().get(0);

        listItemView.title_tv.setText(data.getUnitPack()
                + data.getPkg() + " " + materialData.getGood().getTitle());
        // Both prices are rounded half-up to two decimals, so 2.5 shows as "€ 2.50" and 3.456 as
        // "€ 3.46".
        listItemView.price_tv.setText("€ " + new BigDecimal(data.getUnitPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        listItemView.market_price_tv.setText("€ " + new BigDecimal(materialData.getPriceMarket()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // When the two prices are equal, the market price becomes INVISIBLE rather than GONE, so
        // the row keeps its layout space.
        if(data.getUnitPrice() == materialData.getPriceMarket()) {
            listItemView.market_price_tv.setVisibility(View.INVISIBLE);
        } else {
            listItemView.market_price_tv.setVisibility(View.VISIBLE);
        }

        listItemView.edit_count_tv.setText(data.getQty() + "");

        // The default image shows when there is no avatar or URL, and also when binding throws.
        try {
            if (materialData.getAvatar() != null && materialData.getAvatar().getUrl() != null) {
                ShoppingCartHelper.bind(listItemView.des_img, materialData.getAvatar().getUrl());
            } else {
                listItemView.des_img.setImageResource(R.mipmap.default02);
            }
        } catch (Exception e) {
            listItemView.des_img.setImageResource(R.mipmap.default02);
        }

        // handleMessage is called directly rather than posted, so the quantity changes before the
        // sound plays; what carries the row position and obj carries the action.
        listItemView.add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = selectID;
                msg.obj = "add";
                adapterHandler.handleMessage(msg);

                boolean isOpen = SharedPreUtils.getBooleanSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "voice_open", true);
                if (isOpen) {
                    sp.play(music_add, 1, 1, 0, 0, 1);
                }
            }
        });

        // While the button is held, each repeat sends the same add message as a tap; 50 is passed
        // as the repeat argument.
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

        listItemView.sub_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        return convertView;
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged(ArrayList<MaterialData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Called directly by the button listeners. With qty 6 and unitPack 2, add gives 8 and sub
     * gives 4. With qty 1 and unitPack 2, sub would give -1, so it is ignored and nothing is
     * redrawn. Message 92 goes to the owner after every add or sub, including a sub that was
     * ignored.
     */
    Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MaterialData materialData = datas.get(msg.what);
            MaterialData.PackagesBean detailEdit = materialData.getPackages().get(0);

            if (msg.obj.equals("add")) {
                detailEdit.setQty(detailEdit.getQty() + detailEdit.getUnitPack());
                notifyDataSetChanged();
            } else if (msg.obj.equals("sub")) {
                int q = detailEdit.getQty() - detailEdit.getUnitPack();
                if (q >= 0) {
                    detailEdit.setQty(q);
                    notifyDataSetChanged();
                }
            }

            handler.sendEmptyMessage(92);
        }
    };
}
