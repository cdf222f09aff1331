/*
 * Lists balance history entries as a title, a signed coin amount and a formatted time. getView
 * picks the title and sign from each entry's interaction and target strings, and notifyDataChanged
 * swaps the whole list and redraws.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.TopUpDetailModel;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

public class TopUpListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    private ArrayList<TopUpDetailModel> details;

    /**
     * View holder stored in the row's tag to avoid repeated lookups on recycled rows.
     */
    public final class ListItemView {
        public TextView price_tv;
        public TextView time_tv;
        public TextView title_tv;
    }

    public TopUpListAdapter(Context context, ArrayList<TopUpDetailModel> details) {
        this.context = context;
        this.details = details;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null, so callers must read entries from the details list themselves.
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
            convertView = listContainer.inflate(R.layout.topup_list_item_layout, null);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        TopUpDetailModel detail = details.get(position);
        try {
            String priceStr, titleStr;
            // Only the pairs consume with present and consume with barrage are shown as spending
            // with a minus sign; every other pair, including unknown ones, is shown as a top-up
            // with a plus, e.g. score 30 from consume and present becomes -30金币.
            if (detail.getInteraction().equals("consume") && detail.getTarget().equals("present")) {
                titleStr = "消费-送礼物";
                priceStr = "-" + detail.getScore() + "金币";
            } else if (detail.getInteraction().equals("consume") && detail.getTarget().equals("barrage")) {
                titleStr = "消费-发弹幕";
                priceStr = "-" + detail.getScore() + "金币";
            } else {
                titleStr = "充值";
                priceStr = "+" + detail.getScore() + "金币";
            }
            listItemView.price_tv.setText(priceStr);
            listItemView.title_tv.setText(titleStr);
            // createdAt is divided by 1000 before being formatted with the given pattern.
            listItemView.time_tv.setText(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", detail.getCreatedAt() / 1000L));
        } catch (Exception e) {
        }
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return convertView;
    }

    /**
     * Replaces the list wholesale and redraws; getCount tolerates null here.
     */
    public void notifyDataChanged(ArrayList<TopUpDetailModel> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }
}
