/*
 * Holds the algorithm code and tracking id of a recommendation; @Data's equals lets a stored copy
 * be compared field by field.
 */
package recommend.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RecommendData {
    /** 알고리즘구분 */
    @SerializedName("algorithmCd")
    private String algorithmCd;

    /** 트래킹ID */
    @SerializedName("trackingId")
    private String trackingId;
}
