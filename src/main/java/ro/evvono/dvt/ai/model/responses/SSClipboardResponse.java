/*
 * Wraps clipboard item strings; the field is package-private, yet Gson still serializes it under
 * the key items.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SSClipboardResponse {

    @SerializedName("items")
    List<String> items;

    public SSClipboardResponse(List<String> clipboardItems) {
        this.items = clipboardItems;
    }

}
