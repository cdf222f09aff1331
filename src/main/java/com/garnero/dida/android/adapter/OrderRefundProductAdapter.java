/*
 * Lists the items of a single order as checkable rows showing name, quantity, euro unit price and
 * image. Check states are kept in a SparseBooleanArray keyed by row position and written by each
 * row's checkbox listener, so they outlive view recycling. Rows reuse their views through a
 * ListItemView holder stored as the view tag.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.CustomerOrderItemData;

import org.xutils.x;

public class OrderRefundProductAdapter extends BaseAdapter {

    /**
     * A null order or a null item list gives zero rows.
     */
    private CustomerOrderData customerOrderData;

    /**
     * Maps row position to checked state; a position never toggled reads as false through the
     * default of get.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    private Context context;

    private LayoutInflater listContainer;

    public OrderRefundProductAdapter(Context context, CustomerOrderData customerOrderData) {
        super();
        this.context = context;
        this.customerOrderData = customerOrderData;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (customerOrderData == null || customerOrderData.getItems() == null) ? 0 : customerOrderData.getItems().size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;// 页面
        if (convertView == null) {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.order_refund_product_item_layout, null);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.des_img);
            listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Items are read straight from the order, relying on getCount having matched the item list
        // size.
        CustomerOrderItemData detail = customerOrderData.getItems().get(position);
        listItemView.title_tv.setText(detail.getName());
        listItemView.count_tv.setText("x " + detail.getQty());
        listItemView.price_tv.setText("\u20ac " + detail.getUnitPrice());
        // A missing avatar throws here, and the row shows the default product picture instead.
        try {
            x.image().bind(listItemView.des_img, detail.getAvatar().getUrl());
        } catch (Exception e) {
            listItemView.des_img.setImageResource(R.mipmap.default_product);
        }
        // The check mark is kept per position, so a recycled row shows its own item's.
        listItemView.cb.setOnCheckedChangeListener(null);
        listItemView.cb.setChecked(checked.get(position));
        // The new listener records changes under this call's position, e.g. ticking row 2 stores
        // true at key 2.
        listItemView.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked.put(position, isChecked);
            }
        });

        // Even an empty listener makes the row view clickable, so taps are consumed by the row
        // itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Holds the looked-up views of one row; stored as the row's tag.
     */
    public final class ListItemView { // 组件

        public TextView title_tv;// 标题
        public ImageView des_img;// 缩略图
        public TextView count_tv;
        public TextView price_tv;// 价格
        public CheckBox cb;// 选择框

    }
}
