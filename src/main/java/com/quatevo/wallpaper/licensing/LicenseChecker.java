/*
 * Runs one asynchronous licence check per checkAccess call. A stored positive decision answers at
 * once. Otherwise a LicenseVerifier is created and either run immediately on a connected service
 * or queued while the binding is set up, and the whole queue runs when onServiceConnected arrives.
 * The entry points are synchronized on the checker, so the queue, the service reference and the
 * bound flag change together. Answers arrive through ResultListener and go to their own verifier
 * with the decoded public key; release unbinds, and the next check binds again.
 */
package com.quatevo.wallpaper.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.quatevo.wallpaper.utils.Base64Util;
import com.quatevo.wallpaper.utils.DecodeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Asks the store's licensing service whether this package is licensed. The policy's stored
 * decision answers when it allows access; otherwise the service is bound and its answer goes to a
 * LicenseVerifier, which tells the policy and the listener. A service that cannot be bound or
 * reached counts as RETRY (291).
 */
public class LicenseChecker implements ServiceConnection {
    private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";
    // The store's public keys are RSA keys.
    private static final String keyAlgorithm = "RSA";
    // Server error code; the verifier counts it as RETRY (291).
    private static final int ERROR_CONTACTING_SERVER = 257;
    /**
     * Supplies the random int sent with each request.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Context context;
    private final LicensePolicy policy;
    private final PublicKey publicKey;
    private final String packageName;
    private final int versionCode;
    private final String deviceId;
    /**
     * Verifiers waiting for a connection; drained by onServiceConnected or failed by
     * failPendingChecks.
     */
    private final Queue<LicenseVerifier> pendingChecks = new LinkedList<LicenseVerifier>();
    /**
     * Non-null only while connected; while null, new checks queue.
     */
    private ILicensingService service;
    /**
     * True from a successful bindService until release, so a pending connection is never bound
     * twice.
     */
    private boolean bound;

    /**
     * An undecodable key leaves the public key null; answers that need no signature still go through.
     */
    public LicenseChecker(Context context, LicensePolicy policy, String encodedKey) {
        this.context = context;
        this.policy = policy;
        this.packageName = context.getPackageName();
        // Passed to every verifier.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PublicKey key;
        try {
            // The key is decoded from Base64 as an X.509-encoded RSA public key.
            key = KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(Base64Util.decode(encodedKey)));
        } catch (DecodeException | GeneralSecurityException badKey) {
            key = null;
        }
        this.publicKey = key;
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(this.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException noPackage) {
            // If the package lookup fails, version 0 is sent instead.
            version = 0;
        }
        this.versionCode = version;
    }

    public synchronized void checkAccess(LicenseListener listener) {
        // A stored LICENSED decision answers without contacting the service.
        if (this.policy.allowAccess()) {
            listener.onLicensed();
            return;
        }

        LicenseVerifier verifier = new LicenseVerifier(this.policy, listener, this.versionCode, this.packageName, this.deviceId);
        if (this.service != null) {
            this.runCheck(verifier);
            return;
        }

        // Queued before binding, so the queue is already filled when onServiceConnected drains it.
        this.pendingChecks.add(verifier);
        // A bind already pending will drain this queue too, so only the first waiting check starts
        // one.
        if (!this.bound) {
            Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
            try {
                // The explicit package keeps the intent from reaching any other app's service;
                // false means no binding was made.
                this.bound = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (SecurityException notAllowed) {
                this.bound = false;
            }

            if (!this.bound) {
                // onServiceConnected will never come, so every waiting check fails now as a server
                // error.
                this.failPendingChecks();
            }
        }
    }

    private void runCheck(LicenseVerifier verifier) {
        try {
            // The answer comes back later on a binder thread through its own ResultListener.
            this.service.checkLicense(RANDOM.nextInt(), this.packageName, new ResultListener(verifier));
        } catch (RemoteException unreachable) {
            // The request never left, so the verifier is told at once, with no signed data.
            verifier.verify(this.publicKey, ERROR_CONTACTING_SERVER, null, null);
        }
    }

    private void failPendingChecks() {
        LicenseVerifier verifier;
        while ((verifier = this.pendingChecks.poll()) != null) {
            verifier.verify(this.publicKey, ERROR_CONTACTING_SERVER, null, null);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder gives a null service here.
        this.service = ILicensingService.Stub.asInterface(binder);
        if (this.service == null) {
            // Connected without a binder: nothing answers.
            this.failPendingChecks();
            return;
        }

        LicenseVerifier verifier;
        while ((verifier = this.pendingChecks.poll()) != null) {
            this.runCheck(verifier);
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // bound stays true, so later checks queue until the connection returns and
        // onServiceConnected drains them.
        this.service = null;
    }

    public synchronized void release() {
        if (this.bound) {
            this.context.unbindService(this);
            this.bound = false;
        }
        // Cleared even when not bound, so the next checkAccess never uses a stale service.
        this.service = null;
    }

    /**
     * One listener per request ties each asynchronous answer to its own verifier.
     */
    private class ResultListener extends ILicenseResultListener.Stub {
        private final LicenseVerifier verifier;

        ResultListener(LicenseVerifier verifier) {
            this.verifier = verifier;
        }

        @Override
        public void verifyLicense(int responseCode, String signedData, String signature) {
            // Runs on a binder thread, outside the checker's lock.
            this.verifier.verify(LicenseChecker.this.publicKey, responseCode, signedData, signature);
        }
    }
}
