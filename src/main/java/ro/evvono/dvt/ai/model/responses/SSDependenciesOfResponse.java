/*
 * Returns Dependency entries under the JSON key results, and the list is null until assigned.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Dependency;

public class SSDependenciesOfResponse {

    @SerializedName("results")
    public List<Dependency> results;

}
