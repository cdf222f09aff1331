/*
 * Keeps one shared list of open activities so all screens except MainActivity can be closed
 * together, and clears the stored login when a session ends. Screens register through addActivity.
 * exitMain finishes each listed screen that is not a MainActivity and drops it. relogin and
 * forgetLogin are static and never touch the list.
 */
package com.garnero.dida.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.MainActivity;
import com.garnero.dida.model.LoginUserData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 打开的界面列表: 返回主界面, 重新登录
 */
public class ExitUtil {
    private static ExitUtil instance;
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static synchronized ExitUtil getInstance() {
        if (instance == null) instance = new ExitUtil();
        return instance;
    }

    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            // Screens already finishing are pruned on each add, so the list drops closed screens
            // without a separate unregister call.
            if (it.next().isFinishing()) it.remove();
        }
        activities.add(activity);
    }

    /** Finishes every open screen but MainActivity. */
    public void exitMain() {
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (!(activity instanceof MainActivity)) {
                activity.finish();
                it.remove();
            }
        }
    }

    /** The session is gone (403): forget the token and user and ask for a login. */
    public static void relogin(Activity activity) {
        // A null activity makes this do nothing, and the stored login is kept.
        if (activity == null) return;
        forgetLogin(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Forgets the stored token and user (403 and logout). */
    public static void forgetLogin(Context context) {
        // The token, the saved user and the in-memory user are each cleared, so no copy of the old
        // session survives.
        SharedPreUtils.clearSharePre(context, KYConfig.SHAREDPRE_FILENAME, "token");
        SharedPreUtils.saveLoginUserData(context, null);
        LoginUserData.resetInstance(null);
    }
}
