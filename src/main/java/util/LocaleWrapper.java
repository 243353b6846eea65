/*
 * Builds contexts whose resources use the stored language. As a side effect it also sets the JVM
 * default locale to that language.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the stored language (LangPreferences) to a context's resources.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        // new Locale gets only a language code, so no country is set.
        Locale locale = new Locale(LangPreferences.getInstance(context).getLanguage());
        Locale.setDefault(locale);
        // The configuration is copied, so the source context's resources stay unchanged; only the
        // returned context uses the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Like wrap, and also updates the context's own configuration in place. */
    public static Context wrapContext(Context context) {
        setLocale(context, LangPreferences.getInstance(context).getLanguage());
        return wrap(context);
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Changes this context's live Configuration object and pushes it back with the deprecated
        // updateConfiguration, so resources already held here switch language in place, unlike
        // wrap.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
