/*
 * Implements ValueCipher with one key built in the constructor and reused for every value. encrypt
 * draws a fresh IV, binds the storage name as associated data and packs IV and cipher text into
 * one string, which decrypt splits apart again. A value read back on another device, under another
 * name, or changed in storage fails the GCM tag check and surfaces as CryptoException.
 */
package com.quatevo.wallpaper.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM cipher whose key is derived from the salt, the package name and the device id, so a value
 * stored on one device does not decrypt on another. The name the value is stored under is
 * authenticated with it. Output is Base64 of a random 12-byte IV followed by the cipher text.
 */
public class DeviceCipher implements ValueCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKeySpec secretKey;

    /**
     * The salt may be empty and the device id null.
     */
    public DeviceCipher(byte[] salt, String packageName, String deviceId) {
        try {
            // The 32-byte SHA-256 digest is used directly as the key, giving AES-256.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            // The separator keeps package and id apart in the hashed text; a null deviceId is
            // concatenated as the text null.
            digest.update((packageName + "|" + deviceId).getBytes(StandardCharsets.UTF_8));
            this.secretKey = new SecretKeySpec(digest.digest(), "AES");
        } catch (GeneralSecurityException noDigest) {
            throw new RuntimeException(noDigest);
        }
    }

    @Override
    public String encrypt(String value, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call gets a fresh random IV; reusing an IV under the same GCM key would expose
            // the values.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, new GCMParameterSpec(TAG_BITS, iv));
            // The storage name is authenticated but not encrypted, so decrypt must be given the
            // same name or the tag check fails.
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // copyOf extends the IV with zeros to the full length, and the cipher text then fills
            // the bytes after the IV. GCM appends a 16-byte tag, so a 3-byte value yields 12 + 3 +
            // 16 = 31 bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException cipherError) {
            throw new RuntimeException(cipherError);
        }
    }

    @Override
    public String decrypt(String value, String key) throws CryptoException {
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are read as the IV; everything after them, tag included, goes to
            // doFinal.
            cipher.init(Cipher.DECRYPT_MODE, this.secretKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException decryptError) {
            // A wrong key (another device), a changed value or a value too short to hold an IV.
            throw new CryptoException(decryptError.getMessage());
        }
    }
}
