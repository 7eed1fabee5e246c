// Stand-in for com.github.aakira.expandablelayout.Utils (helpers of the ExpandableLayout library), written
// from its one use in ResultsRecyclerAdapter: createInterpolator(type) for the expand arrow's rotation.
package com.github.aakira.expandablelayout;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class Utils {

    /**
     * Type numbers: 0 accelerate, 1 decelerate, 2 accelerate-decelerate, 3 linear, 4 anticipate,
     * 5 overshoot, 6 anticipate-overshoot, 7 bounce, 8 fast-out-slow-in, 9 fast-out-linear-in,
     * 10 linear-out-slow-in (8 to 10 are the Material curves from the support library).
     */
    public static Interpolator createInterpolator(int type) {
        switch (type) {
            case 0:
                return new AccelerateInterpolator();
            case 1:
                return new DecelerateInterpolator();
            case 2:
                return new AccelerateDecelerateInterpolator();
            case 3:
                return new LinearInterpolator();
            case 4:
                return new AnticipateInterpolator();
            case 5:
                return new OvershootInterpolator();
            case 6:
                return new AnticipateOvershootInterpolator();
            case 7:
                return new BounceInterpolator();
            case 8:
                return new FastOutSlowInInterpolator();
            case 9:
                return new FastOutLinearInInterpolator();
            case 10:
                return new LinearOutSlowInInterpolator();
            default:
                throw new IllegalArgumentException("Unknown interpolator type " + type);
        }
    }
}
