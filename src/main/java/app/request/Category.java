/*
 * Gson-mapped category pair; the generated constructor takes (cateCd, cateNm) in that order.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Category {
    @SerializedName("cateCd")
    private String cateCd;

    @SerializedName("cateNm")
    private String cateNm;
}
