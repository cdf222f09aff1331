// Stand-in for xUtils3's org.xutils.image.ImageOptions (not served by any registry), written from this app's callers.
package org.xutils.image;

import org.xutils.http.RequestParams;

public class ImageOptions {
    int loadingDrawableId;
    int failureDrawableId;
    boolean circular;
    ParamsBuilder paramsBuilder;

    public interface ParamsBuilder {
        RequestParams buildParams(RequestParams params, ImageOptions options);
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) { options.loadingDrawableId = id; return this; }

        public Builder setFailureDrawableId(int id) { options.failureDrawableId = id; return this; }

        public Builder setCircular(boolean circular) { options.circular = circular; return this; }

        /** The memory cache is always used (every caller asks for it). */
        public Builder setUseMemCache(boolean use) { return this; }

        public Builder setParamsBuilder(ParamsBuilder builder) { options.paramsBuilder = builder; return this; }

        public ImageOptions build() { return options; }
    }
}
