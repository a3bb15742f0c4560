package com.quatevo.leengl.preferences;

/**
 * Listener a RadioGroupPreference holds weakly; it is only looked up, no callback is made.
 */
public interface PreferenceListener {
}
