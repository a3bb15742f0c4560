/*
 * Stand-in, own code: the callback interface of the store's licensing service, which is not
 * published as a library here. Hand-written in the form an AIDL compiler gives (interface, Stub,
 * Proxy), with only verifyLicense, the member the service calls. The descriptor and the transaction
 * code are the ones the store's service uses.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    /**
     * One-way: the service's answer, with the signed data and its signature (null when the answer
     * carries none).
     */
    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";
        static final int TRANSACTION_verifyLicense = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub itself when the binder lives in this process, else a Proxy; null for null.
         */
        public static ILicenseResultListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILicenseResultListener) {
                return (ILicenseResultListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_verifyLicense) {
                data.enforceInterface(DESCRIPTOR);
                int responseCode = data.readInt();
                String signedData = data.readString();
                String signature = data.readString();
                this.verifyLicense(responseCode, signedData, signature);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Unlike an AIDL-generated Proxy, this one has no getInterfaceDescriptor method, so
         * asBinder and verifyLicense are all it offers.
         */
        private static class Proxy implements ILicenseResultListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(responseCode);
                    data.writeString(signedData);
                    data.writeString(signature);
                    this.remote.transact(TRANSACTION_verifyLicense, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
