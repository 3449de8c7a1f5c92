/*
 * Gson-mapped member record of seven String fields, age included. Lombok's constructor takes them
 * in declaration order from id through iagr, so arguments must follow that sequence.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MemberData {
    @SerializedName("id")
    private String id;

    @SerializedName("grade")
    private String grade;

    @SerializedName("gender")
    private String gender;

    @SerializedName("age")
    private String age;

    @SerializedName("type")
    private String type;

    @SerializedName("pagr")
    private String pagr;

    @SerializedName("iagr")
    private String iagr;
}
