/*
 * Binds a list of message models to list rows, reusing recycled row views and formatting each
 * message's creation time. notifyDataChanged swaps in a new list and redraws.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.MsgModel;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

/**
 * Message list rows: title, content and time. A null list shows no rows.
 */
public class MsgAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference and does not copy it, so later changes to that list
     * show on the next redraw.
     */
    private ArrayList<MsgModel> msgs;
    private LayoutInflater listContainer;

    public MsgAdapter(Context context, ArrayList<MsgModel> msgs) {
        this.msgs = msgs;
        listContainer = LayoutInflater.from(context);
    }

    public int getCount() {
        return msgs == null ? 0 : msgs.size();
    }

    public Object getItem(int position) {
        return msgs.get(position);
    }

    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with a message when the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to recycle. A reused row just has its three texts
        // overwritten.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.msg_item_layout, null);
        }
        MsgModel msg = msgs.get(position);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(msg.getTitle());
        ((TextView) convertView.findViewById(R.id.content_tv)).setText(msg.getContent());
        // createdAt is in milliseconds; the formatter takes seconds.
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(
                Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", msg.getCreatedAt() / 1000L));
        return convertView;
    }

    /**
     * Replaces the list and redraws.
     */
    public void notifyDataChanged(ArrayList<MsgModel> msgs) {
        this.msgs = msgs;
        notifyDataSetChanged();
    }
}
