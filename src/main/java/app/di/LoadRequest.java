/*
 * Holds the message to display and the Android context it is shown in, which the provider
 * factories read lazily.
 */
package app.di;

import android.content.Context;

import dagger.Module;

import io.zalvitra.message.inappmessage.model.InAppMessage;

@Module
public class LoadRequest {

    public final Context context;
    public final InAppMessage message;

    public LoadRequest(InAppMessage message, Context context) {
        this.message = message;
        this.context = context;
    }
}
