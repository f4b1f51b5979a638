package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Names a symbol, a usage limit and a count of surrounding lines; both ints default to 0.
 */
public class SSUsagesOfParams {
	
	@SerializedName("symbolName")
	public String symbolName;
	
	@SerializedName("maxNumberOfUsages")
	public int maxNumberOfUsages;
	
	@SerializedName("surroundingLines")
	public int surroundingLines;
}
