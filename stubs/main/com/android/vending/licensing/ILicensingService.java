/*
 * Stand-in, own code: the store's licensing service interface, which is not published as a
 * library here. Hand-written in the form an AIDL compiler gives (interface, Stub, Proxy), with only
 * checkLicense, the member LicenseChecker calls. The descriptor and the transaction code are the ones
 * the store's service answers to.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

    /**
     * One-way: the answer comes through listener.verifyLicense.
     */
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {
        private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";
        static final int TRANSACTION_checkLicense = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub itself when the binder lives in this process, else a Proxy; null for null.
         */
        public static ILicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILicensingService) {
                return (ILicensingService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_checkLicense) {
                data.enforceInterface(DESCRIPTOR);
                long nonce = data.readLong();
                String packageName = data.readString();
                ILicenseResultListener listener = ILicenseResultListener.Stub.asInterface(data.readStrongBinder());
                this.checkLicense(nonce, packageName, listener);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Unlike an AIDL-generated Proxy, this one has no getInterfaceDescriptor method, so
         * asBinder and checkLicense are all it offers.
         */
        private static class Proxy implements ILicensingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(nonce);
                    data.writeString(packageName);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(TRANSACTION_checkLicense, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
