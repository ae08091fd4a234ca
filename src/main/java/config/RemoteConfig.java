/*
 * Keeps one static map from key to value, filled with defaults in the static initializer and
 * overwritten through setDefaults, and reads it as a long or a boolean. Readers check the stored
 * type: a non-Number read with getLong, or a non-Boolean read with getBoolean, gives 0 or false,
 * just like a missing key. The context arguments are not used. The map is a plain HashMap shared
 * by all callers.
 */
package config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote settings for presents, rating, rewarded and interstitial ads and the update prompt,
 * answered from in-app defaults. A key without a default reads as 0 or false.
 */
public class RemoteConfig {
    private static final Map<String, Object> values = new HashMap<>();

    static {
        // hours between two rating prompts
        values.put("min_hour_between_ask_for_rating", 48L);
        // logged drinks before a free present
        values.put("min_water_before_present_v2", 3L);
        // received presents before the rating prompt
        values.put("min_presents_before_rate_v2", 4L);
        // days after install before the first interstitial
        values.put("min_days_before_interstitial", 2L);
        // hours between two interstitials
        values.put("max_every_x_hours_interstitial", 6L);
        // percent of the day's goal drunk before an interstitial shows
        values.put("min_perc_drank_for_interstitial", 50L);
        // lowest version code still accepted; 0 never prompts for an update
        values.put("pref_min_app_version_on_market", 0L);
        // free presents before presents are offered for a rewarded video
        values.put("num_receivable_free_presents", 8L);
        values.put("reward_ads_enabled", true);
        values.put("min_hours_between_free_presents", 4L);
        values.put("min_hours_between_rewards", 4L);
    }

    /**
     * Replaces the values of the given keys, as fetched values replace the defaults.
     */
    public static void setDefaults(Map<String, Object> newValues) {
        // putAll overwrites matching keys and keeps the rest; a key stored with a null value then
        // reads as 0 or false.
        values.putAll(newValues);
    }

    public static long getLong(Context context, String key) {
        Object value = values.get(key);
        // Any Number is accepted, so an Integer 3 reads as 3L.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static boolean getBoolean(Context context, String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
