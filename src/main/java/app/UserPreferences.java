/*
 * Typed getters and setters over the app's shared preferences file, each bound to a fixed key and
 * returning a default when that key was never written. The account and password keys end with the
 * language string resource, so each language keeps its own saved credentials. Device names get one
 * key per MAC address. Writes go through small private helpers that apply asynchronously.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.MyApp;

import config.Constants;
import util.Dimens;

public class UserPreferences {

    /**
     * Uses the same file as FriendInviteStore, so key names must not collide between the two
     * classes. It is created when the class loads, so MyApp.instance must exist before first use.
     */
    private static final SharedPreferences preferences = MyApp.instance.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
    /**
     * The suffix is read once at class load; a language change later does not alter the key until
     * the process restarts.
     */
    private static final String accountKey = "Account_" + Dimens.getString(R.string.language);
    private static final String passwordKey = "Password_" + Dimens.getString(R.string.language);

    /**
     * Writes empty strings instead of removing keys, which getters cannot tell from missing keys.
     * Account, password, user code, device names, loop mode and the boolean flags are kept.
     */
    public static void clearAll() {
        setNickname("");
        setImageUrl("");
        setUserSex("");
    }

    public static String getAccount() {
        return preferences.getString(accountKey, "");
    }

    public static boolean isAgreementChecked() {
        return preferences.getBoolean("CheckAgreement", false);
    }

    /**
     * Reads true until markFirstEnterDone is first called.
     */
    public static boolean isFirstEnterApp() {
        return preferences.getBoolean("FirstEnterApp", true);
    }

    public static String getLastConnectDeviceMac() {
        return preferences.getString("LastConnectDeviceMac", "");
    }

    public static int getMusicLoopMode() {
        // Returns 2 until setMusicLoopMode is first called.
        return preferences.getInt("MusicLoopMode", 2);
    }

    public static String getNickname() {
        return preferences.getString("Nickname", "");
    }

    public static String getPassword() {
        return preferences.getString(passwordKey, "");
    }

    /**
     * Returns def, not an empty string, when no name is stored for this MAC.
     */
    public static String getDeviceMacName(@NonNull String deviceMac, String def) {
        return preferences.getString("DeviceMacNameKV_" + deviceMac, def);
    }

    public static String getUserCode() {
        return preferences.getString("UserCode", "");
    }

    public static String getUserSex() {
        return preferences.getString("UserSex", "");
    }

    public static void setDeviceMacName(@NonNull String deviceMac, String name) {
        preferences.edit().putString("DeviceMacNameKV_" + deviceMac, name).apply();
    }

    public static void setAccount(String value) {
        putString2(accountKey, value);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setAgreementChecked(boolean isChecked) {
        putBoolean("CheckAgreement", isChecked);
    }

    public static void markFirstEnterDone() {
        putBoolean("FirstEnterApp", false);
    }

    public static void setImageUrl(String url) {
        putString2("ImageUrl", url);
    }

    private static void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLastConnectDeviceMac(String value) {
        putString2("LastConnectDeviceMac", value);
    }

    public static void setMusicLoopMode(int value) {
        putInt("MusicLoopMode", value);
    }

    public static void setNickname(String value) {
        putString2("Nickname", value);
    }

    public static void setPassword(String value) {
        putString2(passwordKey, value);
    }

    /**
     * apply writes to disk in the background, but a getter called right after already sees the new
     * value in memory.
     */
    private static void putString2(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setUserCode(String value) {
        putString2("UserCode", value);
    }

    public static void setUserSex(String sex) {
        putString2("UserSex", sex);
    }

}
