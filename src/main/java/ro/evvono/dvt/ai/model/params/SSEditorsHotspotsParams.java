package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Holds two flags and a hotspot limit; missing flags read as false and a missing limit as 0.
 */
public class SSEditorsHotspotsParams {
	
	@SerializedName("onlyOpenEditors")
	public boolean onlyOpenEditors;
	
	@SerializedName("maxNumberOfHotspots")
	public int maxNumberOfHotspots;
	
	@SerializedName("excludeActiveEditor")
	public boolean excludeActiveEditor;
}
