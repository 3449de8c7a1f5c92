/*
 * The two kinds of button an in-app message can carry, positive and negative.
 */
package io.zalvitra.message.inappmessage;

public enum ButtonType {
    POSITIVE,
    NEGATIVE
}
