/*
 * Wraps a single symbol query string under the JSON key symbolQuery.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SolveSymbolParams {

    @SerializedName("symbolQuery")
    public String symbolQuery;

}
