package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Carries one symbol name under the JSON key symbolName.
 */
public class SSSymbolOutlineParams {
	
	@SerializedName("symbolName")
	public String symbolName;
}
