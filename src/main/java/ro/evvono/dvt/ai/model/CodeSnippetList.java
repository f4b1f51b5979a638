package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapping the snippets found for a snippet or symbol request.
 */
public class CodeSnippetList {
    /**
     * Stays null when the JSON has no codeSnippets field, which is not the same as an empty list.
     */
    @SerializedName("codeSnippets")
    public List<CodeSnippet> codeSnippets;

    public CodeSnippetList() {

    }

    public CodeSnippetList(List<CodeSnippet> codeSnippets) {
        this.codeSnippets = codeSnippets;
    }
}
