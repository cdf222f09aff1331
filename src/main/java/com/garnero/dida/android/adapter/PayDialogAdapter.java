/*
 * Shows a single-choice list of strings with a checkbox that marks the entry at curposition.
 * Tapping a row makes it the current selection, passes its index to the owner's handler as the
 * message what, and redraws so that only that row is checked. notifyDataChanged lets the owner
 * move the selection from outside.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.utils.Utils;

public class PayDialogAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Activity context;

    /**
     * Index of the checked row; a value outside 0 to datas.length-1 leaves every box unchecked.
     */
    private int curposition;

    private Handler handler;
    private String[] datas;

    public final class ListItemView {
        public CheckBox cb;
        public TextView tv;
    }


    public PayDialogAdapter(Activity context, String[] datas, int curposition, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.datas = datas;
        this.curposition = curposition;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        final int selectID = position;

        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.pay_dialog_item_layout, null);
            listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
            listItemView.tv = (TextView) convertView.findViewById(R.id.tv);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        String data = datas[position];
        listItemView.tv.setText(data);
        // The checkbox is made non-clickable so taps reach the row's click listener and the
        // checked state follows curposition only.
        listItemView.cb.setClickable(false);

        if(curposition == position) {
            listItemView.cb.setChecked(true);
        } else {
            listItemView.cb.setChecked(false);
        }

        // The listener is set again on every bind, so a recycled view reports the position it now
        // shows and not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                curposition = selectID;
                handler.sendEmptyMessage(selectID);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged(int curposition) {
        this.curposition = curposition;
        notifyDataSetChanged();

        Utils.log("curposition->" + curposition);
    }


}
