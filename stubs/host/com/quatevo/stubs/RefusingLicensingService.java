/*
 * Stand-in, host only: a licensing service that refuses every check. Its binder answers each
 * checkLicense with response code 3 (NOT_MARKET_MANAGED), with no signed data and no signature, so
 * no signature is needed and nothing is ever answered as licensed. Tests and runs bind it through
 * Robolectric (ShadowApplication.setComponentNameAndServiceForBindServiceForIntent) for the intent
 * LicenseChecker binds: action com.android.vending.licensing.ILicensingService, package
 * com.android.vending.
 */
package com.quatevo.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class RefusingLicensingService extends Service {

	private static final int NOT_MARKET_MANAGED = 3;

	private final ILicensingService.Stub binder = new ILicensingService.Stub() {
		@Override
		public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
			// The nonce and package name are ignored here, while the store's service returns them
			// inside its signed data.
			listener.verifyLicense(NOT_MARKET_MANAGED, null, null);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
}
