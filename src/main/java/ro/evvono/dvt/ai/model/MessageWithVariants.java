/*
 * Extends an identified message with two long fields, crtVariant and nofVariant, which Gson
 * serializes under those names.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class MessageWithVariants extends MessageWithId {
    @SerializedName("crtVariant")
    public long crtVariant;

    @SerializedName("nofVariant")
    public long nofVariant;

}
