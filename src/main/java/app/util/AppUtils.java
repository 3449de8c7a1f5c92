package app.util;

import android.content.Context;

public class AppUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
