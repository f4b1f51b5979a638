/*
 * Returns the selected item strings as a list, so one type covers both a single pick and several
 * picks.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowDropdownPickerResponse {

    @SerializedName("selectedItems")
    public List<String> selectedItems;

    public ShowDropdownPickerResponse(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
