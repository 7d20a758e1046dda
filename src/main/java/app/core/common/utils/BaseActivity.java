/*
 * Every screen extending this class swaps its base context before attaching, so its resources
 * resolve in the stored language.
 */
package app.core.common.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The native screens' base: shows the screen in the language stored in PrefsHelper, or in the
 * device's language while none is stored.
 */
public class BaseActivity extends AppCompatActivity {
    /** Language codes by stored value: 1 en, 2 ru, 3 es, 4 de, 5 fr, 6 tr. */
    private static final String[] LANGUAGES = {"en", "ru", "es", "de", "fr", "tr"};

    @Override
    protected void attachBaseContext(Context base) {
        // getLanguage gives -1 when nothing is stored; that and any code outside 1 to 6 fall
        // through and leave the device's configuration untouched.
        int language = new PrefsHelper(base).getLanguage();
        if (language >= 1 && language <= LANGUAGES.length) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            // Codes are one-based: a stored 3 picks LANGUAGES[2], "es".
            configuration.setLocale(new Locale(LANGUAGES[language - 1]));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }
}
