/*
 * Stand-in for LandscapeVideoCamera's configuration.CaptureConfiguration: the recording settings handed to
 * VideoCaptureActivity (the stand-in records nothing, so it only carries them).
 */
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable {

    private final PredefinedCaptureConfigurations.CaptureResolution resolution;
    private final PredefinedCaptureConfigurations.CaptureQuality quality;
    private final int maxDurationSecs;
    private final int maxFilesizeMb;

    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
                                PredefinedCaptureConfigurations.CaptureQuality quality, int maxDurationSecs, int maxFilesizeMb) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFilesizeMb = maxFilesizeMb;
    }
}
