package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ModelRef;

/**
 * Wraps a ModelRef under the JSON key modelRef; the only constructor takes one as its argument.
 */
public class SetCurrentLanguageModelParams {
	
	@SerializedName("modelRef")
	public ModelRef modelRef;
	

	public SetCurrentLanguageModelParams(final ModelRef modelRef) {
		this.modelRef = modelRef;
	}
}
