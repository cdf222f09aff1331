/*
 * Binds a list of GiftModel items to gift rows that show a name, a score price and a picture, and
 * tracks the chosen gift in the static field GiftPopWin.curGiftChoose. Tapping a row writes its
 * position into that shared field and calls notifyDataSetChanged, so every visible row is redrawn
 * and only the row whose position matches gets the light gray background. Inflated rows are reused
 * through a ListItemView holder kept in the view tag. notifyDataChanged swaps in a new list
 * without resetting the chosen index.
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
import com.garnero.dida.model.GiftModel;
import com.garnero.dida.ui.popwin.GiftPopWin;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    private ArrayList<GiftModel> details;
    /**
     * Shared by every row: the same default picture is shown while loading and on failure, and
     * decoded images are kept in the memory cache.
     */
    ImageOptions imageOptions;

    /**
     * Caches the three child views of a row, so a recycled row skips the findViewById lookups.
     */
    public final class ListItemView {
        public TextView title_tv;
        public TextView price_tv;
        public ImageView gift_img;
    }

    public GiftAdapter(Context context, ArrayList<GiftModel> details) {
        this.context = context;
        this.details = details;

        listContainer = LayoutInflater.from(context);

        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.default_img1)
                .setFailureDrawableId(R.mipmap.default_img1)
                .setUseMemCache(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The click listener captures this copy, and a new listener is set on every bind, so a
        // recycled row always reports the position it currently shows.
        final int selectID = position;
        final ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.gift_item_layout, null);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            listItemView.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        GiftModel detail = details.get(position);

        // Both branches set a color because a recycled view may still carry the gray of a
        // previously chosen position.
        if (GiftPopWin.curGiftChoose == position) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // An exception in any call here silently skips the rest of the block, so a recycled row
        // may keep the previous gift's price; the image falls back to the default.
        try {
            listItemView.title_tv.setText(detail.getName());
            // The score is shown followed by a fixed text suffix.
            listItemView.price_tv.setText(detail.getScore() + "金币");
            x.image().bind(listItemView.gift_img, detail.getAvatar().getUrl(), imageOptions);
        } catch (Exception e) {
            listItemView.gift_img.setImageResource(R.mipmap.default_img1);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftPopWin.curGiftChoose = selectID;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Keeps the given list reference and redraws. A null list empties the view, while
     * curGiftChoose keeps its old index and applies it to the new list.
     */
    public void notifyDataChanged(ArrayList<GiftModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }

}
