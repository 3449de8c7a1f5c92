/*
 * Gson-mapped click record; the generated constructor order is (clickType, clickUrl), both plain
 * strings.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ClickData {
    @SerializedName("clickType")
    private String clickType;

    @SerializedName("clickUrl")
    private String clickUrl;
}
