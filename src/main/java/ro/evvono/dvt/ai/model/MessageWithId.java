/*
 * Adds a numeric id that Gson serializes alongside the inherited role and content.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class MessageWithId extends Message {
    @SerializedName("id")
    public long id;
}
