/*
 * Gson-mapped record of one campaign entry. Lombok's @AllArgsConstructor takes the four strings in
 * declaration order: campaignKey, pushMsgType, pushMsgCnt, pushSendDtm.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CampaignKeyData {
    @SerializedName("campaignKey")
    private String campaignKey;

    @SerializedName("pushMsgType")
    private String pushMsgType;

    @SerializedName("pushMsgCnt")
    private String pushMsgCnt;

    @SerializedName("pushSendDtm")
    private String pushSendDtm;
}
