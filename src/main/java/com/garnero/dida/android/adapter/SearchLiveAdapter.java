package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.LiveModel;

import java.util.ArrayList;

/**
 * Live search results, one text line per live: its title and the anchor's nick name. The app has
 * no live player screen, so a row opens nothing (as in LiveOnAdapter).
 */
public class SearchLiveAdapter extends BaseAdapter {
    private ArrayList<LiveModel> lives;
    private LayoutInflater listContainer;

    public SearchLiveAdapter(Context context, ArrayList<LiveModel> lives) {
        this.lives = lives;
        listContainer = LayoutInflater.from(context);
    }

    public int getCount() {
        return lives == null ? 0 : lives.size();
    }

    public Object getItem(int position) {
        return lives.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.search_live_item_layout, null);
        }
        LiveModel live = lives.get(position);
        ((TextView) convertView.findViewById(R.id.info_tv)).setText("直播：\t" + live.getTitle() + "\t" + live.getAnchor().getNickName());
        return convertView;
    }

    /**
     * Replaces the list and redraws.
     */
    public void notifyDataChanged(ArrayList<LiveModel> lives) {
        this.lives = lives;
        notifyDataSetChanged();
    }
}
