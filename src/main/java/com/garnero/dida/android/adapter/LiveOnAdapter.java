/*
 * Serves one of three lists, chosen by liveType: playback entries, live streams, or the user's own
 * anchors. getCount and getView both branch on liveType, so a list and the type have to change
 * together, which the four-argument notifyDataChanged does. Playback and live rows share one
 * layout, and the other type uses a second layout. convertView is ignored: a new row is inflated
 * on every getView call, and no holder is stored in the tag. Images load through xUtils, with a
 * circular option for avatars and a placeholder option for the large picture.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.R;
import com.garnero.dida.model.LiveModel;
import com.garnero.dida.model.ZBPlayBackModel;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LiveOnAdapter extends BaseAdapter {

    /**
     * Picks the list that backs the adapter, the row layout, and the bind branch in getView.
     */
    public enum LiveType{
        LIVE_BACK,
        LIVE_ON,
        LIVE_MINE
    }

    private Context context;
    private LayoutInflater listContainer;
    private ArrayList<ZBPlayBackModel> liveBacks;
    private ArrayList<LiveModel> liveOns;
    private ArrayList<LiveModel> liveMines;
    private LiveType liveType;
    boolean isLeftSel;
    boolean isRightSel;
    /**
     * Large picture: only a loading placeholder is set, with no failure drawable.
     */
    ImageOptions bgOptions;
    ImageOptions avatarOptions;

    public final class ListItemView {
        public TextView name_tv;
        public TextView title_tv;
        public TextView fans_tv;
        public ImageView avatar;
        public ImageView des_img;
        public TextView name_tv2;
        public TextView title_tv2;
        public ImageView avatar2;
        public LinearLayout live_ing_ll;
        public LinearLayout live_ll;
        public LinearLayout vods_ll;
    }

    public LiveOnAdapter(Context context, ArrayList<ZBPlayBackModel> liveBacks, ArrayList<LiveModel> liveOns, ArrayList<LiveModel> liveMines, LiveType liveType) {
        this.context = context;
        this.liveBacks = liveBacks;
        this.liveOns = liveOns;
        this.liveMines = liveMines;
        this.liveType = liveType;

        listContainer = LayoutInflater.from(context);

        // Avatars are cropped to a circle and show the default avatar while loading.
        avatarOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.default_avatar)
                .setCircular(true)
                .build();
        bgOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.default_big_img)
                .build();
    }

    @Override
    public int getCount() {
        // Any type other than LIVE_BACK or LIVE_ON, including null, falls through to liveMines.
        if (liveType == LiveType.LIVE_BACK) {
            return liveBacks == null ? 0 : liveBacks.size();
        } else if (liveType == LiveType.LIVE_ON) {
            return liveOns == null ? 0 : liveOns.size();
        } else {
            return liveMines == null ? 0 : liveMines.size();
        }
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
        final ListItemView listItemView;
        // Playback and live rows look up every view of the shared layout, including the second
        // name, title and avatar and the two alternative sections.
        if (liveType == LiveType.LIVE_BACK || liveType == LiveType.LIVE_ON) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.liveon_item_layout, null);
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.fans_tv = (TextView) convertView.findViewById(R.id.fans_tv);
            listItemView.avatar = (ImageView) convertView.findViewById(R.id.liveon_avater);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.liveon_des_img);
            listItemView.name_tv2 = (TextView) convertView.findViewById(R.id.name_tv2);
            listItemView.title_tv2 = (TextView) convertView.findViewById(R.id.title_tv2);
            listItemView.avatar2 = (ImageView) convertView.findViewById(R.id.liveon_avater2);
            listItemView.live_ll = (LinearLayout) convertView.findViewById(R.id.live_ll);
            listItemView.vods_ll = (LinearLayout) convertView.findViewById(R.id.vods_ll);

        } else {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.live_mine_item_layout, null);
            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.fans_tv = (TextView) convertView.findViewById(R.id.fans_tv);
            listItemView.avatar = (ImageView) convertView.findViewById(R.id.liveon_avater);
            listItemView.live_ing_ll = (LinearLayout) convertView.findViewById(R.id.live_ing_ll);
        }

       // Playback items get no data bound.
       if (liveType == LiveType.LIVE_ON) {
           final LiveModel liveModel = liveOns.get(position);
           // An audio-only stream shows vods_ll and hides live_ll, and the else branch does the
           // reverse. Both views are set explicitly in each case.
           if (liveModel.isAudioOnly()) {
               listItemView.live_ll.setVisibility(View.GONE);
               listItemView.vods_ll.setVisibility(View.VISIBLE);
           } else {
               listItemView.live_ll.setVisibility(View.VISIBLE);
               listItemView.vods_ll.setVisibility(View.GONE);
           }

           // getAnchor must not return null here, because only the avatar lookup below is guarded.
           listItemView.name_tv.setText(liveModel.getAnchor().getNickName());
           listItemView.title_tv.setText(liveModel.getTitle());
           // A fixed label prefix is followed by the stream's admires count.
           listItemView.fans_tv.setText("人气 : " + liveModel.getAdmires());
           listItemView.name_tv2.setText(liveModel.getBrief());
           listItemView.title_tv2.setText(liveModel.getTitle());

           if (liveModel.getAvatar() != null) {
               x.image().bind(listItemView.des_img, liveModel.getAvatar().getUrl(), bgOptions);
           } else  {
               listItemView.des_img.setImageResource(R.mipmap.default_big_img);
           }

           // aurl starts empty. If the anchor or its avatar is null, the exception is swallowed,
           // and the loader is handed the empty string.
           String aurl = "";
           try {
               aurl = liveModel.getAnchor().getAvatar().getUrl();
           } catch (Exception e) {}
           x.image().bind(listItemView.avatar, aurl, avatarOptions);
           // The same anchor avatar is bound into both avatar views, so it appears in whichever
           // section is visible.
           x.image().bind(listItemView.avatar2, aurl, avatarOptions);

           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

               }
           });

       } else if (liveType != LiveType.LIVE_BACK) {
           final LiveModel liveModel = liveMines.get(position);
           listItemView.name_tv.setText(liveModel.getAnchor().getNickName());
           listItemView.fans_tv.setText("人气 : " + liveModel.getAnchor().getInterests());

           String aurl = "";
           try {
               aurl = liveModel.getAnchor().getAvatar().getUrl();
           } catch (Exception e) {}
           x.image().bind(listItemView.avatar, aurl, avatarOptions);

           // The live indicator is shown only while the anchor is on show. Because a new row is
           // inflated each time, the else branch is what hides it.
           if (liveModel.getAnchor().isOnShowing()) {
               listItemView.live_ing_ll.setVisibility(View.VISIBLE);
           } else {
               listItemView.live_ing_ll.setVisibility(View.GONE);
           }

           // Tapping an anchor who is not on show gives a short toast. For an anchor who is on
           // show, the listener does nothing more.
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if (!liveModel.getAnchor().isOnShowing()) {
                       Toast.makeText(context, "当前不在直播", Toast.LENGTH_SHORT).show();
                   }
               }
           });
       }

        return convertView;
    }

    /**
     * Replaces all three lists and the type in one step, so getCount and getView read the same
     * list on the next redraw.
     */
    public void notifyDataChanged(ArrayList<ZBPlayBackModel> liveBacks, ArrayList<LiveModel> liveOns, ArrayList<LiveModel> liveMines, LiveType liveType) {
        this.liveBacks = liveBacks;
        this.liveOns = liveOns;
        this.liveMines = liveMines;
        this.liveType = liveType;
        notifyDataSetChanged();
    }

    /**
     * Stores the two selection flags and redraws the list.
     */
    public void notifyDataChanged(boolean isLeftSel, boolean isRightSel) {
        this.isLeftSel = isLeftSel;
        this.isRightSel = isRightSel;
        notifyDataSetChanged();
    }
}
