package app.sdk.internal.system.activity;

import android.content.Context;
import android.content.Intent;

public class ActivityChecker {

    /**
     * True when the package manager resolves the activity class in this app.
     */
    public static boolean isActivityFound(Context context, String className) {
        Intent intent = new Intent().setClassName(context, className);
        return intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
    }
}
