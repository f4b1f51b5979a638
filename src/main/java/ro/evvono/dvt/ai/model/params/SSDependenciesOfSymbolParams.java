package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;

/**
 * Names a symbol whose dependencies are to be collected and sets an expansion strategy plus
 * wrapping, separator and limit character counts. Missing counts read as 0.
 */
public class SSDependenciesOfSymbolParams {
	
	@SerializedName("symbolName")
	public String symbolName;
	
	@SerializedName("expansionStrategy")
	public DependenciesExpansionStrategy expansionStrategy;
	
	@SerializedName("wrappingCharCount")
	public int wrappingCharCount;
	
	@SerializedName("separatorCharCount")
	public int separatorCharCount;
	
	@SerializedName("charCountLimit")
	public int charCountLimit;
}
