/*
 * Shows rows for a list of image paths or URLs followed by one extra add tile. Image rows load
 * through xUtils with a shared ImageOptions. After confirmation, an image row removes its entry
 * from details and redraws. The add tile either shows a toast or, while the list is small enough,
 * sends message 40 to the Handler passed in, leaving the picking to that Handler's owner. Removals
 * act on the list reference the adapter holds, which is the caller's list unless null was given.
 */
package com.garnero.dida.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnero.dida.android.R;
import com.garnero.dida.android.application.ShoppingCartHelper;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context context;
    private ArrayList<String> details;
    /**
     * Built once in the constructor and reused for every bind: default_img1 shows while loading
     * and on failure, and loaded images go into the memory cache.
     */
    ImageOptions imageOptions;
    private Handler handler;

    public final class ListItemView {
        public ImageView img;
    }

    public CommentAdapter(Context context, ArrayList<String> details,Handler handler) {
        this.handler = handler;
        this.context = context;
        this.details = details;
        // A null list is replaced by an empty one, so the details.size() calls in getView have a
        // list to read.
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        listContainer = LayoutInflater.from(context);
        imageOptions = new ImageOptions.Builder()
                //设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.default_img1)
                //设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.default_img1)
                //设置使用缓存
                .setUseMemCache(true)
                .build();
    }

    @Override
    public int getCount() {
        // One more than the number of entries, to make room for the add tile at the end. Example:
        // 3 images give 4 rows, with positions 0 to 2 showing images and position 3 the add tile.
        return details == null ? 1 : details.size() + 1;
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
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.comment_item_layout, null);
            listItemView.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // The position equal to details.size() is the last row, the add tile.
        if (position == details.size()) {
            listItemView.img.setImageResource(R.mipmap.c_add);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile only asks for more while 6 or fewer images are held. With 7 or more
                    // it shows a toast instead of sending message 40.
                    if (details.size() > 6) {
                        ShoppingCartHelper.showToast("选择");
                    } else {
                        handler.sendEmptyMessage(40);
                    }
                }
            });
        } else {
            final String detail = details.get(position);
            try {
                // Exceptions from the image loader are ignored.
                x.image().bind(listItemView.img, detail, imageOptions);
            } catch (Exception e) {

            }
            // The listener is replaced on every bind because the add tile and the image rows share
            // one layout, and a recycled view can switch roles.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setMessage("是否删除该图片").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes by value, so with duplicate entries the first match is
                            // removed, which may not be this row.
                            details.remove(detail);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            });
        }
        return convertView;
    }

    /**
     * Replaces the list reference; after the redraw the add tile is again the last row.
     */
    public void notifyDataChanged(ArrayList<String> details) {
        this.details = details;
        notifyDataSetChanged();
    }

}
