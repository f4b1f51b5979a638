/*
 * Lists file name strings under the JSON key fileNames.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SSSymbolFilenameResponse {

    @SerializedName("fileNames")
    public List<String> fileNames;

}
