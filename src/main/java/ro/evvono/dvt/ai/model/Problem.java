package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * One problem marker of a file: its 1-based line, message, severity ("Error" or "Warning") and the
 * code around it on a single line.
 */
public class Problem {
    @SerializedName("filePath")
    public String filePath;

    @SerializedName("line")
    public int line;

    @SerializedName("message")
    public String message;

    /**
     * Plain text rather than an enum, so any severity string is kept as given.
     */
    @SerializedName("severity")
    public String severity;

    @SerializedName("surroundingCode")
    public String surroundingCode;

    /**
     * There is no no-argument constructor; every field is public and set here.
     */
    public Problem(String filePath, int line, String message, String severity, String surroundingCode) {
        this.filePath = filePath;
        this.line = line;
        this.message = message;
        this.severity = severity;
        this.surroundingCode = surroundingCode;
    }
}
