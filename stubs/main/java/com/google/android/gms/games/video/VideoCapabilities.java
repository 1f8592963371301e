// Stand-in for Play Games' com.google.android.gms.games.video.VideoCapabilities, which no registry
// serves: it only holds the five values app.video.VideoCapabilitiesCreator reads from a parcel.
package com.google.android.gms.games.video;

/**
 * Unlike the Play Games class, which is Parcelable, this stub cannot write itself to a parcel; it
 * only holds the values passed in.
 */
public final class VideoCapabilities {
    private final boolean cameraSupported;
    private final boolean micSupported;
    private final boolean writeStorageSupported;
    private final boolean[] supportedCaptureModes;
    private final boolean[] supportedQualityLevels;

    public VideoCapabilities(boolean cameraSupported, boolean micSupported, boolean writeStorageSupported,
            boolean[] supportedCaptureModes, boolean[] supportedQualityLevels) {
        this.cameraSupported = cameraSupported;
        this.micSupported = micSupported;
        this.writeStorageSupported = writeStorageSupported;
        this.supportedCaptureModes = supportedCaptureModes;
        this.supportedQualityLevels = supportedQualityLevels;
    }

    public boolean isCameraSupported() {
        return cameraSupported;
    }

    public boolean isMicSupported() {
        return micSupported;
    }

    public boolean isWriteStorageSupported() {
        return writeStorageSupported;
    }

    public boolean[] getSupportedCaptureModes() {
        return supportedCaptureModes;
    }

    public boolean[] getSupportedQualityLevels() {
        return supportedQualityLevels;
    }
}
