package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Carries one setting id string under the JSON key settingId.
 */
public class GetSettingValueParams {
	
	@SerializedName("settingId")
	public String settingId;
}
