/*
 * Binds a list of MaterialData products into grid cells and inflates one of two cell layouts,
 * chosen by the current view type. Each cell shows the product image, the title, the first
 * package's unit price, a struck-through market price when the two differ, and a cart badge from
 * ShoppingCartHelper. refreshData swaps the list and the type together, while refreshNum changes
 * only the type. Both call notifyDataSetChanged so the grid runs getView again.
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

public class ProductListAdapter extends BaseAdapter {
    private ArrayList<MaterialData> materialDatas;
    public LayoutInflater listContainer; // 视图容器
    public Context context;
    private int onOffShelf = 0;
    private GridView gv;
    ViewHolder holder = null;
    /**
     * View type that selects the cell layout in getView: 2 picks activity_shop_manage_item2 and
     * any other value picks the default layout.
     */
    private int curType;

    public ProductListAdapter(Context context, GridView gv, ArrayList<MaterialData> aData, int view_type) {
        this.materialDatas = aData;
        this.context = context;
        this.gv = gv;
        this.curType = view_type;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }


    // 表格中个数
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a position in that case.
        return materialDatas != null ? materialDatas.size() : 0;
    }

    // 获取item
    public Object getItem(int arg0) {
        // No item object is exposed, so click handlers such as the one in ShopHomeAdapter index
        // their own copy of the list.
        return null;
    }

    // 获取item的id
    public long getItemId(int arg0) {
        return 0;
    }

    // 创建view
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated cell are built on every call, so the passed
        // convertView is replaced rather than reused and no state carries over between positions.
        holder = new ViewHolder();
        // 获取布局文件的视图
        if (curType == 2) {
            convertView = listContainer.inflate(R.layout.activity_shop_manage_item2, null);
        } else {
            convertView = listContainer.inflate(R.layout.activity_shop_manage_item, null);
        }

        holder.goodImage = (ImageView) convertView.findViewById(R.id.goodImage);
        holder.iscart_img = (ImageView) convertView.findViewById(R.id.iscart_img);
        holder.goodNameTxt = (TextView) convertView.findViewById(R.id.goodNameTxt);
        holder.priceTxt = (TextView) convertView.findViewById(R.id.priceTxt);
        holder.market_price_tv = (TextView) convertView.findViewById(R.id.market_price_tv);
        // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
        // strike-through.
        holder.market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        holder.des_et = (TextView) convertView.findViewById(R.id.des_et);
        // The description view is hidden in every cell, although its text is still filled in
        // below.
        holder.des_et.setVisibility(View.GONE);
        if(materialDatas.size()!=0) {
            final MaterialData data = materialDatas.get(position);
            if (data != null) {
                if (data.getAvatar() != null) {
                    String url = data.getAvatar().getUrl();
                    ShoppingCartHelper.bind(holder.goodImage, url);
                } else {
                    holder.goodImage.setImageResource(R.mipmap.default_product);
                }
                MaterialData.PackagesBean packagesBean = null;
                // A missing or empty package list throws here and is swallowed, which leaves
                // packagesBean null; the price code below reads that as no unit price.
                try {
                    packagesBean = data.getPackages().get(0);
                } catch (Exception ex) {

                }
                holder.goodNameTxt.setText(data.getGood().getTitle());
                // Prices are rounded half-up to two decimals, e.g. a unit price of 3.456 shows as
                // "€ 3.46".
                // A product without packages has no unit price to show.
                holder.priceTxt.setText(packagesBean == null ? "" : "€ " + new BigDecimal(packagesBean.getUnitPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                // The market price is always formatted, so 10 shows as "€ 10.00"; the check below
                // decides whether it is visible.
                holder.market_price_tv.setText("€ " + new BigDecimal(data.getPriceMarket()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                holder.priceTxt.getPaint().setFakeBoldText(true);
                // INVISIBLE keeps the view's space so cells stay aligned. The old price shows only
                // when a package exists and its unit price differs, e.g. 8.50 against 10.00.
                if (packagesBean == null || packagesBean.getUnitPrice() == data.getPriceMarket()) {
                    holder.market_price_tv.setVisibility(View.INVISIBLE);
                } else {
                    holder.market_price_tv.setVisibility(View.VISIBLE);
                }
                // Appending an empty string turns a null brief into the text null instead of
                // throwing.
                holder.des_et.setText(data.getBrief() + "");
                try {
                    // Any failure while checking the cart, such as a missing good, hides the badge
                    // just as for a product not in the cart.
                    if (!ShoppingCartHelper.isInShoppingCart(data.getGood().getId())) {
                        holder.iscart_img.setVisibility(View.GONE);
                    } else {
                        holder.iscart_img.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    holder.iscart_img.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView goodImage;
        ImageView iscart_img;
        TextView goodNameTxt;
        TextView priceTxt;
        TextView market_price_tv;
        TextView des_et;
    }

    /**
     * Replaces both the list and the layout type before the grid redraws, so the new cells use the
     * new layout.
     */
    public void refreshData(ArrayList<MaterialData> aData, int view_type) {
        curType = view_type;
        materialDatas = aData;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list, switches only the layout type, then redraws every cell.
     */
    public void refreshNum(int view_type) {
        curType = view_type;
        notifyDataSetChanged();
    }
}
