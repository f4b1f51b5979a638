package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the private flag by reflection from the JSON key isAutoContextChangeEnabled.
 */
public class AutoContextChangeParams {
	
	@SerializedName("isAutoContextChangeEnabled")
	private boolean isAutoContextChangeEnabled;

}
