/*
 * Checked exception for cipher failures; EncryptedPrefs catches it on decrypt and returns the
 * caller's default.
 */
package com.quatevo.wallpaper.licensing;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }
}
