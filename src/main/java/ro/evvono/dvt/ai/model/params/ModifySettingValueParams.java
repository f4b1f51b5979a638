package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a setting id with a value typed Object, so Gson decodes the value generically; with
 * default settings a JSON number becomes a Double.
 */
public class ModifySettingValueParams {
	
	@SerializedName("settingId")
	public String settingId;
	
	@SerializedName("value")
	public Object value;
	
	
	public String getSettingId() {
		return settingId;
	}
	
	
	public Object getValue() {
		return value;
	}
}
