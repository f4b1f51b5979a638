/*
 * Holds the arguments for a dropdown picker request, which Gson maps to JSON through the
 * serialized names, and the getters return the public fields as they are.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowDropdownPickerParams {

    @SerializedName("title")
    public String title;

    /**
     * When the key is absent from the JSON, this primitive stays false.
     */
    @SerializedName("canPickMany")
    public boolean canPickMany;

    @SerializedName("items")
    public List<String> items;

    public String getTitle() {
        return title;
    }

    public boolean isCanPickMany() {
        return canPickMany;
    }

    public List<String> getItems() {
        return items;
    }
}
