package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;

/**
 * Holds one SnippetOutlineOfSelectedType, decoded through the adapter registered in GsonManager.
 */
public class SSOutlineOfSelectedParams {
	
	@SerializedName("selectedType")
	public SnippetOutlineOfSelectedType selectedType;
}
