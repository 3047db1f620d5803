/*
 * Stores the signed-in User as a Gson JSON string, together with the FCM token, in one private
 * preferences file.
 */
package com.company.coder.townbus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.coder.townbus.model.User;
import com.google.gson.Gson;

/**
 * Keeps the signed-in user and the FCM token across launches.
 */
public class SharedPref {

    private static final String PREF_NAME = "town_bus_pref";
    private static final String CURRENT_USER = "current_user";
    private static final String FCM_TOKEN = "fcm_token";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static User getCurrentUser(Context context) {
        // With nothing stored, getString returns null and fromJson gives null, so callers get null
        // when no one is signed in.
        return new Gson().fromJson(getPref(context).getString(CURRENT_USER, null), User.class);
    }

    public static void setCurrentUser(Context context, User user) {
        // apply writes to disk later, but the in-memory preferences change at once, so a read
        // right after sees the new user.
        getPref(context).edit().putString(CURRENT_USER, new Gson().toJson(user)).apply();
    }

    public static void setFCMToken(Context context, String token) {
        getPref(context).edit().putString(FCM_TOKEN, token).apply();
    }

    public static void clearAllData(Context context) {
        // Removes the stored user and the token together.
        getPref(context).edit().clear().apply();
    }
}
