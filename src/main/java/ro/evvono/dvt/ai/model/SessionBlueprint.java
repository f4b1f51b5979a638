/*
 * Gson-mapped session template: a name, a description, a list of Message objects, and target and
 * action strings, all public fields with no checks.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionBlueprint {
    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;
    
    @SerializedName("messages")
    public List<Message> messages;

    @SerializedName("target")
    public String target;

    @SerializedName("action")
    public String action;

}
