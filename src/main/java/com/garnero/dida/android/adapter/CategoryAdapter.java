/*
 * Shows one row per CategoryModel with its title and, when present, its avatar image; tapping a
 * row opens ProductListActivity for that category. Rows are read from details by position, and
 * notifyDataChanged replaces the whole list and redraws.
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

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context context;
    private ArrayList<CategoryModel> details;

    public final class ListItemView {
        public TextView title_tv;
        public ImageView cate_img;
    }

    public CategoryAdapter(Context context, ArrayList<CategoryModel> details) {
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return details == null ? 0 : details.size();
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
        // A new row is inflated only when no recycled view is offered. Its holder is kept as the
        // tag to avoid repeated findViewById calls.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.category_item_layout, null);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.cate_img = (ImageView) convertView.findViewById(R.id.cate_img);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final CategoryModel detail = details.get(position);
        listItemView.title_tv.setText(detail.getTitle());
        // Only categories with an avatar load an image through ShoppingCartHelper.bind; otherwise
        // the ImageView is emptied.
        if(detail.getAvatar()!=null){
            ShoppingCartHelper.bind(listItemView.cate_img,detail.getAvatar().getUrl());
        }else{
            listItemView.cate_img.setImageDrawable(null);
        }
        // Rebound on every getView so a recycled row opens the category it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the category's good-category id under "cid2", the same key
                // CategoryList2Adapter uses for its item ids.
                context.startActivity(new Intent(context, ProductListActivity.class).putExtra("cid2",detail.getGoodCategoryId()));
            }
        });
        return convertView;
    }

    /**
     * Swaps in a new list reference and asks the attached view to rebuild its rows.
     */
    public void notifyDataChanged(ArrayList<CategoryModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }

}
