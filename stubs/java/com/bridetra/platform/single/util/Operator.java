// Stand-in for the channel SDK's mobile operator lookup from the SIM.
package com.bridetra.platform.single.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Operator {
    public enum Type {
        ChinaMobile, ChinaUnicom, ChinaTelcom
    }

    /** The SIM's operator, or null when there is no SIM of the three. */
    public static Type of(Context context) {
        String code = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (code == null) {
            return null;
        }
        switch (code) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return Type.ChinaMobile;
            case "46001": case "46006": case "46009":
                return Type.ChinaUnicom;
            case "46003": case "46005": case "46011":
                return Type.ChinaTelcom;
            default:
                return null;
        }
    }
}
