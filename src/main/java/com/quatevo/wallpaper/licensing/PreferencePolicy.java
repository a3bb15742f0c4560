/*
 * Reads the stored response once in the constructor, then answers allowAccess from the field.
 * processResponse updates the field and commits the encrypted value at once, so the decision
 * survives a restart.
 */
package com.quatevo.wallpaper.licensing;

import android.content.Context;

/**
 * Keeps the last response in encrypted preferences, so it holds for later checks. Only LICENSED
 * allows access; with nothing stored the response is RETRY.
 */
public class PreferencePolicy implements LicensePolicy {
    private static final String PREFS_FILE = "com.quatevo.wallpaper.licensing.PreferencePolicy";
    private static final String KEY_LAST_RESPONSE = "lastResponse";
    private static final int LICENSED = 256;
    private static final int RETRY = 291;
    private final EncryptedPrefs prefs;
    private int lastResponse;

    public PreferencePolicy(Context context, ValueCipher cipher) {
        this.prefs = new EncryptedPrefs(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), cipher);
        // The stored text is parsed as a decimal int; text that does not parse makes parseInt
        // throw NumberFormatException.
        this.lastResponse = Integer.parseInt(this.prefs.getDecrypted(KEY_LAST_RESPONSE, Integer.toString(RETRY)));
    }

    @Override
    public void processResponse(int response) {
        this.lastResponse = response;
        // Stored as decimal text and encrypted under the fixed name KEY_LAST_RESPONSE.
        this.prefs.putEncrypted(KEY_LAST_RESPONSE, Integer.toString(response));
        this.prefs.commit();
    }

    @Override
    public boolean allowAccess() {
        // RETRY and NOT_LICENSED both deny.
        return this.lastResponse == LICENSED;
    }
}
