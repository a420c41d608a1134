/*
 * Hand-written binder interface that lets a client register a LocationCallback with the location
 * service. The proxy writes the descriptor and the callback's binder and sends transaction 1. The
 * stub checks the descriptor, turns the binder back into a LocationCallback through
 * LocationCallbackStub.asInterface and calls register. Because the stub attaches itself under the
 * descriptor, asInterface in the service's own process returns the stub rather than a proxy.
 */
package com.norvarel.qukan.lib.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationService extends IInterface {
    void register(LocationCallback callback) throws RemoteException;

    abstract class LocationServiceStub extends Binder implements LocationService {
        public LocationServiceStub() {
            // This descriptor must match the one the proxy writes, the one onTransact enforces and
            // the one asInterface queries.
            this.attachInterface(this, "com.norvarel.qukan.lib.location.ILocationService");
        }

        //对自己的引用，所以返回this
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The service as a bound client sees it: the service itself in its own process, a proxy
         * elsewhere.
         */
        public static LocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface("com.norvarel.qukan.lib.location.ILocationService");
            return local instanceof LocationService ? (LocationService) local : new LocationServiceProxy(obj);
        }

        private static class LocationServiceProxy implements LocationService {
            private final IBinder remote;

            LocationServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(LocationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.norvarel.qukan.lib.location.ILocationService");
                    // A null callback is sent as a null binder; on the stub side asInterface then
                    // yields null, and register receives null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(1, data, reply, 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.norvarel.qukan.lib.location.ILocationService");
                    return true;
                case 1://接口中方法实现
                    data.enforceInterface("com.norvarel.qukan.lib.location.ILocationService");
                    register(LocationCallback.LocationCallbackStub.asInterface(data.readStrongBinder()));
                    // Breaks out to the final return true, marking the call as handled; nothing is
                    // written to the reply.
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
