package com.garnero.dida.android;

import com.garnero.dida.model.AvatarData;

import java.util.List;

/**
 * The same picture pager for extra "data" (a List of AvatarData) starting at extra "position".
 */
public class ImagesActivity extends ImagePagerActivity {
    @Override
    protected String[] readUrls() {
        List<AvatarData> pics = (List<AvatarData>) getIntent().getSerializableExtra("data");
        String[] urls = new String[pics.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = pics.get(i).getUrl();
        }
        return urls;
    }

    @Override
    protected int readIndex() {
        return getIntent().getIntExtra("position", 0);
    }
}
