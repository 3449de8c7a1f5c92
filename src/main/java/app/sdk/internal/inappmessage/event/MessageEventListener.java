package app.sdk.internal.inappmessage.event;

/**
 * Listener for in-app message events.
 */
public interface MessageEventListener {

    /** How a message was dismissed. */
    enum DismissType {
        CLICK,
        UNKNOWN_DISMISS_TYPE
    }
}
