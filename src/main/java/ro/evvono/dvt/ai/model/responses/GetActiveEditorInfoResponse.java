/*
 * Reports the active editor's single-line comment marker and the indent of the current selection,
 * both set together by the only constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetActiveEditorInfoResponse {

    @SerializedName("singleLineComment")
    public String singleLineComment;

    @SerializedName("activeSelectionIndent")
    public String activeSelectionIndent;

    public GetActiveEditorInfoResponse(String singleLineComment, String activeSelectionIndent) {
        this.singleLineComment = singleLineComment;
        this.activeSelectionIndent = activeSelectionIndent;
    }

}
