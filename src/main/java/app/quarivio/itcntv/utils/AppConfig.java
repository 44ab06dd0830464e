package app.quarivio.itcntv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppConfig {

    /**
     * How many columns of the given width, in dp, fit across the screen; at least one.
     */
    public static int CalNoOfColumns(Context context, int columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (screenWidthDp / columnWidthDp));
    }
}
