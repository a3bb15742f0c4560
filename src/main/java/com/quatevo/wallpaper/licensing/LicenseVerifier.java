/*
 * Checks a license server reply and reports the outcome to a LicenseListener. For response codes
 * 0, 1 and 2, the signed data must pass a signature check with the given public key, then parse
 * into a LicenseResponse whose request code, version, package name and user id match this verifier
 * and whose token is non-empty; any failure reports not licensed. Codes that get past these
 * checks, and all other codes, are then mapped to a state code for the LicensePolicy or sent
 * straight to onError or onNotLicensed.
 */
package com.quatevo.wallpaper.licensing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.regex.Pattern;

class LicenseVerifier {
    /**
     * Algorithm name for Signature.getInstance; if the platform lacks it, verify throws a
     * RuntimeException.
     */
    private static final String signatureAlgorithm = com.quatevo.wallpaper.utils.StringMixer.mixChars("");
    /**
     * The policy is given each state code first, and its allowAccess answer then decides which
     * listener method runs.
     */
    private final LicensePolicy responseState;
    private final LicenseListener listener;
    private final int appVersion;
    private final String packageName;
    /**
     * Compared with the userId field of the signed data.
     */
    private final String deviceId;

    LicenseVerifier(LicensePolicy responseState, LicenseListener listener, int appVersion, String packageName, String deviceId) {
        this.responseState = responseState;
        this.listener = listener;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }

    private void dispatchState(int stateCode) {
        this.responseState.processResponse(stateCode);
        if (this.responseState.allowAccess()) {
            this.listener.onLicensed();
        } else {
            this.listener.onNotLicensed();
        }

    }

    /**
     * This reaches onError, which RendererCallback handles the same way as not licensed.
     */
    private void reportInvalidKey() {
        this.listener.onError();
    }

    private void reportFailure() {
        this.listener.onNotLicensed();
    }

    public LicenseListener getListener() {
        return this.listener;
    }

    public void verify(PublicKey publicKey, int responseCode, String signedData, String signature) {
        // Only these three codes have their signed data checked; any other code skips straight to
        // the mapping below.
        if (responseCode == 0 || responseCode == 1 || responseCode == 2) {
            try {
                Signature verifier = Signature.getInstance(signatureAlgorithm);
                verifier.initVerify(publicKey);
                // getBytes uses the platform default charset.
                verifier.update(signedData.getBytes());
                // The signature is Base64 text; if it cannot be decoded, DecodeException is caught
                // below and reported as not licensed.
                if (!verifier.verify(com.quatevo.wallpaper.utils.Base64Util.decode(signature))) {
                    this.reportFailure();
                    return;
                }
            } catch (NoSuchAlgorithmException noAlgorithm) {
                throw new RuntimeException(noAlgorithm);
            } catch (InvalidKeyException invalidKey) {
                this.reportInvalidKey();
                return;
            } catch (SignatureException signatureError) {
                throw new RuntimeException(signatureError);
            } catch (com.quatevo.wallpaper.utils.DecodeException decodeError) {
                this.reportFailure();
                return;
            }

            LicenseResponse response;
            String[] fields;
            try {
                // Anything after the first ':' is extra data and is not parsed.
                int colonIndex = signedData.indexOf(58);
                if (-1 != colonIndex) {
                    String mainData = signedData.substring(0, colonIndex);
                    if (colonIndex < signedData.length()) {
                        signedData = signedData.substring(colonIndex + 1);
                    }

                    signedData = mainData;
                }

                fields = TextUtils.split(signedData, Pattern.quote("|"));
                // Fewer than six fields fail; any fields after the sixth are ignored.
                // "0|3|p|u|t|42" parses, but "0|3|p" does not.
                if (fields.length < 6) {
                    throw new IllegalArgumentException("Wrong number of fields.");
                }

                response = new LicenseResponse();
                response.requestCode = Integer.parseInt(fields[0]);
                response.versionCode = Integer.parseInt(fields[1]);
                response.packageName = fields[2];
                response.userId = fields[3];
                response.token = fields[4];
                response.timestamp = Long.parseLong(fields[5]);
            } catch (IllegalArgumentException parseError) {
                this.reportFailure();
                return;
            }

            // The code in the signed data must equal the code the caller passed, so the signed
            // payload agrees with the outcome being reported.
            if (response.requestCode != responseCode) {
                this.reportFailure();
                return;
            }

            if (response.versionCode != this.appVersion) {
                this.reportFailure();
                return;
            }

            if (!response.packageName.equals(this.packageName)) {
                this.reportFailure();
                return;
            }

            if (!response.userId.equals(this.deviceId)) {
                this.reportFailure();
                return;
            }

            if (TextUtils.isEmpty(response.token)) {
                this.reportFailure();
                return;
            }
        }

        // 0 and 2 dispatch state 256, 1 dispatches 561, and 257, 4 and 5 dispatch 291; 258, 259
        // and 3 go to onError, and any other code goes to onNotLicensed. For example, code 4 skips
        // the signature block and dispatches 291.
        if (responseCode != 0 && responseCode != 2) {
            if (responseCode == 1) {
                this.dispatchState(561);
            } else if (responseCode != 257 && responseCode != 4 && responseCode != 5) {
                if (responseCode != 258 && responseCode != 259 && responseCode != 3) {
                    this.reportFailure();
                } else {
                    this.reportInvalidKey();
                }
            } else {
                this.dispatchState(291);
            }
        } else {
            this.dispatchState(256);
        }
    }

    public int getAppVersion() {
        return this.appVersion;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
