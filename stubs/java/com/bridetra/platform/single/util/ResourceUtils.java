// Stand-in for the channel SDK's resource lookup by name in the app's resources.
package com.bridetra.platform.single.util;

import android.content.Context;

public class ResourceUtils {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
