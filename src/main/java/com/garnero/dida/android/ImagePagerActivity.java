/*
 * Shows a swipeable pager of remote pictures with a "current/total" title. It reads the URLs and
 * the start page through readUrls and readIndex, which ImagesActivity overrides to take them from
 * other extras. Each page is a new ImageView that xUtils' image loader fills from its URL, and the
 * view is removed again when the pager drops the page.
 */
package com.garnero.dida.android;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.x;

/**
 * Pages through the pictures of extra "image_urls" (String[]), starting at extra "image_index".
 */
public class ImagePagerActivity extends BaseActivity {
    private String[] urls;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_layout);
        urls = readUrls();
        titleTv = (TextView) findViewById(R.id.title_tv);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Builds the page view, adds it to the container and returns the view itself as the
            // page key, which isViewFromObject compares by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePagerActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(iv);
                x.image().bind(iv, urls[position]);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // Sets the title by hand because the pager reports no page change when the start page is
        // already current, as with index 0. With index 2 of 5 URLs the title reads "3/5".
        pager.setCurrentItem(readIndex());
        showPosition(readIndex());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns the zero-based position into a one-based one, so position 0 of 4 URLs reads "1/4".
     */
    private void showPosition(int position) {
        titleTv.setText((position + 1) + "/" + urls.length);
    }

    protected String[] readUrls() {
        return getIntent().getStringArrayExtra("image_urls");
    }

    protected int readIndex() {
        return getIntent().getIntExtra("image_index", 0);
    }
}
