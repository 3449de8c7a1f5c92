/*
 * Each time an activity resumes, reads the saved in-app message text from PrefsStore and, if it is
 * not empty, parses it as a JSON array and passes it to Zalvitra's loadInAppMessages. The
 * save-state and stop callbacks do nothing, and the other lifecycle callbacks are left to
 * subclasses.
 */
package inappmessage.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.config.PrefsStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.zalvitra.message.Zalvitra;

public abstract class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public PrefsStore storage;
    public SharedPreferences preferences = null;

    @Override
    public void onActivityResumed(Activity activity) {
        // A new PrefsStore is built from the application context on every resume and replaces the
        // field's previous value.
        storage = new PrefsStore(activity.getApplicationContext());
        String stored = storage.getDecodedString(PrefsStore.inAppMessagesKey, "");
        if (!stored.isEmpty()){
            // The cast throws if the stored text parses to a JSON value other than an array.
            Zalvitra.getInstance().loadInAppMessages((JsonArray) JsonParser.parseString(stored));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStopped(Activity activity) {}
}
