/*
 * Checks the binder glue of AdvertisingIdStub. asInterface turns a Binder into an
 * AdvertisingIdInterface, through a proxy that sends parcel transactions when no local interface
 * is attached. HostService answers those transactions the way the remote service would, so each
 * proxy method's code, argument and reply layout are checked together.
 */
package evritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdStubTest {
    /**
     * The interface token the proxy writes first; enforceInterface on the receiving side rejects a
     * transaction without it.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Plays the host's service: answers codes 1, 6 and 2, and fails on anything else. */
    private static final class HostService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            // These codes answer the calls the tests make: 1 returns the ID string, 6 returns 1
            // for true, and 2 reads the boolean argument as an int before replying 0 for false.
            switch (code) {
                case 1:
                    reply.writeNoException();
                    reply.writeString("ad-id-42");
                    return true;
                case 6:
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case 2:
                    data.readInt();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                default:
                    // An unknown code writes an exception into the reply, so a wrong code surfaces
                    // as a thrown error.
                    reply.writeException(new IllegalStateException("unknown code " + code));
                    return true;
            }
        }
    }

    @Test
    public void remoteBinderIsCalledThroughTheProxyTransactions() throws Exception {
        // A plain Binder has no local interface attached, so asInterface returns a proxy and each
        // call passes through onTransact in the same process.
        AdvertisingIdInterface service = AdvertisingIdStub.asInterface(new HostService());
        assertEquals("ad-id-42", service.getId());
        assertTrue(service.isLimitAdTracking());
        assertFalse(service.isLimitAdTrackingEnabled(false));
    }

    @Test
    public void exceptionWrittenByTheHostIsRethrown() {
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The proxy's readException recreates the exception written here and throws it
                // with its message.
                reply.writeException(new IllegalStateException("no id"));
                return true;
            }
        };
        AdvertisingIdInterface service = AdvertisingIdStub.asInterface(failing);
        assertEquals("no id", assertThrows(IllegalStateException.class, service::getId).getMessage());
    }

    @Test
    public void nullBinderGivesNullAndALocalBinderGivesItsOwnInterface() {
        assertNull(AdvertisingIdStub.asInterface(null));

        AdvertisingIdStub local = new AdvertisingIdStub() {
            @Override
            public String getId() {
                return "local";
            }

            @Override
            public boolean isLimitAdTracking() {
                return false;
            }

            @Override
            public boolean isLimitAdTrackingEnabled(boolean z) {
                return false;
            }
        };
        // Attaching itself under the descriptor lets queryLocalInterface find it, so asInterface
        // returns the same object instead of a proxy.
        local.attachInterface(local, DESCRIPTOR);
        assertSame(local, AdvertisingIdStub.asInterface(local));
    }
}
