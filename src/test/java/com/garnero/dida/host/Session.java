package com.garnero.dida.host;

import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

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
        // No token exists yet, so none is sent. The user name holds a space, so it is URL-encoded
        // and the space becomes "+". The password goes out as its MD5 string.
        String data = call("POST", "customer/signin", null, "userName=" + URLEncoder.encode(USER, "UTF-8") + "&password=" + MD5Util.getMD5String(PASSWORD));
        LoginUserData user = JsonTools.gson.fromJson(data, LoginUserData.class);
        LoginUserData.resetInstance(user);
        // api reads this "token" entry back, so it has to be written before any api call.
        SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "token", user.getToken());
        SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "usrStr", USER);
        SharedPreUtils.saveLoginUserData(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Calls the backend as the signed-in user (the token the app stored), with an optional body; the answer's data as JSON. */
    public static String api(String method, String path, String body) throws Exception {
        // If nothing was stored the token is null, and call then sends no authorization header.
        return call(method, path, SharedPreUtils.getStrSharePre(RuntimeEnvironment.getApplication(), KYConfig.SHAREDPRE_FILENAME, "token"), body);
    }

    /**
     * Returns only the "data" member of the JSON answer, written back out as JSON text. If the
     * answer has no "data", get gives null and toString throws. A status that is not a success
     * makes getInputStream throw an IOException.
     */
    private static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Urls.DOMAIN + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) {
            conn.setRequestProperty("authorization", token);
        }
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().get("data").toString();
        }
    }
}
