/*
 * Reads device identifiers from system services through the application context, so holding an
 * instance does not keep an activity alive. Each Wi-Fi and telephony getter catches any exception,
 * such as one from a missing permission, and returns null instead.
 */
package com.uc108.mobile.mdevicebase;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers; each is null when the device or its permissions don't give it.
 */
public class Identification {
    private final Context context;

    public Identification(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getMacAddess() {
        try {
            // If the Wi-Fi service or its connection info is null, the resulting
            // NullPointerException is caught and null is returned.
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        try {
            return telephony().getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public String getImsi() {
        try {
            return telephony().getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public String getSimSerialNumber() {
        try {
            return telephony().getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The service is looked up on each call. A null service makes the caller's method call throw,
     * and the caller turns that into null.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
