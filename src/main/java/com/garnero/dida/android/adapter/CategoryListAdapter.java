/*
 * Draws a category menu in which the row at catePosition is highlighted. getView styles each row
 * as selected or unselected and sets its name. The adapter has no click handling of its own.
 * Selection changes arrive only through notifyDataChanged, which takes a new list and a new
 * selected index before redrawing.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.CategoryModel;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context context;
    private ArrayList<CategoryModel> details;

    public final class ListItemView {
        public ImageView des_img;
        public TextView name_tv;
        public TextView right_line;
        public RelativeLayout rl;
    }

    /**
     * Index of the highlighted row. A value outside 0..count-1, for example -1, leaves every row
     * unselected.
     */
    private int catePosition;

    public CategoryListAdapter(Context context, ArrayList<CategoryModel> details, int catePosition) {
        this.catePosition = catePosition;
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.categorylist_item_layout, null);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.newp_des_img);
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.right_line = (TextView) convertView.findViewById(R.id.right_line);
            listItemView.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final CategoryModel detail = details.get(position);
        // Both branches set the image, divider, background and text colour, because recycled rows
        // keep whatever their previous binding left. Example: with catePosition 2, row 2 gets a
        // zb_font background, white text and a hidden right_line. Every other row gets a white
        // background, zb_black text and a visible line.
        if (catePosition == position) {
            listItemView.des_img.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the divider's space in the layout while hiding it.
            listItemView.right_line.setVisibility(View.INVISIBLE);
            listItemView.name_tv.setBackgroundColor(context.getResources().getColor(R.color.zb_font));
            listItemView.name_tv.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            listItemView.des_img.setVisibility(View.GONE);
            listItemView.right_line.setVisibility(View.VISIBLE);
            listItemView.name_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
            listItemView.name_tv.setTextColor(context.getResources().getColor(R.color.zb_black));
        }

        // An exception while reading the name is swallowed, and the text from the row's previous
        // binding is kept.
        try{
            listItemView.name_tv.setText(detail.getName());
        }catch (Exception e){

        }


        return convertView;
    }

    /**
     * The selection and the data change together in one redraw. Passing the same list with a new
     * index only moves the highlight.
     */
    public void notifyDataChanged(ArrayList<CategoryModel> details, int catePosition) {
        this.catePosition = catePosition;
        this.details = details;
        notifyDataSetChanged();
    }

}
