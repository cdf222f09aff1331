// Stand-in for ShareSDK's Platform (cn.sharesdk, not served by any registry): a share target named like
// "Wechat" or "SinaWeibo", and the content handed to it. The share is text only, so an image path is not kept.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String title, titleUrl, text, url;

        public void setTitle(String title) { this.title = title; }

        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public void setText(String text) { this.text = text; }

        public void setUrl(String url) { this.url = url; }

        public void setImagePath(String imagePath) { }

        public String getTitle() { return title; }

        public String getTitleUrl() { return titleUrl; }

        public String getText() { return text; }

        public String getUrl() { return url; }
    }
}
