/*
 * The layout kinds of an in-app message, read from the messageType field of its JSON by constant
 * name.
 */
package io.zalvitra.message.inappmessage;

public enum MessageType {
    POPUP,
    STICKY_DEFAULT,
    STICKY_BUTTON
}
