/*
 * Hand-written binder interface through which the location service sends a MapLocationModel back
 * to a client. The proxy turns onLocation into transaction 1, and the stub turns transaction 1
 * back into onLocation. Both sides use the same descriptor string and a leading int flag: 1 when a
 * parceled model follows, 0 for null. asInterface returns whatever queryLocalInterface finds if it
 * is a LocationCallback, and wraps the binder in a proxy otherwise.
 */
package com.norvarel.qukan.lib.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationCallback extends IInterface {
    void onLocation(MapLocationModel model) throws RemoteException;

    abstract class LocationCallbackStub extends Binder implements LocationCallback {

        public static LocationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.norvarel.qukan.lib.location.ILocationCallback");
            if (iIn != null && (iIn instanceof LocationCallback)) {
                return (LocationCallback) iIn;
            } else {
                return new LocationCallbackProxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.norvarel.qukan.lib.location.ILocationCallback");
                    return true;
                // Reads the flag the proxy wrote: a nonzero int means a parceled model follows,
                // and zero leaves model null, so a failed location crosses the binder as null.
                case 1://onLocation()方法实现
                    data.enforceInterface("com.norvarel.qukan.lib.location.ILocationCallback");
                    MapLocationModel model = null;
                    if (0 != data.readInt()) {
                        model = MapLocationModel.CREATOR.createFromParcel(data);
                    }
                    onLocation(model);
                    // Written only after onLocation returns, so the proxy's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);

        }

        private static class LocationCallbackProxy implements LocationCallback {
            private IBinder remote;

            LocationCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            //调用LocationCallback中定义的抽象方法
            @Override
            public void onLocation(MapLocationModel model) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.norvarel.qukan.lib.location.ILocationCallback");
                    if (model != null) {
                        data.writeInt(1);
                        model.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a blocking call, so the service thread running
                    // notifyCallbacks waits until this client has handled the result.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the pool and are returned in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
