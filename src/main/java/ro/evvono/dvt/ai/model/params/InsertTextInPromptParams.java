package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps one text string under the JSON key textToInsert; there is no no-arg constructor.
 */
public class InsertTextInPromptParams {
	
	@SerializedName("textToInsert")
	public String textToInsert;
	
	
	public InsertTextInPromptParams(final String textToInsert) {
		this.textToInsert = textToInsert;
	}
}
