package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;

/**
 * Selects which dependencies of the current selection to collect and sets three character counts:
 * wrapping, separator and an overall limit. Both enum fields are decoded through adapters
 * registered in GsonManager, and the int fields read as 0 when absent.
 */
public class SSDependenciesOfSelectedParams {
	
	@SerializedName("selectedType")
	public SnippetDependenciesOfSelectedType selectedType;
	
	@SerializedName("expansionStrategy")
	public DependenciesExpansionStrategy expansionStrategy;
	
	@SerializedName("wrappingCharCount")
	public int wrappingCharCount;
	
	@SerializedName("separatorCharCount")
	public int separatorCharCount;
	
	@SerializedName("charCountLimit")
	public int charCountLimit;
}
