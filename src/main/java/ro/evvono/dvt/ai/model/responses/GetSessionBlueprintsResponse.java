/*
 * Returns the SessionBlueprint list under the key blueprints; the field stays null until it is
 * assigned.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.SessionBlueprint;

public class GetSessionBlueprintsResponse {

    @SerializedName("blueprints")
    public List<SessionBlueprint> blueprints;

}
