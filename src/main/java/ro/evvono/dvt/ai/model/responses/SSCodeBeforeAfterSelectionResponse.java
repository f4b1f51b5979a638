/*
 * Wraps one CodeSnippet for output; the field is private and has no getter, so Gson reads it
 * through field reflection.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.CodeSnippet;

public class SSCodeBeforeAfterSelectionResponse {

    @SerializedName("codeSnippet")
    private CodeSnippet codeSnippet;

    public SSCodeBeforeAfterSelectionResponse(CodeSnippet codeSnippet) {
        this.codeSnippet = codeSnippet;
    }

}
