/*
 * Holds one styled text of an in-app message as Gson reads it; a key missing from the JSON leaves
 * its boxed field null rather than zero.
 */
package io.zalvitra.message.inappmessage.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MessageText {
    @SerializedName("text")
    private String text;

    /** Color string, as Color.parseColor reads it */
    @SerializedName("textColor")
    private String textColor;

    /** Typeface style */
    @SerializedName("textStyle")
    private Integer textStyle;

    /** android.view.Gravity */
    @SerializedName("gravity")
    private Integer gravity;
}
