// Stand-in for the channel SDK's settings: the mode the SDK starts in.
package com.bridetra.platform.single;

public class DKPlatformSettings {
    public enum SdkMode {
        SDK_PAY
    }
}
