/*
 * Names the part of an in-app message that was clicked; the lowercase names are the exact strings
 * sent.
 */
package io.zalvitra.message.inappmessage;

/** Reported as ClickData.clickType by its name. */
public enum ClickType {
    banner,
    close
}
