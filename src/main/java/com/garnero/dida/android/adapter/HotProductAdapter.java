/*
 * Fills product rows from a list of MaterialData, each showing an image, a title, a supply price,
 * a struck-through market price and a brief. Inflated rows are reused through a ViewHolder stored
 * in the view tag. The holder is kept in a field, and each getView call reassigns it before use.
 * The list is set only in the constructor.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.MaterialData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HotProductAdapter extends BaseAdapter {
    private ArrayList<MaterialData> hots;
    public LayoutInflater listContainer;
    public Context context;
    private GridView gv;
    private int onOffShelf = 0;
    /**
     * Only ever holds the holder of the row being bound, because getView overwrites it on every
     * call before reading it.
     */
    ViewHolder holder = null;

    static class ViewHolder {
        ImageView goodImage;
        TextView goodNameTxt;
        TextView priceTxt;
        TextView des_et;
        TextView market_price_tv;
    }

    public HotProductAdapter(Context context, ArrayList<MaterialData> hots) {
        this.context = context;
        this.hots = hots;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.hots != null ? this.hots.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.activity_shop_manage_item2, null);
            holder.goodImage = convertView.findViewById(R.id.goodImage);
            holder.goodNameTxt = convertView.findViewById(R.id.goodNameTxt);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.priceTxt);
            holder.market_price_tv = convertView.findViewById(R.id.market_price_tv);
            // The flags are applied once, at inflation, and recycled rows keep their paint.
            // setFlags replaces every existing flag, so anti-aliasing is passed in again along
            // with the strike-through.
            holder.market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            holder.des_et = (TextView) convertView.findViewById(R.id.des_et);
            convertView.setTag(holder);
        } else  {
            holder = (ViewHolder) convertView.getTag();
        }

        MaterialData data = this.hots.get(i);
        // A null entry returns the row unchanged: a new row keeps its inflated content, and a
        // recycled row keeps what it showed last.
        if (data == null) {
            return convertView;
        }

        // Without an avatar the image view shows the default product picture.
        if (data.getAvatar() != null) {
            String uri = data.getAvatar().getUrl();
            ShoppingCartHelper.bind(holder.goodImage, uri);
        } else {
            holder.goodImage.setImageResource(R.mipmap.default_product);
        }

        // getGood must not return null here; unlike the avatar, it is not checked.
        holder.goodNameTxt.setText(data.getGood().getTitle());
        // Prices are rounded half up to two places, so a price of 5 shows as "€ 5.00".
        holder.priceTxt.setText("€ " + new BigDecimal(data.getPriceSupply()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        holder.market_price_tv.setText("€ " + new BigDecimal(data.getPriceMarket()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // When both prices compare equal, the market price becomes INVISIBLE, so it keeps its
        // space in the layout. The else branch is needed to show it again on a recycled row.
        if (data.getPriceSupply() == data.getPriceMarket()) {
            holder.market_price_tv.setVisibility(View.INVISIBLE);
        } else  {
            holder.market_price_tv.setVisibility(View.VISIBLE);
        }

        // String concatenation turns a null brief into the text "null" rather than throwing.
        holder.des_et.setText(data.getBrief() + "");
        return convertView;
    }
}
