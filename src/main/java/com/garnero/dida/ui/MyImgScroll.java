/*
 * start copies the caller's image views and binds each banner URL into its view through xUtils. It
 * then inflates one dot per page into ovalLayout, installs a new adapter over the copy, and
 * schedules advance on a main-thread Handler. advance moves to the next page, wrapping to the
 * first, and reposts itself every scrollMillis until stopTimer removes it. A page-change listener
 * keeps the dots in step with whichever page is showing.
 */
package com.garnero.dida.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnero.dida.model.Banner;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Banner pager: one page per image view, each showing its banner's picture, a row of indicator
 * dots, and an automatic advance every scrollMillis. start() may be called again at any time
 * (callers restart it with a growing list); clicks go to the image views' own listeners.
 */
public class MyImgScroll extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last URL bound to each image view, so a restart with the same view and URL skips a reload;
     * the weak keys let views that are dropped be collected.
     */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();
    private ArrayList<View> dots = new ArrayList<View>();
    /**
     * Background resources for the current and other dots, and the delay in ms between automatic
     * advances.
     */
    private int focusedResId, normalResId, scrollMillis;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps with modulo: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. With 0 or 1
                // page nothing moves.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Reposts even when nothing moved, so the loop lasts until stopTimer; it is posted
            // only when start saw a positive scrollMillis.
            handler.postDelayed(this, scrollMillis);
        }
    };

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for automatic and swiped page changes alike.
                showDot(position);
            }
        });
    }

    public void start(Activity act, final ArrayList<ImageView> views, ArrayList<Banner> banners, int scrollMillis,
                      LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int focusedResId, int normalResId) {
        // Removes a pending advance first, so calling start again never leaves two timer loops
        // running.
        stopTimer();
        this.scrollMillis = scrollMillis;
        this.focusedResId = focusedResId;
        this.normalResId = normalResId;
        // Copied, so later changes to the caller's list cannot change the adapter's page count.
        final ArrayList<ImageView> pages = new ArrayList<ImageView>(views);
        for (int i = 0; i < pages.size(); i++) {
            // banners is indexed by page position, so it needs at least as many entries as views,
            // or get throws IndexOutOfBoundsException.
            String url = banners.get(i).getUrl();
            // Null or empty URLs are skipped and the view keeps what it showed; an unchanged URL
            // for the same view is not bound again.
            if (url != null && !url.equals("") && !url.equals(boundUrls.get(pages.get(i)))) {
                boundUrls.put(pages.get(i), url);
                x.image().bind(pages.get(i), url);
            }
        }
        // A new list and an emptied ovalLayout, so the dot count always equals pages.size().
        dots = new ArrayList<View>();
        ovalLayout.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            // Inflated with attachToRoot false and then added, so each dot row gets ovalLayout's
            // layout params; the child with ovalLayoutItemId is the view that gets recoloured.
            View item = LayoutInflater.from(act).inflate(ovalLayoutId, ovalLayout, false);
            ovalLayout.addView(item);
            dots.add(item.findViewById(ovalLayoutItemId));
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // start reuses the same ImageViews, so a page may still be attached from the
                // previous adapter, and addView throws IllegalStateException for a view that
                // already has a parent.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The listener fires only on page changes, so the first dot is lit here.
        showDot(0);
        // A scrollMillis of 0 or less disables automatic advance.
        if (scrollMillis > 0) {
            handler.postDelayed(advance, scrollMillis);
        }
    }

    public void stopTimer() {
        handler.removeCallbacks(advance);
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Each dot gets one of the two resources; a position past the last dot lights none.
            dots.get(i).setBackgroundResource(i == position ? focusedResId : normalResId);
        }
    }
}
