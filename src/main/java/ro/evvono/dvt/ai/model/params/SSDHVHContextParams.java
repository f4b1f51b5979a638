/*
 * Holds a dhContext flag and two level counts, topExpandLevels and bottomExpandLevels, each 0 or
 * false when missing from the JSON.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSDHVHContextParams {
	
	@SerializedName("dhContext")
	public boolean dhContext;
	
	@SerializedName("topExpandLevels")
	public int topExpandLevels;
	
	@SerializedName("bottomExpandLevels")
	public int bottomExpandLevels;
}
