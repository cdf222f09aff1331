// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served by any registry): show() builds the
// platform and its ShareParams, runs the customize callback, then hands title, text and link to Android's
// own share (ACTION_SEND, text/plain, through a chooser).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private String notificationText;
    private ShareContentCustomizeCallback callback;

    public void setNotification(int icon, String title) {
        notificationText = title;
    }

    public void setTitle(String title) { params.setTitle(title); }

    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }

    public void setText(String text) { params.setText(text); }

    public void setImagePath(String imagePath) { }

    public void setUrl(String url) { params.setUrl(url); }

    public void setDialogMode() {
    }

    public void setPlatform(String platform) { this.platform = platform; }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { this.callback = callback; }

    public void show(Context context) {
        callback.onShare(new Platform(platform), params);
        StringBuilder text = new StringBuilder(String.valueOf(params.getText()));
        String link = params.getUrl() != null ? params.getUrl() : params.getTitleUrl();
        if (link != null && text.indexOf(link) < 0) text.append('\n').append(link);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(send, notificationText));
    }
}
