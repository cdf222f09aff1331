// Stand-in for the yancy image-selector library's ImageConfig (not served by any registry), from CommentActivity's
// calls. The picker is always multi-select and has no title text and no camera, so those settings are not kept.
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader loader;
    int steepToolBarColor, titleBgColor, titleSubmitTextColor;
    int maxSize;
    ArrayList<String> pathList;
    int requestCode;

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

        public Builder titleTextColor(int color) { return this; }

        public Builder titleSubmitTextColor(int color) { c.titleSubmitTextColor = color; return this; }

        public Builder mutiSelect() { return this; }

        public Builder mutiSelectMaxSize(int max) { c.maxSize = max; return this; }

        public Builder pathList(ArrayList<String> paths) { c.pathList = new ArrayList<>(paths); return this; }

        public Builder filePath(String path) { return this; }

        public Builder showCamera() { return this; }

        public Builder requestCode(int code) { c.requestCode = code; return this; }

        public ImageConfig build() { return c; }
    }
}
