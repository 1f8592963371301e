/*
 * Binder base for an IInterface whose binder is the object itself.
 */
package evritix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdBase extends Binder implements IInterface {
  @Override
  public IBinder asBinder() {
    return this;
  }
}
