/*
 * Gson-mapped chat message made of a role string and its content text.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("role")
    public String role;

    @SerializedName("content")
    public String content;
}
