/*
 * Adapter for a list of CommentModel whose rows are inflated from liveon_item_layout. A new row
 * looks up its name, title, fans and picture views once and keeps them in a ListItemView stored as
 * the view tag; a recycled row reads them back. getView fetches the entry at the position but
 * writes nothing to the views, so rows show the layout's own content. notifyDataChanged replaces
 * the list and redraws.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.CommentModel;
import com.garnero.dida.ui.RoundImageView;

import java.util.ArrayList;

public class PDCommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, which getCount reports as zero rows.
     */
    private ArrayList<CommentModel> details;

    private LayoutInflater listContainer;

    public PDCommentAdapter(Context context, ArrayList<CommentModel> details) {
        super();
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
        ListItemView listItemView = null;// 页面
        if (convertView == null) {
            listItemView = new ListItemView();

            // Inflated with no parent, so the layout's root layout parameters are not taken from
            // the list.
            convertView = listContainer.inflate(R.layout.liveon_item_layout, null);

            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.fans_tv = (TextView) convertView.findViewById(R.id.fans_tv);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.liveon_des_img);


            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // get throws if the list shrank after getCount was last read.
        CommentModel detail = details.get(position);

        return convertView;
    }

    /**
     * Takes the new list by reference and triggers a redraw.
     */
    public void notifyDataChanged(ArrayList<CommentModel> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }

    /**
     * Holds the looked-up views of one row; avatar is not assigned by getView.
     */
    public final class ListItemView { // 组件
        public TextView name_tv;// 名字
        public TextView title_tv;// 标题
        public TextView fans_tv;// 粉丝
        public RoundImageView avatar;
        public ImageView des_img;// 配图
    }
}
