/*
 * Static helpers that read colors and drawables through a Context taken once from
 * App.Companion.getInstance() when the class loads.
 */
package com.cynero.kskd.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynero.kskd.App;

public class ResUtil {

    static Context context = App.Companion.getInstance();

    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Drops the alpha byte and writes the other three as lowercase hex, e.g. 0xFF3366CC gives red
     * 0x33, green 0x66, blue 0xcc and returns "#3366cc".
     */
    public static String getColorString(int id) {
        int colorValue = getColor(id);
        int red = (colorValue & 0xff0000) >> 16;
        int green = (colorValue & 0x00ff00) >> 8;
        int blue = (colorValue & 0x0000ff);
        return "#" + String.format("%02x", red) + String.format("%02x", green) + String.format("%02x", blue);
    }

    public static Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }


}
