/*
 * Lists video comments with the author's avatar, nickname, level, text and time. The constructor
 * guarantees a non-null list, getView fills each row inside one try block, and notifyDataChanged
 * swaps the list and redraws.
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
import com.garnero.dida.model.VodsCommentModel;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VodsCommentAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private ArrayList<VodsCommentModel> details;
    private Context context;
    /**
     * Avatars load with default_avatar as the placeholder and are cropped to a circle.
     */
    ImageOptions avatarOptions;

    public VodsCommentAdapter(Context context, ArrayList<VodsCommentModel> details) {
        this.context = context;
        this.details = details;
        // A null list is replaced by an empty one so getCount can call size at once.
        if (this.details == null) {
            this.details = new ArrayList<VodsCommentModel>();
        }
        this.listContainer = LayoutInflater.from(context);
        avatarOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.default_avatar).setCircular(true).build();
    }

    /**
     * View holder cached in each row's tag.
     */
    public final class ListItemView {
        public ImageView c_avatar;
        public TextView c_name_tv;
        public TextView c_lv_tv;
        public TextView c_des_tv;
        public TextView c_time_tv;
    }

    @Override
    public int getCount() {
        // Relies on details being non-null, which notifyDataChanged does not check.
        return details.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null, so callers must read comments from the details list.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.vods_comment_item_layout, null);
            listItemView.c_avatar = (ImageView) convertView.findViewById(R.id.c_avatar);
            listItemView.c_name_tv = (TextView) convertView.findViewById(R.id.c_name_tv);
            listItemView.c_lv_tv = (TextView) convertView.findViewById(R.id.c_lv_tv);
            listItemView.c_des_tv = (TextView) convertView.findViewById(R.id.c_des_tv);
            listItemView.c_time_tv = (TextView) convertView.findViewById(R.id.c_time_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        VodsCommentModel detail = details.get(position);
        // The first failing step, such as a missing customer, skips every later one, so the avatar
        // is bound only when all texts were set.
        try {
            listItemView.c_des_tv.setText(detail.getNote());
            listItemView.c_name_tv.setText(detail.getCustomer().getNickName());
            // The level number is turned into text by joining it to an empty string.
            listItemView.c_lv_tv.setText("" + detail.getCustomer().getUserLevel());
            // createdAt is divided by 1000 before being formatted.
            listItemView.c_time_tv.setText(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", detail.getCreatedAt() / 1000L));
            x.image().bind(listItemView.c_avatar, detail.getCustomer().getAvatar().getUrl(), avatarOptions);
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Callers must pass a non-null list, since the constructor's null guard does not run here and
     * getCount would then fail.
     */
    public void notifyDataChanged(ArrayList<VodsCommentModel> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }
}
