/*
 * Feeds a list with rows of one of three kinds, chosen by adapterType: a single WebView row that
 * renders an HTML string, live rows (or one placeholder row when there are none), or comment rows.
 * Every row inflates the same layout, which holds all three sections. getView shows the section
 * for the current mode and hides the other two. notifyDataChanged replaces the HTML, lists and
 * mode together and then redraws. For comment rows, resetImg shows up to five picture slots and
 * makes each one open ImagesActivity at its own index.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnero.dida.android.ImagesActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.CommentModel;
import com.garnero.dida.model.ZBPlayBackModel;
import com.garnero.dida.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 商品详情类的Adapter
 */
public class PDWebAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    /**
     * Set again each time a WEB row is bound, so it only ever holds the settings of the WebView
     * bound most recently.
     */
    private WebSettings mWebSettings;

    private String html;
    private ArrayList<ZBPlayBackModel> lives;
    private ArrayList<CommentModel> comments;
    /**
     * Selects both the row count in getCount and the binding branch in getView; it changes only
     * through the constructor or notifyDataChanged.
     */
    private AdapterType adapterType;

    /**
     * Circular options that show the default avatar while loading; used only for the comment
     * author's avatar.
     */
    ImageOptions avatarOptions;

    public enum AdapterType {
        WEB, LIVE, COMMENT
    }

    /**
     * View holder with fields for all three sections, because one layout serves every mode; it is
     * kept in the row view's tag so lookups happen once per inflated view.
     */
    public final class ListItemView {

        public ImageView des_img;
        public TextView fans_tv;
        public TextView title_tv;
        public LinearLayout live_ll;
        public RelativeLayout live_nor_rl;
        public TextView empty_tv;

        public LinearLayout comment_ll;
        public ImageView c_avatar;
        public TextView name_tv;
        public TextView c_name_tv;
        public TextView c_lv_tv;
        public TextView c_des_tv;
        public TextView c_time_tv;

        public WebView myWebView;

        public ImageView avatar;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView img4;
        public ImageView img5;
    }


    public PDWebAdapter(Context context, String html, ArrayList<ZBPlayBackModel> lives, ArrayList<CommentModel> comments, AdapterType adapterType) {
        this.context = context;
        this.html = html;
        this.lives = lives;
        this.comments = comments;
        this.adapterType = adapterType;
        listContainer = LayoutInflater.from(context);
        avatarOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.default_avatar)
                .setCircular(true).build();
    }

    @Override
    public int getCount() {
        // WEB always gives 1 row. LIVE with a null or empty list also gives 1, so the empty
        // placeholder row can appear; with 3 lives it gives 3. COMMENT with a null list gives 0,
        // so getView never reaches comments.get on a null list.
        int count = 1;
        if (adapterType == AdapterType.WEB) {
            count = 1;
        } else if (adapterType == AdapterType.LIVE) {
            if (lives == null || lives.size() == 0) {
                count = 1;
            } else {
                count = lives.size();
            }
        } else {
            count = comments == null ? 0 : comments.size();
        }

        return count;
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
        ListItemView listItemView = null;

        // A new view is inflated without a parent, and every section's children are looked up
        // once; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.activity_product_detail_item_web, null);
            listItemView.myWebView = (WebView) convertView.findViewById(R.id.myWebView);

            listItemView.comment_ll = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            listItemView.live_ll = (LinearLayout) convertView.findViewById(R.id.live_ll);

            listItemView.c_avatar = (ImageView) convertView.findViewById(R.id.c_avatar);
            listItemView.c_name_tv = (TextView) convertView.findViewById(R.id.c_name_tv);
            listItemView.c_lv_tv = (TextView) convertView.findViewById(R.id.c_lv_tv);
            listItemView.c_des_tv = (TextView) convertView.findViewById(R.id.c_des_tv);
            listItemView.c_time_tv = (TextView) convertView.findViewById(R.id.c_time_tv);

            listItemView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            listItemView.live_nor_rl = (RelativeLayout) convertView.findViewById(R.id.live_nor_rl);

            listItemView.empty_tv = (TextView) convertView.findViewById(R.id.empty_tv);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.fans_tv = (TextView) convertView.findViewById(R.id.fans_tv);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.liveon_des_img);
            listItemView.avatar = (ImageView) convertView.findViewById(R.id.liveon_avater);

            listItemView.img1 = (ImageView) convertView.findViewById(R.id.img1);
            listItemView.img2 = (ImageView) convertView.findViewById(R.id.img2);
            listItemView.img3 = (ImageView) convertView.findViewById(R.id.img3);
            listItemView.img4 = (ImageView) convertView.findViewById(R.id.img4);
            listItemView.img5 = (ImageView) convertView.findViewById(R.id.img5);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Each branch sets the visibility of all three sections, because a recycled row may still
        // show the section of an earlier mode.
        if (adapterType == AdapterType.WEB) {
            listItemView.live_ll.setVisibility(View.GONE);
            listItemView.comment_ll.setVisibility(View.GONE);
            listItemView.myWebView.setVisibility(View.VISIBLE);

            // These settings are applied on every bind of the WEB row: JavaScript is on, access
            // from file pages to other file or universal URLs is off, and zoom is enabled.
            mWebSettings = listItemView.myWebView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setLightTouchEnabled(true);
            mWebSettings.setSupportZoom(true);
            listItemView.myWebView.setHapticFeedbackEnabled(false);// 设置没有长按效果

            listItemView.myWebView.loadDataWithBaseURL("file:///sdcard/", html, "text/html", "utf-8", "");
        } else if (adapterType == AdapterType.LIVE) {
            listItemView.live_ll.setVisibility(View.VISIBLE);
            listItemView.myWebView.setVisibility(View.GONE);
            listItemView.comment_ll.setVisibility(View.GONE);
            // With no lives, only the empty-state text shows; otherwise the text is hidden and the
            // live block is shown.
            if (lives == null || lives.size() == 0) {
                listItemView.empty_tv.setVisibility(View.VISIBLE);
                listItemView.live_nor_rl.setVisibility(View.GONE);
            } else {
                listItemView.empty_tv.setVisibility(View.GONE);
                listItemView.live_nor_rl.setVisibility(View.VISIBLE);
            }
        } else {
            listItemView.comment_ll.setVisibility(View.VISIBLE);
            listItemView.live_ll.setVisibility(View.GONE);
            listItemView.myWebView.setVisibility(View.GONE);

            // position is below comments.size() here, because getCount returned that size in
            // COMMENT mode.
            CommentModel detail = comments.get(position);

            // Any exception in this block stops the setters that follow it and is ignored. For
            // example, a null customer leaves the name, level, time and avatar as the recycled
            // view had them, while the note is already set.
            try {
                listItemView.c_des_tv.setText(detail.getNote());
                listItemView.c_name_tv.setText(detail.getCustomer().getNickName());
                listItemView.c_lv_tv.setText(detail.getCustomer().getUserLevel() + "");
                listItemView.c_time_tv.setText(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", detail.getCreatedAt() / 1000));
                x.image().bind(listItemView.c_avatar, detail.getCustomer().getAvatar().getUrl(), avatarOptions);
            } catch (Exception e) {

            }
            // A null picture list is treated as an empty one, so all five slots are hidden. This
            // block has its own try, so a failure here does not undo the text bound above.
            try {
                if (detail.getPictures() == null) {
                    resetImg(listItemView, new ArrayList<>(), position);
                } else {
                    resetImg(listItemView, detail.getPictures(), position);
                }
            } catch (Exception e) {

            }

        }

        return convertView;
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged(String html, ArrayList<ZBPlayBackModel> lives, ArrayList<CommentModel> comments, AdapterType adapterType) {
        this.html = html;
        this.lives = lives;
        this.comments = comments;
        this.adapterType = adapterType;

        notifyDataSetChanged();
    }

    /**
     * First sets slot visibility from the list size; with 3 pictures, img1 to img3 are visible and
     * img4 and img5 are gone. A size above 5 falls to default and leaves visibility as it was,
     * while only the first five pictures are bound.
     */
    public void resetImg(final ListItemView listItemView, final List<AvatarData> pics, final int position) {
        int count = pics.size();

        switch (count) {
            case 0:
                listItemView.img1.setVisibility(View.GONE);
                listItemView.img2.setVisibility(View.GONE);
                listItemView.img3.setVisibility(View.GONE);
                listItemView.img4.setVisibility(View.GONE);
                listItemView.img5.setVisibility(View.GONE);
                break;
            case 1:
                listItemView.img1.setVisibility(View.VISIBLE);
                listItemView.img2.setVisibility(View.GONE);
                listItemView.img3.setVisibility(View.GONE);
                listItemView.img4.setVisibility(View.GONE);
                listItemView.img5.setVisibility(View.GONE);
                break;
            case 2:
                listItemView.img1.setVisibility(View.VISIBLE);
                listItemView.img2.setVisibility(View.VISIBLE);
                listItemView.img3.setVisibility(View.GONE);
                listItemView.img4.setVisibility(View.GONE);
                listItemView.img5.setVisibility(View.GONE);
                break;
            case 3:
                listItemView.img1.setVisibility(View.VISIBLE);
                listItemView.img2.setVisibility(View.VISIBLE);
                listItemView.img3.setVisibility(View.VISIBLE);
                listItemView.img4.setVisibility(View.GONE);
                listItemView.img5.setVisibility(View.GONE);
                break;
            case 4:
                listItemView.img1.setVisibility(View.VISIBLE);
                listItemView.img2.setVisibility(View.VISIBLE);
                listItemView.img3.setVisibility(View.VISIBLE);
                listItemView.img4.setVisibility(View.VISIBLE);
                listItemView.img5.setVisibility(View.GONE);
                break;
            case 5:
                listItemView.img1.setVisibility(View.VISIBLE);
                listItemView.img2.setVisibility(View.VISIBLE);
                listItemView.img3.setVisibility(View.VISIBLE);
                listItemView.img4.setVisibility(View.VISIBLE);
                listItemView.img5.setVisibility(View.VISIBLE);
                break;

            default:

                break;
        }

        // Picture i is bound into slot i+1; indices from 5 up reach default and are not shown.
        for (int i = 0; i < pics.size(); i++) {
            AvatarData pic = pics.get(i);

            switch (i) {
                case 0:
                    x.image().bind(listItemView.img1, pic.getUrl());
                    break;
                case 1:
                    x.image().bind(listItemView.img2, pic.getUrl());
                    break;
                case 2:
                    x.image().bind(listItemView.img3, pic.getUrl());
                    break;
                case 3:
                    x.image().bind(listItemView.img4, pic.getUrl());
                    break;
                case 4:
                    x.image().bind(listItemView.img5, pic.getUrl());
                    break;

                default:

                    break;
            }

        }

        // Listeners are set on all five slots whatever their visibility. Each one passes the whole
        // list, cast to Serializable for the Intent extra, together with its fixed index, so the
        // viewer opens at the tapped picture.
        listItemView.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        context, ImagesActivity.class)
                        .putExtra("data", (Serializable) pics)
                        .putExtra("position", 0));
            }
        });

        listItemView.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        context, ImagesActivity.class)
                        .putExtra("data", (Serializable) pics)
                        .putExtra("position", 1));
            }
        });

        listItemView.img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        context, ImagesActivity.class)
                        .putExtra("data", (Serializable) pics)
                        .putExtra("position", 2));
            }
        });

        listItemView.img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        context, ImagesActivity.class)
                        .putExtra("data", (Serializable) pics)
                        .putExtra("position", 3));
            }
        });

        listItemView.img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                        context, ImagesActivity.class)
                        .putExtra("data", (Serializable) pics)
                        .putExtra("position", 4));
            }
        });

    }
}
