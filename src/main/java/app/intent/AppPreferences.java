/*
 * Reads and writes a few app settings as keyed values in a private SharedPreferences file, through
 * one shared instance made on first use. Setters use apply(), so a new value can be read at once
 * while the disk write finishes in the background.
 */
package app.intent;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldano.tmmmtchef.application.MyApplication;

import app.common.enums.Language;

/**
 * The app's settings, kept in one SharedPreferences file under the application context.
 */
public class AppPreferences {

    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads racing on the first call build only one instance;
     * MyApplication.globalContext is read on that first call only, so it must be available by
     * then.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(MyApplication.globalContext);
        }
        return instance;
    }

    public String getBaseUrl() {
        // null until a base URL is saved.
        return preferences.getString("base_url", null);
    }

    public void setBaseUrl(String baseUrl) {
        preferences.edit().putString("base_url", baseUrl).apply();
    }

    public int getLastUpdatedVersion() {
        // 0 until a version is saved.
        return preferences.getInt("last_updated_version", 0);
    }

    public void setLastUpdatedVersion(int version) {
        preferences.edit().putInt("last_updated_version", version).apply();
    }

    /**
     * UNDEFINED until a language is saved.
     */
    public Language getLanguage() {
        return Language.Companion.findByCode(preferences.getString("language", Language.UNDEFINED.getCode()));
    }

    public void setLanguage(Language language) {
        preferences.edit().putString("language", language.getCode()).apply();
    }

    /**
     * 0 until the update reminder is first shown.
     */
    public long getUpdateReminderTime() {
        return preferences.getLong("update_reminder_time", 0L);
    }

    public void saveUpdateReminderTime() {
        // Stores the current wall-clock time in milliseconds.
        preferences.edit().putLong("update_reminder_time", System.currentTimeMillis()).apply();
    }
}
