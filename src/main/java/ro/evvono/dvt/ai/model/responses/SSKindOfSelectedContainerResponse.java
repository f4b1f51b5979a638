/*
 * Wraps a container kind string that is private and has no getter, and Gson emits it under the key
 * type.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSKindOfSelectedContainerResponse {

    @SerializedName("type")
    private String type;

    public SSKindOfSelectedContainerResponse(String type) {
        this.type = type;
    }

}
