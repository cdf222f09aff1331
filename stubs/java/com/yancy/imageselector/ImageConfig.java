// Stand-in for the yancy image-selector library's ImageConfig (not served by any registry), from CommentActivity's calls.
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader loader;
    int steepToolBarColor, titleBgColor = 0xff333333, titleTextColor = 0xffffffff, titleSubmitTextColor = 0xffffffff;
    boolean mutiSelect, showCamera;
    int maxSize = 9;
    ArrayList<String> pathList = new ArrayList<>();
    String filePath;
    int requestCode = ImageSelector.REQUEST_CODE;

    private ImageConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImageConfig c;

        public Builder(ImageLoader loader) {
            c = new ImageConfig(loader);
        }

        public Builder steepToolBarColor(int color) { c.steepToolBarColor = color; return this; }

        public Builder titleBgColor(int color) { c.titleBgColor = color; return this; }

        public Builder titleTextColor(int color) { c.titleTextColor = color; return this; }

        public Builder titleSubmitTextColor(int color) { c.titleSubmitTextColor = color; return this; }

        public Builder mutiSelect() { c.mutiSelect = true; return this; }

        public Builder mutiSelectMaxSize(int max) { c.maxSize = max; return this; }

        public Builder pathList(ArrayList<String> paths) { c.pathList = new ArrayList<>(paths); return this; }

        public Builder filePath(String path) { c.filePath = path; return this; }

        public Builder showCamera() { c.showCamera = true; return this; }

        public Builder requestCode(int code) { c.requestCode = code; return this; }

        public ImageConfig build() { return c; }
    }
}
