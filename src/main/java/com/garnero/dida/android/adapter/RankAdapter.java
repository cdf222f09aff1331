/*
 * Fills a leaderboard list from RankModel entries, one row per entry in list order, so a row's
 * position is its rank. Rows follow the view-holder pattern: a ListItemView is created with each
 * inflated row, stored as its tag, and reused when the list hands the row back. The first three
 * positions get medal and badge images with white rank text, and every later position hides them
 * and uses dark text. notifyDataChanged swaps the backing list and redraws.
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
import com.garnero.dida.model.RankModel;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RankAdapter extends BaseAdapter {
    private ArrayList<RankModel> details;

    private LayoutInflater listContainer; // 视图容器
    private Context context;
    /**
     * Avatar loading options for xUtils: a circular crop, with default_avatar shown while the
     * image loads.
     */
    ImageOptions avatarOptions;

    public RankAdapter(Context context, ArrayList<RankModel> details) {
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        avatarOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.default_avatar).setCircular(true).build();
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
        // Only a fresh row is inflated and wired to a new holder; a recycled row recovers its
        // holder from the tag set here.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.rank_item_layout, null);

            // 获取控件对象
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.coin_tv = (TextView) convertView.findViewById(R.id.coin_tv);
            listItemView.rank_notv = (TextView) convertView.findViewById(R.id.rank_notv);
            listItemView.rank_nobg = (ImageView) convertView.findViewById(R.id.rank_nobg);
            listItemView.rank_avatar = (ImageView) convertView.findViewById(R.id.rank_avatar);
            listItemView.rank_sno = (ImageView) convertView.findViewById(R.id.rank_sno);
            listItemView.rank_sex = (ImageView) convertView.findViewById(R.id.rank_sex);

            // 设置控件集到convertView

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        RankModel detail = details.get(position);

        // The text color is reset to white before the switch because rows are recycled. A row last
        // used for position 5 is still dark and would stay dark if it were reused for position 1.
        listItemView.rank_notv.setTextColor(context.getResources().getColor(R.color.white));
        // Positions 0 to 2 choose the first, second and third medal images. Every other position
        // hides both images but keeps their space.
        switch (position) {
            case 0:
                listItemView.rank_sno.setVisibility(View.VISIBLE);
                listItemView.rank_sno.setImageResource(R.mipmap.rank_sno1);
                listItemView.rank_nobg.setVisibility(View.VISIBLE);
                listItemView.rank_nobg.setImageResource(R.mipmap.rank_no1);
                break;
            case 1:
                listItemView.rank_sno.setVisibility(View.VISIBLE);
                listItemView.rank_sno.setImageResource(R.mipmap.rank_sno2);
                listItemView.rank_nobg.setVisibility(View.VISIBLE);
                listItemView.rank_nobg.setImageResource(R.mipmap.rank_no2);
                break;
            case 2:
                listItemView.rank_sno.setVisibility(View.VISIBLE);
                listItemView.rank_sno.setImageResource(R.mipmap.rank_sno3);
                listItemView.rank_nobg.setVisibility(View.VISIBLE);
                listItemView.rank_nobg.setImageResource(R.mipmap.rank_no3);
                break;
            default:
                listItemView.rank_sno.setVisibility(View.INVISIBLE);
                listItemView.rank_nobg.setVisibility(View.INVISIBLE);
                listItemView.rank_notv.setTextColor(context.getResources().getColor(R.color.zb_black));
                break;
        }
        // coin_tv is set before any customer lookup. If the customer is missing, the exception is
        // swallowed and the remaining fields keep whatever the reused row held.
        try {
            listItemView.coin_tv.setText("贡献  " + detail.getScores());
            listItemView.name_tv.setText(detail.getCustomer().getNickName());
            if (detail.getCustomer().getAvatar() != null) {
                // xUtils loads the avatar URL into the view with the circular options built in the
                // constructor.
                x.image().bind(listItemView.rank_avatar, detail.getCustomer().getAvatar().getUrl(), avatarOptions);
            } else {
                listItemView.rank_avatar.setImageResource(R.mipmap.default_avatar);
            }
            // Ranks are one-based, so position 0 shows No.1.
            listItemView.rank_notv.setText("No." + (position + 1));
            // Gender F picks the girl icon, M picks the boy icon, and null or any other value
            // picks the rank_baomi icon.
            if (detail.getCustomer().getGender() != null && detail.getCustomer().getGender().equals("F")) {
                listItemView.rank_sex.setImageResource(R.mipmap.rank_girl);
            } else if (detail.getCustomer().getGender() != null && detail.getCustomer().getGender().equals("M")) {
                listItemView.rank_sex.setImageResource(R.mipmap.rank_boy);
            } else {
                listItemView.rank_sex.setImageResource(R.mipmap.rank_baomi);
            }
        } catch (Exception ex) {

        }

        return convertView;
    }


    /**
     * Holder for one row's views, kept as the row's tag.
     */
    public final class ListItemView { // 自定义控件集合
        public TextView name_tv;
        public TextView coin_tv;
        public TextView rank_notv;
        public ImageView rank_nobg;
        public ImageView rank_avatar;
        public ImageView rank_sno;
        public ImageView rank_sex;
    }

    /**
     * Replaces the list reference rather than copying it, then asks the list to redraw.
     */
    public void notifyDataChanged(ArrayList<RankModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }
}
