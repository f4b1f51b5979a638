/*
 * Holds a setting value of any JSON type, and Gson reads objects as maps and numbers as doubles.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetSettingValueResponse {

    @SerializedName("value")
    public Object value;

}
