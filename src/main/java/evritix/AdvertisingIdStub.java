/*
 * asInterface returns null for a null binder, and the local object when the binder is in this
 * process and implements the interface. Otherwise it wraps the binder in an AdvertisingIdProxy.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends AdvertisingIdBase implements AdvertisingIdInterface {
  public static AdvertisingIdInterface asInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    IInterface localInterface =
        iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    return localInterface instanceof AdvertisingIdInterface
        ? (AdvertisingIdInterface) localInterface
        : new AdvertisingIdProxy(iBinder);
  }
}
