/*
 * Returns inline completion proposal strings; the list is kept as passed, so later changes to it
 * show through.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InlineCompletionResponse {

    @SerializedName("proposals")
    public List<String> proposals;

    public InlineCompletionResponse(List<String> proposals) {
        this.proposals = proposals;
    }
}
