/*
 * Overwrites stored preferences with the default value of each UserDefaults constant, except five
 * keys that keep their stored values. Each default is written with the setter that matches its
 * runtime type, and the value is then read back from the store for the log line. A null default
 * removes the key, and a default of any other type is only logged, leaving the stored value
 * unchanged.
 */
package com.ixmemex.evlador.defaults;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

public class PreferenceDefaults {

    public static void applyDefaults() {
        for (UserDefaults userDefault : UserDefaults.values()) {
            Object defaultObject = userDefault.getDefaultValue();

            // These five keys are skipped, so their stored values survive the reset.
            if (userDefault.equals(UserDefaults.USERNAME)
                    || userDefault.equals(UserDefaults.LICENSE_KEY)
                    || userDefault.equals(UserDefaults.SHARK_SCOPE_USERNAME)
                    || userDefault.equals(UserDefaults.LOCATION_OFFSET)
                    || userDefault.equals(UserDefaults.SIGNUP_DEAL_ACTIVATED)) {
                continue;
            }

            if (defaultObject == null) {
                Log.info("Preferences: " + userDefault + ", default value: null");
                // Removing the key stands in for storing a null, which none of the typed setters
                // can take.
                Preferences.remove(userDefault);
            } else if (defaultObject instanceof String) {
                Preferences.setString(userDefault, (String) defaultObject);
                Log.info("Preferences: " + userDefault + ", default value: " + Preferences.getString(userDefault));
            } else if (defaultObject instanceof Integer) {
                // Each cast follows its own instanceof test, so unboxing cannot fail here.
                Preferences.setInt(userDefault, (int) defaultObject);
                Log.info("Preferences: " + userDefault + ", default value: " + Preferences.getInt(userDefault));
            } else if (defaultObject instanceof Boolean) {
                Preferences.setBoolean(userDefault, (boolean) defaultObject);
                Log.info("Preferences: " + userDefault + ", default value: " + Preferences.getBoolean(userDefault));
            } else if (defaultObject instanceof Double) {
                Preferences.setDouble(userDefault, (double) defaultObject);
                Log.info("Preferences: " + userDefault + ", default value: " + Preferences.getDouble(userDefault));
            } else if (defaultObject instanceof Long) {
                Preferences.setLong(userDefault, (Long) defaultObject);
                Log.info("Preferences: " + userDefault + ", default value: " + Preferences.getLong(userDefault));
            } else {
                // A default of any unmatched type, such as a Float, is not written; the key keeps
                // its previous stored value.
                Log.error("Cannot get class for Preferences: " + userDefault + ", value: " + defaultObject);
            }
        }
    }

}
