/*
 * LicenseChecker asks allowAccess before contacting the service, and each answer is passed to
 * processResponse.
 */
package com.quatevo.wallpaper.licensing;

/**
 * Keeps the decision of the last licence check: 256 LICENSED, 561 NOT_LICENSED, 291 RETRY.
 */
public interface LicensePolicy {
    void processResponse(int response);

    boolean allowAccess();
}
