package app.request;

import com.google.gson.annotations.SerializedName;

import io.zalvitra.message.models.Goods;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 서버와 request/response 정보를 처리하기 위한 객체 정보
 */
@Data
public class RequestParams {

    /** 상점 serviceKey */
    @SerializedName("serviceKey")
    private String serviceKey;

    /** 접속 디바이스타입 */
    @SerializedName("deviceType")
    private String deviceType;

    /** 접속 디바이스종류 */
    @SerializedName("deviceCd")
    private String deviceCd;

    /** 접속 디바이스 OS종류 */
    @SerializedName("osCd")
    private String osCd;

    /** 쿠키ID */
    @SerializedName("cookieId")
    private String cookieId;

    /**사용자 ID */
    @SerializedName("userId")
    private String userId;

    /** 웹 쿠키ID */
    @SerializedName("webCookieId")
    private String webCookieId;

    /** 웹 사용자 ID */
    @SerializedName("webUserId")
    private String webUserId;

    /** 액션코드 */
    @SerializedName("actionCd")
    private String actionCd;

    /** 회원번호 */
    @SerializedName("memberId")
    private String memberId;

    /** 화면ID */
    @SerializedName("screenId")
    private String screenId;

    /** 검색어키워드 */
    @SerializedName("searchKwd")
    private String searchKwd;

    /** 주문번호 */
    @SerializedName("orderNo")
    private String orderNo;

    /** APP 전용 파라미터 */
    @SerializedName("appData")
    private AppData appData;

    /** 회원 전용 파라미터 */
    @SerializedName("memberData")
    private MemberData memberData;

    /** 상품정보리스트 */
    @SerializedName("goods")
    private List<Goods> goods;

    /** 카테고리 파라미터 */
    @SerializedName("category")
    private Category category;

    /** 고객정의 */
    @SerializedName("customData")
    private Map<String, Object> customData;

    /** 캠페인 테스트 타입 */
    @SerializedName("msgType")
    private String msgType;

    /** 캠페인키 */
    @SerializedName("campaignKey")
    private String campaignKey;

    /** 캠페인타입 */
    @SerializedName("campaignTypeCd")
    private String campaignTypeCd;

    /** 트래킹ID */
    @SerializedName("trackingId")
    private String trackingId;

    /** 알고리즘구분 */
    @SerializedName("algorithmCd")
    private String algorithmCd;

    /** PUSH 클릭 시 데이터 */
    @SerializedName("clickData")
    private ClickData clickData;

    /** 최근 본 상품 리스트 */
    @SerializedName("recentGoodsList")
    private List<List<String>> recentGoodsList;

    /**
     * 생성자
     * @param serviceKey 상점 serviceKey
     * @param deviceType 접속 디바이스타입
     * @param deviceCd 접속 디바이스종류
     * @param osCd 접속 디바이스 OS종류
     * @param cookieId 쿠키ID
     * @param userId 사용자 ID
     * @param webCookieId 웹 쿠키ID
     * @param webUserId 웹 사용자 ID
     * @param actionCd 액션코드
     * @param memberId 회원번호
     * @param searchKwd 검색어키워드
     * @param screenId 화면ID
     * @param orderNo 주문번호
     * @param appData APP 전용 파라미터
     * @param memberData 회원 전용 파라미터
     * @param goods 상품정보리스트
     * @param category 카테고리 파라미터
     * @param customData 고객정의
     * @param msgType 캠페인 테스트 타입
     * @param campaignKey 캠페인키
     * @param campaignTypeCd 캠페인타입
     * @param trackingId 트래킹ID
     * @param algorithmCd 알고리즘구분
     */
    public RequestParams(String serviceKey, String deviceType, String deviceCd, String osCd, String cookieId,
                         String userId, String webCookieId, String webUserId, String actionCd, String memberId,
                         String screenId, String searchKwd,String orderNo, AppData appData, MemberData memberData, List<Goods> goods,
                         Category category, Map<String, Object> customData, String msgType, String campaignKey,
                         String campaignTypeCd, String trackingId, String algorithmCd, ClickData clickData, List<List<String>> recentGoodsList) {
        this.serviceKey = serviceKey;
        this.deviceType = deviceType;
        this.deviceCd = deviceCd;
        this.osCd = osCd;
        this.cookieId = cookieId;
        this.userId = userId;
        this.webCookieId = webCookieId;
        this.webUserId = webUserId;
        this.actionCd = actionCd;
        this.memberId = memberId;
        this.screenId = screenId;
        this.searchKwd = searchKwd;
        this.orderNo = orderNo;
        this.appData = appData;
        this.memberData = memberData;
        this.goods = goods;
        this.category = category;
        this.customData = customData;
        this.msgType = msgType;
        this.campaignKey = campaignKey;
        this.campaignTypeCd = campaignTypeCd;
        this.trackingId = trackingId;
        this.algorithmCd = algorithmCd;
        this.clickData = clickData;
        this.recentGoodsList = recentGoodsList;
    }
}
