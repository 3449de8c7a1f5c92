/*
 * Carries one in-app message button as Gson maps it from JSON keys that match the field names,
 * with Lombok's @Data generating getters, setters, equals, hashCode and toString. The two
 * transient fields are skipped by Gson and are also left out of Lombok's equals and hashCode, so
 * buttons read from the same JSON compare equal whatever type or listener is set on them later.
 */
package io.zalvitra.message.inappmessage.model;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.inappmessage.ButtonType;

import lombok.Data;

@Data
public class MessageButton {
    @SerializedName("text")
    private String text;

    @SerializedName("textColor")
    private String textColor;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    /** Typeface style */
    @SerializedName("textStyle")
    private Integer textStyle;

    /** Opened in a custom tab on click */
    @SerializedName("eventUrl")
    private String eventUrl;

    /** Opened when there is no eventUrl */
    @SerializedName("deepLinkAS")
    private String deepLinkAS;

    /** Started when there is neither url nor listener */
    @SerializedName("activityName")
    private String activityName;

    @SerializedName("trackingId")
    private String trackingId;

    /** Set by the presenter, not read from JSON */
    private transient ButtonType buttonType;

    /** Set in code, not read from JSON */
    private transient View.OnClickListener onClickListener;
}
