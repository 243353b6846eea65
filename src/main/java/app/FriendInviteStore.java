/*
 * Persists a set of invite strings under the "FriendInvite" key in the app's shared preferences.
 * Adding and removing copy the stored set into a new HashSet before editing, because the set
 * returned by getStringSet must not be modified. The copy is then written back with apply; adding
 * a duplicate leaves a single entry.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnofen.tais.ui.MyApp;

import java.util.HashSet;
import java.util.Set;

import config.Constants;

public class FriendInviteStore {

    private static final SharedPreferences preferences = MyApp.instance.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);

    public static void removeInvite(String invite) {
        Set<String> set = new HashSet<>(getInvites());
        set.remove(invite);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("FriendInvite", set);
        editor.apply();
    }

    public static Set<String> getInvites() {
        // Callers get the stored set itself, not a copy, so they must copy it before changing it.
        return preferences.getStringSet("FriendInvite", new HashSet<>());
    }

    public static void addInvite(String invite) {
        Set<String> set = new HashSet<>(getInvites());
        set.add(invite);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("FriendInvite", set);
        editor.apply();
    }

}
