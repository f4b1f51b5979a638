package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a line limit that Gson reads into a private field; it is 0 when absent from the JSON.
 */
public class SSCodeBeforeAfterSelectionParams {
	
	@SerializedName("maxNumberOfLines")
	private int maxNumberOfLines;
	
	
	public int getMaxNumberOfLines() {
		return maxNumberOfLines;
	}
}
