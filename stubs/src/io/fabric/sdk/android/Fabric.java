// Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK entry point), written from its one call in
// SuperSeriesApplication: Fabric.with(context, kits...) starts each kit once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {

    private static final Set<Class<?>> sStarted = new HashSet<>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (sStarted.add(kit.getClass())) {
                kit.onStart(context.getApplicationContext());
            }
        }
    }
}
