/*
 * Static helpers read and write SharedPreferences values, and every write commits synchronously.
 * Most take a Context and file name, while two go through x.app() to the file named by
 * KYConfig.SHAREDPRE_FILENAME. A separate pair tracks which screens have shown their guide by
 * keeping a '|'-joined list of names under one key in the my_pref file. The logged-in user is kept
 * in the "ky" file as a Java-serialized object encoded in Base64, so saveLoginUserData and
 * readLoginUserData must agree on that file, the "user" key and the encoding.
 */
package com.garnero.dida.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.garnero.dida.model.LoginUserData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.xutils.x;

/**
 * SharedPreferences读写工具
 */
public class SharedPreUtils {
	/**
	 * Public so other code can open the same file; of the methods here, only activityIsGuided and
	 * setIsGuided use it.
	 */
	public static final String SHAREDPREFERENCES_NAME = "my_pref";	// SharredPreferences缓存文件
	/**
	 * The value is a string of names, each prefixed with '|', for example
	 * "|MainActivity|CartActivity".
	 */
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity"; //用来保存已介绍过的页面

	// SharedPreferrences文件读写
	public static void setSharePre(Context context, String file_name, final String key, final String value) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, value);
		// commit() writes before returning; its boolean result is dropped here, unlike in the
		// clearSharePre methods.
		editor.commit();
	}
	
	public static void setBooleanSharePre(Context context, String file_name, final String key, final boolean value) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Int overload of setSharePre; it writes the same way as setIntSharePre(Context, String,
	 * String, int).
	 */
	public static void setSharePre(Context context,String file_name, final String key, final int value) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static String getStrSharePre(Context context, String file_name, final String key) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		// A missing key gives ""; a key stored under another type makes getString throw
		// ClassCastException.
		String value = pre.getString(key, "");
		return value;
	}

	public static boolean getBooleanSharePre(Context context, String file_name, final String key) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		boolean value = pre.getBoolean(key, false);
		return value;
	}

	public static boolean getBooleanSharePre(Context context, String file_name, final String key, final boolean defaultV) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		boolean value = pre.getBoolean(key, defaultV);
		return value;
	}

	public static int getIntSharePre(Context context, String file_name, final String key) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		// A missing key returns 0, so an absent key and a stored 0 look the same to the caller.
		int value = pre.getInt(key, 0);
		return value;
	}

	public static int getIntSharePre(final String key, final int defaultInt) {
		// Uses the application from x.app() and a fixed file name instead of a caller-supplied
		// Context and file, so it pairs with setIntSharePre(key, value) below.
		SharedPreferences pre = x.app().getSharedPreferences(KYConfig.SHAREDPRE_FILENAME, Context.MODE_PRIVATE);
		int value = pre.getInt(key, defaultInt);
		return value;
	}
	public static void setIntSharePre(final Context context, String file_name,final String key, final int value) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static void setIntSharePre(final String key, final int value) {
		SharedPreferences pre = x.app().getSharedPreferences(KYConfig.SHAREDPRE_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static boolean clearSharePre(Context context, String file_name, final String key) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.remove(key);
		// Returns commit()'s result, which is true when the removal reached storage.
		return editor.commit();
	}
	
	public static boolean clearSharePre(Context context, final String file_name) {
		SharedPreferences pre = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// Removes every key in the file, not just one entry.
		return editor.clear().commit();
	}

	public static boolean activityIsGuided(final Context context, final String className) {
		// A null context, a null name or an empty name counts as not guided.
		if ((context == null) || (className == null) || ("".equalsIgnoreCase(className))) {
			return false;
		}

		String classNames = (context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)).getString(KEY_GUIDE_ACTIVITY, "");
		// The pipe is escaped because split takes a regex, where a bare | would split between
		// every character. The stored value starts with '|', so the first element is "", which
		// never equals the non-empty className; for example, "|Main|Cart" splits to ["", "Main",
		// "Cart"].
		String[] classNameList = classNames.split("\\|");

		for (String name : classNameList) {
			// The comparison ignores case, so "main" matches a stored "Main".
			if (className.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	public static void setIsGuided(final Context context, final String className) {
		if ((context == null) || (className == null) || ("".equalsIgnoreCase(className))) {
			return;
		}

		String classNames = (context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)).getString(KEY_GUIDE_ACTIVITY, "");
		StringBuilder sb = new StringBuilder(classNames);
		// Appends without checking for an existing entry, so calling twice stores the name twice.
		// Starting from "", the result is "|Main".
		sb.append("|").append(className);

		(context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)).edit().putString(KEY_GUIDE_ACTIVITY, sb.toString()).commit();
	}

	/**
	 *  以序列化对象形式存储登录用户，传入null时清空
	 * @param context
	 * @param user
	 */
	public static void saveLoginUserData(Context context, LoginUserData user) {
		// The user data lives in its own "ky" file, apart from the other files used here.
		SharedPreferences sharedPreferences = context.getSharedPreferences("ky", Context.MODE_PRIVATE);
		// A null user clears the whole "ky" file, removing every key stored there, not only
		// "user".
		if (user == null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}else{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			// If an IOException occurs while serializing, nothing is written and any earlier
			// "user" value stays in place.
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(user);
				// Base64.DEFAULT inserts line breaks; readLoginUserData decodes with the same
				// flag.
				String oAuth_Base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("user", oAuth_Base64);
				//保存
				editor.commit();
			} catch (IOException e) {
			}
			Log.i("ok", "存储成功");
		}
	}
	public static LoginUserData readLoginUserData(Context context){
		LoginUserData user = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("ky", Context.MODE_PRIVATE);
		// A missing key yields "", which decodes to an empty array. The ObjectInputStream
		// constructor then throws an EOFException, which is caught below, and the method returns
		// null. Decoding sits outside the try, so malformed Base64 raises IllegalArgumentException
		// to the caller.
		String productBase64 = sharedPreferences.getString("user", "");
		//读取字节
		byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
		//封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			//再次封装
			ObjectInputStream bis = new ObjectInputStream(bais);
			// A ClassNotFoundException occurs when the stored class cannot be resolved; user then
			// stays null.
			try {
				//读取操作
				user = (LoginUserData)bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			// StreamCorruptedException is a subclass of IOException, so its catch must come before
			// the general one for the code to compile.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when nothing is stored, when the stream cannot be read, or when the class is not
		// found.
		return user;
	}
}
