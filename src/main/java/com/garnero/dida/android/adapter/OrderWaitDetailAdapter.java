/*
 * Shows a tracking timeline from a list of ExpressData, each row giving a time and text, with the
 * first row drawn in blue with one icon and every later row in gray with another.
 * notifyDataChanged swaps in a new list and redraws. The adapter also owns a Handler that takes
 * the same message codes the order adapter posts: 0 redraws, 88 shows a toast, DIALOG_SHOW opens a
 * progress dialog and DIALOG_DISMISS closes it.
 */
package com.garnero.dida.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.R;
import com.garnero.dida.model.ExpressData;
import com.garnero.dida.utils.KYConfig;

import java.util.ArrayList;

public class OrderWaitDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, which getCount reports as zero rows.
     */
    private ArrayList<ExpressData> details;

    private LayoutInflater listContainer;

    public OrderWaitDetailAdapter(Context context, ArrayList<ExpressData> details) {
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

            convertView = listContainer.inflate(R.layout.order_wait_item_layout, null);
            listItemView.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        ExpressData detail = details.get(position);
        // Any exception while binding, such as a null entry, is swallowed and leaves the row as
        // far as it got.
        try {
            listItemView.time_tv.setText(detail.getTime());
            listItemView.title_tv.setText(detail.getContext());

            // Both branches set the icon and colors because a recycled row would otherwise keep
            // the first row's blue styling.
            if (position == 0) {
                listItemView.img.setImageResource(R.mipmap.e1);
                listItemView.time_tv.setTextColor(context.getResources().getColor(R.color.zb_blue));
                listItemView.title_tv.setTextColor(context.getResources().getColor(R.color.zb_blue));
            } else {
                listItemView.img.setImageResource(R.mipmap.e2);
                listItemView.time_tv.setTextColor(context.getResources().getColor(R.color.zb_gray));
                listItemView.title_tv.setTextColor(context.getResources().getColor(R.color.zb_gray));
            }
        } catch (Exception e) {
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference and redraws all visible rows.
     */
    public void notifyDataChanged(ArrayList<ExpressData> details) {
        this.details = details;
        this.notifyDataSetChanged();
    }

    /**
     * Assigned only by DIALOG_SHOW; a second show replaces the reference, so only the latest
     * dialog can be dismissed here.
     */
    public ProgressDialog progressDialog = null;
    /**
     * A Handler built with no arguments binds to the Looper of the creating thread, so the adapter
     * has to be constructed on a thread that has one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Only redraws; the data list is left unchanged.
                    notifyDataSetChanged();
                    break;
                case 88:
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case KYConfig.DIALOG_SHOW: // 删除中
                    // Arguments are no title, indeterminate false and cancelable true, so the user
                    // can close the dialog with Back.
                    progressDialog = ProgressDialog.show(context, null, "删除中，请稍候...", false, true);
                    break;
                case KYConfig.DIALOG_DISMISS: // 删除完成
                    try {
                        // A DISMISS that arrives before any SHOW has a null dialog; the resulting
                        // exception is caught below.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public final class ListItemView { // 组件
        public TextView time_tv;
        public TextView title_tv;// 标题
        public ImageView img;// 缩略图
    }
}
