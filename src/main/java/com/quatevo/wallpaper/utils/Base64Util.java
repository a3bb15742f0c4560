/*
 * Wraps the platform decoder so malformed input becomes a checked DecodeException, which callers
 * such as LicenseChecker must handle.
 */
package com.quatevo.wallpaper.utils;

import android.util.Base64;

public class Base64Util {

    /**
     * Decodes standard Base64 (line breaks and missing padding allowed); bad input throws
     * DecodeException.
     */
    public static byte[] decode(String encoded) throws DecodeException {
        try {
            return Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException badInput) {
            throw new DecodeException(badInput.getMessage());
        }
    }
}
