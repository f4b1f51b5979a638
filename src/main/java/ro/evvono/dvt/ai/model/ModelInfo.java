/*
 * Describes one model: its ModelRef, a details string and an isCurrent flag, all filled by Gson;
 * only the reference has a getter.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ModelInfo {
    @SerializedName("modelRef")
    public ModelRef modelRef;

    @SerializedName("details")
    public String details;

    @SerializedName("isCurrent")
    public boolean isCurrent;
    
    public ModelRef getModelRef() {
        return modelRef;
    }
}
