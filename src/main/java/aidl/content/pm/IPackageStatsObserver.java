/*
 * Carries a cross-process callback that hands over one package's storage statistics and a success
 * flag. Stub is the receiving side: asInterface returns the object itself when the binder lives in
 * this process, and otherwise wraps it in Proxy. Proxy writes the interface token, a presence
 * marker, the PackageStats and the flag into a Parcel and transacts. Stub.onTransact reads them
 * back in the same order and calls onGetStatsCompleted. Both sides must agree on DESCRIPTOR and
 * the transaction code, or enforceInterface and the switch reject the call.
 */
package aidl.content.pm;

public interface IPackageStatsObserver extends android.os.IInterface {
    public abstract static class Stub extends android.os.Binder implements aidl.content.pm.IPackageStatsObserver {
        private static final java.lang.String DESCRIPTOR = "aidl.content.pm.IPackageStatsObserver";


        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object, so same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static aidl.content.pm.IPackageStatsObserver asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder is in this process; any other binder
            // gets a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof aidl.content.pm.IPackageStatsObserver))) {
                return ((aidl.content.pm.IPackageStatsObserver) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGetStatsCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    android.content.pm.PackageStats _arg0;
                    // A leading int of 0 marks a null PackageStats, and any other value means a
                    // parceled object follows, matching the 1 or 0 that Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = android.content.pm.PackageStats.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1;
                    // The boolean travels as an int, so any nonzero value reads as true.
                    _arg1 = (0 != data.readInt());
                    this.onGetStatsCompleted(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements aidl.content.pm.IPackageStatsObserver {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onGetStatsCompleted(android.content.pm.PackageStats pStats, boolean succeeded) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((pStats != null)) {
                        _data.writeInt(1);
                        pStats.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(((succeeded)) ? 1 : 0);
                    // Flags 0 make this a blocking two-way call, and readException then rethrows
                    // any exception the remote side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_onGetStatsCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The parcels are recycled in finally so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION + 0 is the sole call code here, and Stub and Proxy must use the
         * same value.
         */
        static final int TRANSACTION_onGetStatsCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    void onGetStatsCompleted(android.content.pm.PackageStats pStats, boolean succeeded) throws android.os.RemoteException;
}
