/*
 * Shows InteractModel entries as rows of level, name and content text. Inflated rows are reused
 * through a ListItemView holder stored in the view tag. notifyDataChanged replaces the backing
 * list and asks the list view to redraw.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.InteractModel;

import java.util.ArrayList;

public class InteractAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    private ArrayList<InteractModel> details;

    /**
     * Holds the three text views of a row, so a recycled row needs no new lookups.
     */
    public final class ListItemView {
        public TextView level_tv;
        public TextView name_tv;
        public TextView content_tv;

    }

    public InteractAdapter(Context context, ArrayList<InteractModel> details) {
        this.context = context;
        this.details = details;

        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.interact_item_layout, null);

            listItemView.level_tv = (TextView) convertView.findViewById(R.id.level_tv);
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.content_tv = (TextView) convertView.findViewById(R.id.content_tv);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        InteractModel detail = details.get(i);

        // Any exception while setting text is swallowed. The fields after the failing call then
        // keep whatever a recycled row showed before.
        try{
            listItemView.level_tv.setText(detail.getLevel());
            listItemView.name_tv.setText(detail.getName());
            listItemView.content_tv.setText(detail.getContent());
        } catch (Exception e) {}

        return convertView;
    }

    /**
     * Keeps the given list reference and redraws. Passing null empties the view through getCount.
     */
    public void notifyDataChanged(ArrayList<InteractModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }
}
