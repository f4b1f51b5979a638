package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a symbol query string with a maximum symbol count, which is 0 when absent.
 */
public class SSSymbolParams {
	
	@SerializedName("symbolQuery")
	public String symbolQuery;
	
	@SerializedName("maxNumberOfSymbols")
	public int maxNumberOfSymbols;
}
