/*
 * Copies the context's configuration, so the original is left unchanged, and returns a new
 * context; callers must use the returned context in place of the old one.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's texts are English, so screens load their resources in English whatever the device's
 * language.
 */
public class LocaleHelper {

    public static Context wrapContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(configuration);
    }
}
