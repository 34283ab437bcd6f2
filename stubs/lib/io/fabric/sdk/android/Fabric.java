// Stand-in for the Fabric SDK that starts crash-report kits: starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * This stub returns nothing, whereas Fabric.with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
