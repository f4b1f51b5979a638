/*
 * Carries a session id and a type string as JSON fields mapped by Gson.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowHostSessionParams {

    @SerializedName("sessionId")
    public long sessionId;

    @SerializedName("type")
    public String type;

}
