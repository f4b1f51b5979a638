/*
 * Carries a file name and an int line field, each mapped to JSON by Gson.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowProtectedFileAccessParams {

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("protectFileLine")
    public int protectFileLine;

}
