/*
 * Reports a language's single-line comment marker, which is set through the only constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetLanguageInfoResponse {

    @SerializedName("singleLineComment")
    public String singleLineComment;

    public GetLanguageInfoResponse(String singleLineComment) {
        this.singleLineComment = singleLineComment;
    }

}
