package app.inappmessage.factory;

import android.app.Application;

/**
 * Holds the application the message views are built with.
 */
public class MessageRepository {

    public final Application application;

    public MessageRepository(Application application) {
        this.application = application;
    }
}
