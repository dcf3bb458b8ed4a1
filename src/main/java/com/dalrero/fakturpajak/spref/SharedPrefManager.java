/*
 * Writes a User's five fields into one private preferences file on login and rebuilds a User from
 * them on demand. A session counts as present exactly when a token is stored.
 */
package com.dalrero.fakturpajak.spref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrero.fakturpajak.model.User;

/**
 * Keeps the logged-in user (and so the session) in SharedPreferences.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "fakturpajak_session";
    private static final String KEY_ID = "id";
    private static final String KEY_NO_HP = "no_hp";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAMA = "nama";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        // Each call returns a new manager, but all of them use the same file, so state is shared
        // through the file, not the object.
        return new SharedPrefManager(context);
    }

    public void userLogin(User user) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // isLoggedIn sees the session immediately.
        preferences.edit()
                .putInt(KEY_ID, user.getId())
                .putString(KEY_NO_HP, user.getNoHp())
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_NAMA, user.getNama())
                .putString(KEY_TOKEN, user.getToken())
                .apply();
    }

    public boolean isLoggedIn() {
        return preferences.getString(KEY_TOKEN, null) != null;
    }

    public User getUser() {
        // With no saved session this yields id -1 and null strings, never a null User.
        return new User(preferences.getInt(KEY_ID, -1), preferences.getString(KEY_NO_HP, null),
                preferences.getString(KEY_EMAIL, null), preferences.getString(KEY_NAMA, null),
                preferences.getString(KEY_TOKEN, null));
    }
}
