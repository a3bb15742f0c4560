/*
 * A value must be decrypted under the same name it was encrypted with; a value that cannot be
 * recovered is reported with CryptoException.
 */
package com.quatevo.wallpaper.licensing;

/**
 * Encrypts the values EncryptedPrefs stores; key is the name the value is stored under.
 */
public interface ValueCipher {
    String encrypt(String value, String key);

    String decrypt(String value, String key) throws CryptoException;
}
