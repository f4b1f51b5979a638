/*
 * Carries the title and value strings for an input box request, mapped by Gson.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowInputBoxParams {

    @SerializedName("title")
    public String title;

    @SerializedName("value")
    public String value;

}
