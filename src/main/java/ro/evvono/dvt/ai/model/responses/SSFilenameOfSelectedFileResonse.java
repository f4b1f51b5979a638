/*
 * Carries one file name string under the JSON key fileName.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSFilenameOfSelectedFileResonse {

    @SerializedName("fileName")
    public String fileName;

}
