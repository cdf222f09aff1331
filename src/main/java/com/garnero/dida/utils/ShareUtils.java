/*
 * Shows a bottom popup grid of five share targets. When one is picked, it closes the popup and
 * opens ShareSDK's one-key share dialog for that platform with a fixed title, message, link and
 * local image. showShare must run first, because it creates popupWindow, which both click
 * listeners use. The images, names and sharesdk_enum arrays are parallel, so one grid position
 * indexes the icon, label and platform name. A content-customize callback then adjusts the fields
 * per platform just before sharing.
 */
package com.garnero.dida.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.garnero.dida.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUtils {

    private Context context;
    private View parent;
    private PopupWindow popupWindow;

    /**
     * The order must match names and sharesdk_enum, because getAdapter loops over images.length
     * and indexes names at the same position.
     */
    private int[] images = new int[]{R.mipmap.logo_wechat,
            R.mipmap.logo_wechatmoments,R.mipmap.logo_sinaweibo,
            R.mipmap.logo_qq,R.mipmap.logo_shortmessage};

    private String[] names = new String[]{"微信好友", "微信朋友圈", "新浪微博","QQ","短信"};

    /**
     * Platform names passed to OnekeyShare.setPlatform and compared against Platform.getName in
     * the customize callback.
     */
    private String[] sharesdk_enum = new String[]{"Wechat", "WechatMoments", "SinaWeibo","QQ","ShortMessage"};
    private String[] dy_enum = new String[]{"wxpy", "wxpyq", "wb","qq","sms"};

    String message = "快来看我的直播吧";
    String link = "http://www.baidu.com";

    /**
     * showShare later casts the context to Activity, so it must be an Activity.
     */
    public ShareUtils(Context context, View parent, String link) {
        this.context = context;
        this.parent = parent;
        this.link = link;
    }


    public void showShare() {
        // Inflated with a null root, so its size comes from the PopupWindow layout params set
        // below.
        View contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.share_popwindow, null);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        gridView.setAdapter(getAdapter());
        gridView.setOnItemClickListener(new ItemClickListener());

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background, together with setFocusable(true), lets PopupWindow close on an outside
        // touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.share_animation);
        openPopWindow(parent);
    }

    private ListAdapter getAdapter() {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < images.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", images[i]);
            map.put("name", names[i]);
            data.add(map);
        }

        // Maps each row's image and name keys to the imageView and textView of share_item, so row
        // 2 shows the Sina Weibo icon with its label.
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, data,
                R.layout.share_item, new String[]{"image", "name"},
                new int[]{R.id.imageView, R.id.textView});
        return simpleAdapter;
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Closes the chooser before the share dialog appears.
            if (popupWindow.isShowing())
                popupWindow.dismiss();

            // The SDK is initialized on every click, right before the share request is built.
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            // 分享时Notification的图标和文字
            oks.setNotification(R.mipmap.ic_launcher,
                    context.getString(R.string.app_name));
            // titleUrl标题的跳转链接
            oks.setTitleUrl(link);
            // title标题
            oks.setTitle("性感日记");
            // text是分享文本
            oks.setText(message);
            // imagePath是图片的本地路径
            oks.setImagePath(KYConfig.SDCARD_PIC_DIR_NAME + "ic_launcher.png");
            // url分享链接
            oks.setUrl(link);
            oks.setNotification(R.mipmap.ic_launcher,
                    context.getString(R.string.app_name));
            // 启动分享GUI
            oks.setDialogMode();
            // The grid position picks the platform, so position 4 gives ShortMessage.
            oks.setPlatform(sharesdk_enum[position]);
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
            oks.show(context);
        }
    }

    public void openPopWindow(View v) {
        // Anchors the popup to the bottom of the window that contains parent, with zero offsets.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Overrides the shared fields per platform. Sina Weibo gets the link appended to its text,
     * Wechat Moments uses the message as its title, and short messages drop the image and keep
     * text only. Any other platform name keeps the fields as they were set.
     */
    private class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if ("Wechat".equals(platform.getName()) || "QQ".equals(platform.getName())) {
                paramsToShare.setText(message);
                paramsToShare.setTitle("性感日记");
                paramsToShare.setUrl(link);
                paramsToShare.setImagePath(KYConfig.SDCARD_PIC_DIR_NAME + "ic_launcher.png");
            } else if ("SinaWeibo".equals(platform.getName())) {
                paramsToShare.setText(message + link);
                paramsToShare.setTitle("性感日记");
                paramsToShare.setTitleUrl(link);
                paramsToShare.setImagePath(KYConfig.SDCARD_PIC_DIR_NAME + "ic_launcher.png");
            } else if ("WechatMoments".equals(platform.getName())) {
                paramsToShare.setTitle(message);
                paramsToShare.setUrl(link);
                paramsToShare.setImagePath(KYConfig.SDCARD_PIC_DIR_NAME + "ic_launcher.png");
            } else if ("ShortMessage".equals(platform.getName())) {
                paramsToShare.setImagePath(null);
                paramsToShare.setText(message);
            }
        }


    }
}
