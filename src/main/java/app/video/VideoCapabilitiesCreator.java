/*
 * Rebuilds a VideoCapabilities object from a parcel in the SafeParcel format. createFromParcel
 * reads the object header to find the end offset, then loops over tagged fields. Ids 1 to 3 fill
 * the camera, microphone and write-storage booleans, ids 4 and 5 fill the capture-mode and
 * quality-level arrays, and any other id is skipped. Fields absent from the parcel keep false or
 * null.
 */
package app.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.video.VideoCapabilities;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VideoCapabilitiesCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        boolean cameraSupported = false;
        boolean micSupported = false;
        boolean writeStorageSupported = false;
        boolean[] supportedCaptureModes = null;
        boolean[] supportedQualityLevels = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    cameraSupported = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    micSupported = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    writeStorageSupported = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    supportedCaptureModes = SafeParcelReader.createBooleanArray(parcel, header);
                    break;
                case 5:
                    supportedQualityLevels = SafeParcelReader.createBooleanArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end offset from the header before the object
        // is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new VideoCapabilities(cameraSupported, micSupported, writeStorageSupported, supportedCaptureModes, supportedQualityLevels);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Creates a VideoCapabilities array even though the raw signature returns Object[], so the
        // array holds the objects this creator builds.
        return new VideoCapabilities[size];
    }
}
