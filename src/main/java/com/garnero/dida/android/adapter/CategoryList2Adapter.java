/*
 * Lists the sub-items of a single CategoryModel, showing each item's name and avatar, and opens
 * ProductListActivity for an item on tap. Rows come from details.getItems() by position.
 * notifyDataChanged replaces the whole model and redraws, so getCount and getView then read the
 * new model's items.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.ProductListActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.CategoryModel;

public class CategoryList2Adapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context context;
    private CategoryModel details;

    public final class ListItemView {
        public ImageView des_img;
        public TextView name_tv;
    }

    public CategoryList2Adapter(Context context, CategoryModel details) {
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both the model and its items list are checked, so either one being null shows zero rows.
        return (details == null || details.getItems() == null) ? 0 : details.getItems().size();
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
        ListItemView listItemView;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the tag
        // for reuse.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.categorylist_item_layout2, null);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.newp_des_img);
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final CategoryModel.ItemsBean detail = details.getItems().get(position);
        // Any exception while binding the name or avatar falls back to the default02 image, so a
        // recycled row's image is reset. A missing avatar gets the same fallback without an
        // exception.
        try {
            listItemView.name_tv.setText(detail.getName());
            if (detail.getAvatar() != null) {
                ShoppingCartHelper.bind(listItemView.des_img, detail.getAvatar().getUrl());
            } else {
                listItemView.des_img.setImageResource(R.mipmap.default02);
            }
        } catch (Exception e) {
            listItemView.des_img.setImageResource(R.mipmap.default02);
        }

        // Set on every bind so the captured item matches the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the item's own id under "cid2", the key CategoryAdapter also uses, so both
                // adapters open ProductListActivity the same way.
                context.startActivity(new Intent(context, ProductListActivity.class).putExtra("cid2",detail.getId()));
            }
        });
        return convertView;
    }

    public void notifyDataChanged(CategoryModel details) {
        this.details = details;
        notifyDataSetChanged();
    }

}
