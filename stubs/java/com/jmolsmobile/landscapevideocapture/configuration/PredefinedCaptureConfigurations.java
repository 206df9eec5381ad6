/*
 * Stand-in for LandscapeVideoCamera's configuration.PredefinedCaptureConfigurations: the resolution and quality
 * choices the app names.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_720P
    }

    public enum CaptureQuality {
        MEDIUM
    }
}
