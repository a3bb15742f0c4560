/*
 * The three outcomes of a check, one method each; checkAccess calls onLicensed directly when the
 * policy allows.
 */
package com.quatevo.wallpaper.licensing;

/**
 * Receives the answer of a licence check.
 */
public interface LicenseListener {
    void onLicensed();

    void onNotLicensed();

    void onError();
}
