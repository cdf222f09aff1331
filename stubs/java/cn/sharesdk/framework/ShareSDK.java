// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): sharing goes to Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
