/*
 * A null result leaves the preference's enabled state unchanged.
 */
package com.quatevo.leengl.preferences;

/**
 * A preference that is enabled only while the radio group it depends on holds one of these
 * entry values.
 */
public interface EntriesProvider {
    CharSequence[] getEntries();
}
