package com.weldato.animeopro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The stored user name, password hash and HTTP cookies.
 */
public class SharePreferencesManager {

    private static final String PREFS_NAME = "user";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_COOKIES = "cookies";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(KEY_USERNAME, "");
    }

    public static void setUsername(Context context, String username) {
        getPreferences(context).edit().putString(KEY_USERNAME, username).apply();
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString(KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        getPreferences(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    public static Set<String> getHttpCookies(Context context) {
        return new HashSet<>(getPreferences(context).getStringSet(KEY_COOKIES, new HashSet<>()));
    }

    public static void setHttpCookies(Context context, Set<String> cookies) {
        getPreferences(context).edit().putStringSet(KEY_COOKIES, cookies).apply();
    }

    /** Forgets the user, the password and the cookies. */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
