/*
 * Client-side proxy that turns each interface call into a transaction on the remote advertising-id
 * binder. The base class writes the interface token, sends the request and checks the reply for a
 * remote exception.
 */
package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdProxyBase implements AdvertisingIdInterface {
  AdvertisingIdProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException {
    Parcel data = newParcel();
    ParcelHelper.writeBoolean(data, z);
    // Each method sends a fixed transaction code and reads its result. It then recycles the reply,
    // which it owns once transactAndRead returns.
    Parcel reply = transactAndRead(2, data);
    boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel reply = transactAndRead(1, newParcel());
    String id = reply.readString();
    reply.recycle();
    return id;
  }

  @Override
  public final boolean isLimitAdTracking() throws RemoteException {
    Parcel reply = transactAndRead(6, newParcel());
    boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }
}
