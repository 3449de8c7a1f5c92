package app.sdk.internal.inappmessage.event;

/**
 * Listener for in-app message events.
 */
public interface MessageEventListener {
}
