/*
 * Describes a request to start a session, which Gson fills from JSON and callers can build with
 * only a type, or with a type and a blueprint.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class StartNewSessionParams {

    @SerializedName("type")
    public String type;

    @SerializedName("blueprint")
    public String blueprint;

    @SerializedName("sessionId")
    public long sessionId;

    @SerializedName("messageId")
    public long messageId;

    @SerializedName("userMessage")
    public String userMessage;

    @SerializedName("target")
    public String target;

    /**
     * Gson uses this no-argument constructor when it reads this type from JSON.
     */
    public StartNewSessionParams() {
    }

    /**
     * Fields not set here stay null, or 0 for the two ids.
     */
    public StartNewSessionParams(String type) {
        this.type = type;
    }

    public StartNewSessionParams(String type, String blueprint) {
        this.type = type;
        this.blueprint = blueprint;
    }

}
