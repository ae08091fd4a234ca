// Stand-in for the easy-prefs library's PreferenceStore (not served here): static reads and writes
// on the app's default SharedPreferences, the file the settings screens write. Built once in
// MainApplication.onCreate with the application context.
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public final class PreferenceStore {

    private static SharedPreferences prefs;
    private static boolean debug;

    private PreferenceStore() {
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (debug) {
            Log.d("PreferenceStore", key + "=" + value);
        }
        prefs.edit().putInt(key, value).apply();
    }

    public static class Builder {
        private Context context;
        private boolean debug;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            PreferenceStore.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            PreferenceStore.debug = debug;
        }
    }
}
