/*
 * Holds the remote binder and the interface descriptor. newParcel starts a request that carries
 * the interface token, and transactAndRead sends the request and returns the checked reply.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdProxyBase implements IInterface {
  private final String descriptor;
  private final IBinder remote;

  protected AdvertisingIdProxyBase(IBinder iBinder, String str) {
    this.remote = iBinder;
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  @Override
  public final IBinder asBinder() {
    return this.remote;
  }

  protected final Parcel newParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(this.descriptor);
    return data;
  }

  /**
   * The request parcel is recycled in every case. On a runtime exception the reply is recycled as
   * well; on success the caller owns the reply.
   */
  protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.remote.transact(code, parcel, reply, 0);
      // Rethrows any exception the service wrote into the reply.
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      parcel.recycle();
    }
  }
}
