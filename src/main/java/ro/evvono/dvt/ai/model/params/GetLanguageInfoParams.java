package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.LangId;

/**
 * Wraps a LangId, which is decoded through the adapter registered in GsonManager; the no-arg
 * constructor leaves it null.
 */
public class GetLanguageInfoParams {
	
	@SerializedName("langId")
	public LangId langId;
	
	
	public GetLanguageInfoParams() {
	}
	
	
	public GetLanguageInfoParams(final LangId langId) {
		this.langId = langId;
	}
}
