/*
 * Reads the language JS stored and applies it to a context's resources and to the process's
 * default locale.
 */
package com.rallevo.callyzerpro.utility

import android.content.Context
import android.content.res.Configuration
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import java.util.Locale

object LanguageUtil {
    /** The AsyncStorage key under which JS keeps the app's language, as a language tag ("en", "ru", ...). */
    const val LANGUAGE_KEY = "language"

    /**
     * Applies the stored language to the given context's resources, in place (most callers ignore
     * the result), and returns the context.
     */
    @JvmStatic
    fun updateBaseContextLocale(context: Context): Context {
        val language = AsyncStorageHelper.getInstance(context).getSingleValue(LANGUAGE_KEY)
        // When nothing is stored, the context keeps the system's language.
        if (language.isNullOrEmpty()) return context
        val locale = Locale.forLanguageTag(language)
        // Also changes the JVM-wide default, so later date and number formatting uses the stored
        // language too.
        Locale.setDefault(locale)
        // A copy, so the live configuration is changed only by updateConfiguration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context
    }
}
