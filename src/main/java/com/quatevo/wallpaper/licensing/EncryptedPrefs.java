/*
 * Stores string preferences encrypted by a ValueCipher, which gets the preference key as well as
 * the value on both encrypt and decrypt. Writes go through an editor created on first use; reads
 * fall back to the caller's default when the key is absent or decryption fails.
 */
package com.quatevo.wallpaper.licensing;

import android.content.SharedPreferences;

public class EncryptedPrefs {
    private final SharedPreferences prefs;
    private final ValueCipher cipher;
    private SharedPreferences.Editor editor;

    public EncryptedPrefs(SharedPreferences prefs, ValueCipher cipher) {
        this.prefs = prefs;
        this.cipher = cipher;
        this.editor = null;
    }

    /**
     * Clears the editor so the next put opens a new one; does nothing when no editor is open.
     */
    public void commit() {
        if(this.editor != null) {
            this.editor.commit();
            this.editor = null;
        }

    }

    /**
     * Each value is committed as soon as it is put, so it is stored even without a later commit
     * call.
     */
    public void putEncrypted(String key, String value) {
        if(this.editor == null) {
            this.editor = this.prefs.edit();
        }

        String encrypted = this.cipher.encrypt(value, key);
        this.editor.putString(key, encrypted);
        if(this.editor != null) {
            this.editor.commit();
        }

    }

    /**
     * Returns the default both for a missing key and for a stored value whose decryption throws
     * CryptoException.
     */
    public String getDecrypted(String key, String defaultValue) {
        String stored = this.prefs.getString(key, null);
        String decrypted = defaultValue;
        if(stored != null) {
            try {
                decrypted = this.cipher.decrypt(stored, key);
            } catch (CryptoException decryptError) {
                decrypted = defaultValue;
            }
        }

        return decrypted;
    }
}
