/*
 * Lists product search results as single text rows prefixed with 商品 and opens
 * ProductDetailActivity for the tapped product. Rows reuse a ListItemView holder stored in the
 * view's tag. notifyDataChanged swaps the result list and redraws.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.ProductDetailActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.model.MaterialData;

import java.util.ArrayList;

public class SearchShopAdapter extends BaseAdapter {
    private ArrayList<MaterialData> details;

    private LayoutInflater listContainer; // 视图容器
    private Context context;


    public SearchShopAdapter(Context context, ArrayList<MaterialData> details) {
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }

    // 表格中个数
    public int getCount() {
        return details == null ? 0 : details.size();
    }


    public Object getItem(int arg0) {
        return null;
    }


    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // A holder is made only for a newly inflated row; reused rows fetch it from the tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.search_live_item_layout, null);

            // 获取控件对象
            listItemView.info_tv = (TextView) convertView.findViewById(R.id.info_tv);
            // 设置控件集到convertView

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final MaterialData detail = details.get(position);
        listItemView.info_tv.setText("商品：\t" + detail.getName());

        // The click listener is set on each call and replaces the one from the row's previous
        // position, so a recycled row always opens the product it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product travels to the detail screen as the materialData extra.
                context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("materialData", detail));
            }
        });
        return convertView;
    }


    public final class ListItemView { // 自定义控件集合
        public TextView info_tv;
    }

    /**
     * Swaps the list reference and redraws all rows.
     */
    public void notifyDataChanged(ArrayList<MaterialData> details) {
        this.details = details;
        notifyDataSetChanged();
    }
}
