package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SnippetSelectionType;

/**
 * Holds a SnippetSelectionType and an indicateCursorPosition flag; the enum is decoded through the
 * adapter registered in GsonManager.
 */
public class SSSelectedParams {
	
	@SerializedName("selectionType")
	public SnippetSelectionType selectionType;
	
	@SerializedName("indicateCursorPosition")
	public boolean indicateCursorPosition;
}
