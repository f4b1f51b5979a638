/*
 * Pairs a list of Problem entries with a CodeSnippet; the constructor sets both together, and they
 * serialize under the keys problems and codeSnippet.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.Problem;

public class SSProblemsFromSelectedResponse {

    @SerializedName("problems")
    public List<Problem> problems;

    @SerializedName("codeSnippet")
    public CodeSnippet codeSnippet;

    public SSProblemsFromSelectedResponse(List<Problem> problems, CodeSnippet codeSnippet) {
        this.problems = problems;
        this.codeSnippet = codeSnippet;
    }

}
