/*
 * A Gson model of one in-app message, filled from JSON under the keys in the SerializedName
 * annotations, with accessors from Lombok's @Data. A number missing from the JSON stays 0. An
 * isRound of 0 leaves square corners, and a gravity of 0 equals Gravity.NO_GRAVITY.
 */
package io.zalvitra.message.inappmessage.model;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.inappmessage.MessageType;

import lombok.Data;

@Data
public class InAppMessage {
    /**
     * A name that matches no MessageType constant is read as null, not as an error.
     */
    @SerializedName("messageType")
    private MessageType messageType;

    @SerializedName("imgUrl")
    private String imgUrl;

    @SerializedName("closeUrl")
    private String closeUrl;

    /** 1 rounds the corners */
    @SerializedName("isRound")
    private int isRound;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    /** android.view.Gravity of a sticky window */
    @SerializedName("gravity")
    private int gravity;

    /**
     * Title and body are MessageText objects, and the two buttons are MessageButton objects, each
     * read from its own nested JSON object.
     */
    @SerializedName("title")
    private MessageText title;

    @SerializedName("body")
    private MessageText body;

    @SerializedName("positiveButton")
    private MessageButton positiveButton;

    @SerializedName("negativeButton")
    private MessageButton negativeButton;
}
