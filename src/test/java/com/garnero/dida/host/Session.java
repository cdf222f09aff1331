package com.garnero.dida.host;

import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.SharedPreUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Signs the seeded user in on the backend stand-in and stores what the app's own login stores. */
public final class Session {
    public static final String USER = "39 3331234567";
    public static final String PASSWORD = "123456";

    private Session() {
    }

    public static LoginUserData signIn() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://app.shop-backend.example/customer/signin").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("userName=" + URLEncoder.encode(USER, "UTF-8") + "&password=" + MD5Util.getMD5String(PASSWORD)).getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(body);
        }
        String data = new JSONObject(body.toString("UTF-8")).getJSONObject("data").toString();
        LoginUserData user = JsonTools.gson.fromJson(data, LoginUserData.class);
        LoginUserData.resetInstance(user);
        SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "token", user.getToken());
        SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "usrStr", USER);
        SharedPreUtils.saveLoginUserData(RuntimeEnvironment.getApplication(), user);
        return user;
    }
}
