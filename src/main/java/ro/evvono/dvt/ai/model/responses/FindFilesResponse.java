/*
 * Lists found file details; the list starts empty, so an untouched response serializes as an empty
 * array.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ai.model.FileDetails;

public class FindFilesResponse {

    @SerializedName("files")
    public List<FileDetails> files = new ArrayList<>();

}
