package app.animation;

import android.content.Context;

import java.util.Locale;

/**
 * The app's locale and its translated texts: a text key is looked up among the app's string
 * resources.
 */
public final class AppConfig {
    private static AppConfig instance;
    private final Context context;

    private AppConfig(Context context) {
        this.context = context;
    }

    public static synchronized AppConfig getInstance(Context context) {
        // A different context replaces the cached instance, so resources always come from the most
        // recent caller's context.
        if (instance == null || instance.context != context) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * The current locale as language_COUNTRY, e.g. "es_CO".
     */
    public final String getLocale() {
        Locale locale = this.context.getResources().getConfiguration().getLocales().get(0);
        // A locale without a country gives the language alone, e.g. "es".
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry() : locale.getLanguage();
    }

    /**
     * Same as getLocale.
     */
    public final String getLocaleString() {
        return getLocale();
    }

    /**
     * args[0] is the key; the translation, or null when the app has none.
     */
    public final Object getLocalizedString(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        // getIdentifier returns 0 when the package has no string resource of that name, which
        // gives null.
        int id = this.context.getResources().getIdentifier(args[0].toString(), "string", this.context.getPackageName());
        return id != 0 ? this.context.getString(id) : null;
    }
}
