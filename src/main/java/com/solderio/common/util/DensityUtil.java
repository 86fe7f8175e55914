package com.solderio.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dip to pixel conversion with the density that the first activity stores.
 */
public class DensityUtil {
    private static float density = 0.0f;

    public static float getDensity(Context context) {
        return density;
    }

    public static void setDensity(float value) {
        density = value;
    }

    /**
     * Before any activity has stored a density, the system's own density is used.
     */
    public static int dip2px(float dip) {
        float scale = density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
