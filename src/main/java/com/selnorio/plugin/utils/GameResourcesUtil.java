/*
 * Finds a drawable's resource id by name in the calling app's package; getIdentifier answers 0
 * when there is none.
 */
package com.selnorio.plugin.utils;

import android.content.Context;

public class GameResourcesUtil {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
