/*
 * Calls offered by the advertising-id binder service: reading the id and limit-ad-tracking flags.
 */
package evritix;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
  String getId() throws RemoteException;

  boolean isLimitAdTracking() throws RemoteException;

  boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException;
}
