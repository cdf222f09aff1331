/*
 * Stores Serializable model objects in the device_data preferences file as Base64 text of their
 * Java-serialized bytes, and reads them back the same way. The preferences handle is a static
 * field set by the constructor, so the static login-data methods work only after some instance
 * exists. Before that, their NullPointerException is caught: saving does nothing and loading
 * returns null. Every failure, including a missing key or a class that cannot be serialized, is
 * printed and swallowed.
 */
package com.garnero.dida.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 保存 Object
 *
 */
public class SharedObjectUtils {
    private Context context;
    /**
     * Shared by all instances. Each construction replaces it with the preferences of the newly
     * passed context.
     */
    private static SharedPreferences shared;

    public SharedObjectUtils(Context context) {
        this.context = context;
        shared = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
    }

    public static void saveLoginUserData(LoginUserData loginUserData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(loginUserData);
            // Base64.DEFAULT output can include line breaks, and decoding with the same flag
            // reverses it.
            String oAuth_Base64 = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));

            SharedPreferences.Editor editor = shared.edit();
            editor.putString("loginUserData", oAuth_Base64);
            // commit writes synchronously, and its boolean result is ignored here.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static LoginUserData getLoginUserData() {

        LoginUserData user = null;
        try {
            String productBase64 = shared.getString("loginUserData", null);
            // With no stored value, productBase64 is null, so getBytes throws and the method
            // returns null.
            byte[] base64 = android.util.Base64.decode(productBase64.getBytes(), android.util.Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            user = (LoginUserData) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }


    public void saveDeviceData(UserInfo user) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(user);
            String oAuth_Base64 = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));

            SharedPreferences.Editor editor = shared.edit();
            editor.putString("userData", oAuth_Base64);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public UserInfo getDeviceData() {

        UserInfo device = null;
        try {
            String productBase64 = shared.getString("userData", null);
            byte[] base64 = android.util.Base64.decode(productBase64.getBytes(), android.util.Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            device = (UserInfo) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    public boolean clearSharePre() {
        SharedPreferences.Editor editor = shared.edit();
        // Removes only the login entry. The userData entry written by saveDeviceData stays.
        editor.remove("loginUserData");
        return editor.commit();
    }
}
