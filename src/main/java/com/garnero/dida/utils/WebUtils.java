/*
 * Opens the screen that matches a clicked banner's slider target: product detail for "material",
 * an image pager over all banners for "pic", and an in-app browser for any other value. A null
 * banner or a null target opens nothing.
 */
package com.garnero.dida.utils;

import android.content.Context;
import android.content.Intent;

import com.garnero.dida.android.ImagePagerActivity;
import com.garnero.dida.android.ProductDetailActivity;
import com.garnero.dida.android.WebBrowser;
import com.garnero.dida.model.Banner;

import java.util.ArrayList;

/**
 * 网页跳转
 */

public class WebUtils {

    public static final int BACK_PAGE_DEFAULT = 0;
    public static final int BACK_PAGE_HOME = 1;
    public static final int BACK_PAGE_GUIDE = 2;

    public static void webUrlJump(Context ct, Banner banner, ArrayList<Banner> allBanners) {
        if (banner == null) {
            return;
        }
        Utils.log("Banner->click+url->" + banner.getUrl() + "<>type->" + banner.getInteractionTarget());
        // getSliderTarget() picks the destination; a null target falls through without starting
        // any activity.
        if (banner != null && banner.getSliderTarget() != null) {
            // equals is case-sensitive, so "Material" goes to the browser branch.
            if (banner.getSliderTarget().equals("material")) {
                ct.startActivity(new Intent(ct, ProductDetailActivity.class)
                        .putExtra("materialData", banner.getTarget()));
            } else if(banner.getSliderTarget().equals("pic")){
                Intent intent=new Intent(ct, ImagePagerActivity.class);
                int position=0;
                ArrayList<String> array=new ArrayList<>();
                // Collects every banner's URL in order and records the clicked banner's index by
                // id so the pager opens on it. Clicking the second of three banners sends three
                // URLs and index 1. If ids repeat, the last match wins.
                for (int i=0;i<allBanners.size();i++){
                    Banner _b=allBanners.get(i);
                    if(_b.getId().equals(banner.getId())){
                        position=i;
                    }
                    array.add(_b.getUrl());
                }
                // The array is sized to the list so that toArray fills it in place.
                String[] urls= new String[allBanners.size()];
                intent.putExtra("image_urls",array.toArray(urls));
                intent.putExtra("image_index",position);
                ct.startActivity(intent);
            }else {
                // Any other target opens WebBrowser with the banner's title and URL as extras.
                Intent intent = new Intent(ct, WebBrowser.class);
                intent.putExtra("title", banner.getTitle());
                intent.putExtra("url", banner.getUrl());
                ct.startActivity(intent);
            }
        }
    }
}
