/*
 * Holds the six fields parsed from signed license data. toString joins them with '|' in the order
 * LicenseVerifier reads them, so request code 0, version 3, package p, user u, token t and
 * timestamp 42 give "0|3|p|u|t|42".
 */
package com.quatevo.wallpaper.licensing;

import android.text.TextUtils;

public class LicenseResponse {
    public int requestCode;
    public int versionCode;
    public String packageName;
    public String userId;
    public String token;
    public long timestamp;

    @Override
    public String toString() {
        return TextUtils.join("|", new Object[]{Integer.valueOf(this.requestCode), Integer.valueOf(this.versionCode), this.packageName, this.userId, this.token, Long.valueOf(this.timestamp)});
    }
}
