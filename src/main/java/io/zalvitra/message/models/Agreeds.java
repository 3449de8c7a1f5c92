package io.zalvitra.message.models;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Agreements of the user, as the server's "agreeds" object carries them.
 */
@Data
public class Agreeds {
    /** 푸시 수신 동의 */
    @SerializedName("agreedAP")
    private Boolean agreedAP;

    /** 광고성 푸시 수신 동의 */
    @SerializedName("agreedAA")
    private Boolean agreedAA;

    /** 야간 푸시 수신 동의 */
    @SerializedName("agreedAN")
    private Boolean agreedAN;
}
