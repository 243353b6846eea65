/*
 * Keeps the chosen language code in the private "language" preferences file behind one lazily
 * created, synchronized instance.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language the user chose: "zh", "en" or "pt"; the system's when none was chosen.
 */
public class LangPreferences {

    private static LangPreferences instance;
    private final SharedPreferences preferences;

    private LangPreferences(Context context) {
        preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public static synchronized LangPreferences getInstance(Context context) {
        // Holds the application context where there is one, so the singleton does not keep an
        // activity alive.
        if (instance == null) instance = new LangPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        return instance;
    }

    public String getLanguage() {
        String system = Locale.getDefault().getLanguage();
        // Used only when nothing is stored: system "de" gives "en", while "pt" stays "pt".
        String fallback = "zh".equals(system) || "pt".equals(system) ? system : "en";
        return preferences.getString("language", fallback);
    }

    public void setLanguage(String language) {
        // commit writes synchronously, so the value is on disk when this returns.
        preferences.edit().putString("language", language).commit();
    }
}
