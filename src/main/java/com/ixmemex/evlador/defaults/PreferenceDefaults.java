/*
 * Copies each UserDefaults default value into Preferences, choosing the typed setter from the
 * value's runtime class and logging what the store returns afterwards. Five keys are skipped and
 * keep whatever is currently stored. A null default removes the key. A value of any other class is
 * only logged as an error, and the stored value is left as it was.
 */
package com.ixmemex.evlador.defaults;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

public class PreferenceDefaults {

    public static void applyDefaults() {
        for (UserDefaults defaultMe : UserDefaults.values()) {
            Object value = defaultMe.getDefaultValue();
            // These skips run before the null check, so a null default for one of these keys never
            // removes the stored value.
            if (defaultMe.equals(UserDefaults.USERNAME)) {
                continue;
            }
            if (defaultMe.equals(UserDefaults.LICENSE_KEY)) {
                continue;
            }
           if (defaultMe.equals(UserDefaults.SHARK_SCOPE_USERNAME)) {
                continue;
            }
           if (defaultMe.equals(UserDefaults.LOCATION_OFFSET)) {
               continue;
           }
           if (defaultMe.equals(UserDefaults.SIGNUP_DEAL_ACTIVATED)) {
                continue;
            }
            // Removing the key, rather than storing anything, is how a null default is applied.
            if (value == null) {
                Log.info("Preferences: " + defaultMe + ", default value: null");
                Preferences.remove(defaultMe);
                continue;
            }

            // The boxed classes don't overlap, so the order of these checks doesn't matter; for
            // example, an Integer default of 5 goes through setInt and never setLong.
            if (value instanceof String) {
                Preferences.setString(defaultMe, (String)value);
                // Each log line reads the key back through the matching getter, so it shows what
                // the store holds after the write, not the raw default.
                Log.info("Preferences: " + defaultMe + ", default value: " + Preferences.getString(defaultMe));
            } else if (value instanceof Integer) {
                Preferences.setInt(defaultMe, (Integer)value);
                Log.info("Preferences: " + defaultMe + ", default value: " + Preferences.getInt(defaultMe));
            } else if (value instanceof Boolean) {
                Preferences.setBoolean(defaultMe, (Boolean)value);
                Log.info("Preferences: " + defaultMe + ", default value: " + Preferences.getBoolean(defaultMe));
            } else if (value instanceof Double) {
                Preferences.setDouble(defaultMe, (Double)value);
                Log.info("Preferences: " + defaultMe + ", default value: " + Preferences.getDouble(defaultMe));
            } else if (value instanceof Long) {
                Preferences.setLong(defaultMe, (Long)value);
                Log.info("Preferences: " + defaultMe + ", default value: " + Preferences.getLong(defaultMe));
            } else {
                // Reached for classes such as Float or enums; nothing is written for them.
                Log.error("Cannot get class for Preferences: " + defaultMe + ", value: " + value);
            }
        }
    }
}
