/*
 * Loads the subclass's preference XML and keeps dependent preferences enabled or disabled to match
 * their radio group. applyDependencies walks the whole preference tree. It runs once after loading
 * and again on every stored change, which the activity listens for only between onResume and
 * onPause. Subclasses provide only getPreferencesXml.
 */
package com.quatevo.leengl.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

/**
 * Settings screen built from getPreferencesXml(). A preference that is an EntriesProvider and
 * depends (android:dependency) on a RadioGroupPreference is enabled only while that group holds
 * one of its entries; this is applied on create and on every change.
 */
public abstract class LeenPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The xml resource the preferences are loaded from.
     */
    protected abstract int getPreferencesXml();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesXml());
        // Runs before any change can arrive, so values already stored take effect when the screen
        // opens.
        applyDependencies(getPreferenceScreen());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no callback reaches a paused screen; each onResume
        // registers it again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The key is ignored: any change re-walks every preference.
        applyDependencies(getPreferenceScreen());
    }

    private void applyDependencies(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) {
                // Nested groups such as categories and sub-screens are walked recursively.
                applyDependencies((PreferenceGroup) p);
            } else if (p instanceof EntriesProvider) {
                CharSequence[] entries = ((EntriesProvider) p).getEntries();
                String key = p.getDependency();
                // Skipped when there are no entries, no dependency, or the dependency is not a
                // radio group; such preferences keep their enabled state.
                if (entries == null || key == null || !(findPreference(key) instanceof RadioGroupPreference))
                    continue;

                // Nothing stored yet: the group stores its choice once shown, and the change
                // listener then applies the rule.
                String value = p.getSharedPreferences().getString(key, null);
                if (value == null)
                    continue;

                // Enabled only on an exact string match: entries day and night with stored night
                // enable it, while stored dawn disables it.
                boolean enabled = false;
                for (CharSequence entry : entries) {
                    if (entry.toString().equals(value)) {
                        enabled = true;
                        break;
                    }
                }
                p.setEnabled(enabled);
            }
        }
    }
}
