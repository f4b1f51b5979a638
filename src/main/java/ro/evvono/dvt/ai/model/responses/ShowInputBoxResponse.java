/*
 * Returns one value string under the JSON key value.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ShowInputBoxResponse {

    @SerializedName("value")
    public String value;

}
