package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdProxyBase implements AdvertisingIdInterface {
  /**
   * Created by AdvertisingIdStub.asInterface when the binder is not local.
   */
  AdvertisingIdProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException {
    Parcel newParcel = newParcel();
    ParcelHelper.writeBoolean(newParcel, z);
    // Transaction codes 1, 2 and 6 must match the numbering the remote service dispatches on.
    Parcel transactAndRead = transactAndRead(2, newParcel);
    boolean read = ParcelHelper.readBoolean(transactAndRead);
    // Reply parcels from transactAndRead belong to the caller, so each method recycles its reply
    // after reading.
    transactAndRead.recycle();
    return read;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel transactAndRead = transactAndRead(1, newParcel());
    // readString can return null if the service wrote none.
    String readString = transactAndRead.readString();
    transactAndRead.recycle();
    return readString;
  }

  @Override
  public final boolean isLimitAdTracking() throws RemoteException {
    Parcel transactAndRead = transactAndRead(6, newParcel());
    boolean read = ParcelHelper.readBoolean(transactAndRead);
    transactAndRead.recycle();
    return read;
  }
}
