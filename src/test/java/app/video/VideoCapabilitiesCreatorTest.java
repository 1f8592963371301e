/*
 * Checks that VideoCapabilitiesCreator reads an object written with SafeParcelWriter. Fields 1 to
 * 5 map to camera, mic, write storage, capture modes and quality levels. An unknown field 9 in the
 * middle is skipped, and reading stops at the object's end, so a trailing int stays for the
 * caller.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.games.video.VideoCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCapabilitiesCreatorTest {

    @Test
    public void readsFieldsOneToFiveAndSkipsAnUnknownField() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the position whose length finishObjectHeader fills in, letting
        // a reader find where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, true);
        SafeParcelWriter.writeBoolean(parcel, 2, false);
        // An unknown field between known ones checks that skipping works mid-object, not only at
        // the end.
        SafeParcelWriter.writeString(parcel, 9, "from a newer writer", false);
        SafeParcelWriter.writeBoolean(parcel, 3, true);
        SafeParcelWriter.writeBooleanArray(parcel, 4, new boolean[]{true, false}, false);
        SafeParcelWriter.writeBooleanArray(parcel, 5, new boolean[]{false, true, true}, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Something after the object must be left unread.
        parcel.writeInt(1234);
        // Rewinds so the creator reads from the start.
        parcel.setDataPosition(0);

        VideoCapabilities capabilities = (VideoCapabilities) new VideoCapabilitiesCreator().createFromParcel(parcel);

        assertTrue(capabilities.isCameraSupported());
        assertFalse(capabilities.isMicSupported());
        assertTrue(capabilities.isWriteStorageSupported());
        assertArrayEquals(new boolean[]{true, false}, capabilities.getSupportedCaptureModes());
        assertArrayEquals(new boolean[]{false, true, true}, capabilities.getSupportedQualityLevels());
        // The reader must stop exactly after the object.
        assertEquals(1234, parcel.readInt());
        parcel.recycle();
    }
}
