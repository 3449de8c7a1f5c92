/*
 * Request body that Gson serializes, writing each field under the JSON key given by its
 * @SerializedName annotation. Lombok's @Data adds getters, setters, equals, hashCode and toString,
 * so fields the constructor skips can still be set afterwards through setters. Boxed Integer,
 * Boolean and Double types let every numeric and flag field hold null.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class AppData {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("agreedType")
    private String agreedType;

    @SerializedName("token")
    private String token;

    @SerializedName("adid")
    private String adid = null;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("firmwareName")
    private String firmwareName;

    @SerializedName("deviceOS")
    private String deviceOS;

    @SerializedName("deviceModel")
    private String deviceModel;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("screenAct")
    private String screenAct;

    @SerializedName("screenData")
    private String screenData;

    @SerializedName("screenName")
    private String screenName = null;

    /**
     * Boxed, so it can be null instead of defaulting to 0.
     */
    @SerializedName("deviceSDK")
    private Integer deviceSDK;

    @SerializedName("zalvitraSDK")
    private String zalvitraSDK;

    @SerializedName("agreedAP")
    private Boolean agreedAP;

    @SerializedName("agreedAA")
    private Boolean agreedAA;

    @SerializedName("agreedAN")
    private Boolean agreedAN;

    @SerializedName("pushOpened")
    private Boolean pushOpened;

    /**
     * The JSON key keeps the capital M, so the field terminated is written as terMinated. Gson
     * matches keys case-sensitively, so readers must use that exact spelling.
     */
    @SerializedName("terMinated")
    private Boolean terminated = null;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * Each entry is serialized as a nested object with the keys declared in CampaignKeyData.
     */
    @SerializedName("campaignKeyList")
    private List<CampaignKeyData> campaignKeyList;

    @SerializedName("touchInfo")
    private List<Object> touchInfo = null;

    // adid, screenName, terminated and touchInfo are accepted but always left null.
    public AppData(String packageName, String agreedType, String token, String adid, String appName,
            String appVersion, String firmwareName, String deviceOS, String deviceModel, String deviceId,
            String screenAct, String screenData, String screenName, Integer deviceSDK, String zalvitraSDK,
            Boolean agreedAP, Boolean agreedAA, Boolean agreedAN, Boolean pushOpened, Boolean terminated,
            Double latitude, Double longitude, List<CampaignKeyData> campaignKeyList, List<Object> touchInfo) {
        // Fields are assigned in parameter order, minus the four skipped ones. With Gson's default
        // settings, those still-null fields are left out of the serialized JSON.
        this.packageName = packageName;
        this.agreedType = agreedType;
        this.token = token;
        this.appName = appName;
        this.appVersion = appVersion;
        this.firmwareName = firmwareName;
        this.deviceOS = deviceOS;
        this.deviceModel = deviceModel;
        this.deviceId = deviceId;
        this.screenAct = screenAct;
        this.screenData = screenData;
        this.deviceSDK = deviceSDK;
        this.zalvitraSDK = zalvitraSDK;
        this.agreedAP = agreedAP;
        this.agreedAA = agreedAA;
        this.agreedAN = agreedAN;
        this.pushOpened = pushOpened;
        this.latitude = latitude;
        this.longitude = longitude;
        this.campaignKeyList = campaignKeyList;
    }
}
