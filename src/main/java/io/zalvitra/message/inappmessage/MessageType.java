package io.zalvitra.message.inappmessage;

/**
 * The presenter switches on the ordinal: keep this order.
 */
public enum MessageType {
    POPUP,
    STICKY_DEFAULT,
    STICKY_BUTTON
}
