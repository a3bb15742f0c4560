/*
 * Checked exception carrying only a message, thrown by Base64Util.decode.
 */
package com.quatevo.wallpaper.utils;

public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
