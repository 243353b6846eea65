package util;

import android.content.Context;
import android.content.SharedPreferences;

import base.AppContext;
import config.Constants;

/**
 * The session token of the logged-in user (setUser is given the token at login, "" at logout).
 */
public class SessionStore {

    private static SharedPreferences preferences() {
        return AppContext.context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setUser(String token) {
        preferences().edit().putString("Token", token).apply();
    }

    public static String getToken() {
        return preferences().getString("Token", "");
    }
}
