/*
 * Stores the session cookie, the login ID and the user as JSON in the private preferences file
 * named damei, behind a lazily created single instance. Each setter writes through the one shared
 * Editor and commits synchronously, so the value is on disk when the call returns. getUser turns
 * the stored JSON back into a User with the no-export Gson.
 */
package com.melretia.damei.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.melretia.damei.bean.User;

@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
    private static SharePreferenceUtil preferenceUtil;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    private String SHARED_KEY_COOKIE = "shared_key_cookie";
    private final String SHARED_KEY_LOGINNAME = "shared_key_loginName";
    private String SHARED_KEY_USER = "shared_key_user";

    private SharePreferenceUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences("damei",
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Later calls ignore their Context and return the first instance.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        if (preferenceUtil == null) {
            preferenceUtil = new SharePreferenceUtil(context);
        }
        return preferenceUtil;
    }

    public void setCookie(String cookie) {
        editor.putString(SHARED_KEY_COOKIE, cookie);
        editor.commit();
    }

    public String getCookie() {
        // Returns an empty string when no cookie has been saved, and HttpResponseUtils treats
        // empty as no cookie.
        return mSharedPreferences.getString(SHARED_KEY_COOKIE, "");
    }

    public void setLoginID(String phone) {
        editor.putString(SHARED_KEY_LOGINNAME, phone);
        editor.commit();
    }

    public String getLoginID() {
        return mSharedPreferences.getString(SHARED_KEY_LOGINNAME, "");
    }

    public void setUser(String user) {
        editor.putString(SHARED_KEY_USER, user);
        editor.commit();
    }

    public User getUser() {
        String json = mSharedPreferences.getString(SHARED_KEY_USER, null);
        User user = null;
        // A missing, empty or whitespace-only value yields null without parsing.
        if (!StringUtils.isBlank(json)) {
            user = GsonHandler.getNoExportGson().fromJson(json, User.class);
        }
        return user;
    }
}
