/*
 * Static helpers that test whether a package is installed and send the user to a package's store
 * listing, using the first test to pick the link form.
 */
package com.quatevo.leengl.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks for installed apps and opens store pages.
 */
public class AppInstallChecker {

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // Flags 0 asks only for basic info; NameNotFoundException means the package is absent.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the given package: in a store app when one is installed, else on the
     * web store, as LargePromoImagePreference does.
     */
    public static void openMarketPage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String store = isPackageInstalled(pm, "com.android.vending") || isPackageInstalled(pm, "de.androidpit.app")
                ? "market://" : "http://play.google.com/store/";
        // The package id is appended after details?id=, with the market scheme when either listed
        // store app is installed and the web store prefix otherwise.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + "details?id=" + packageName)));
    }
}
