/*
 * Wraps a container name string, which is set by the constructor and emitted by Gson under the key
 * name.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSNameOfSelectedContainerResponse {

    @SerializedName("name")
    private String name;

    public SSNameOfSelectedContainerResponse(String name) {
        this.name = name;
    }

}
