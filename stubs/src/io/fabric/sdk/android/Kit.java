// Stand-in for io.fabric.sdk.android.Kit (the Fabric SDK's plug-in type), needed as the type of the kits
// that SuperSeriesApplication hands to Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
