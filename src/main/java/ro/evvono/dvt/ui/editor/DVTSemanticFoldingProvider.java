package ro.evvono.dvt.ui.editor;

import java.util.HashSet;
import java.util.Set;

/**
 * The DVTSemanticFoldingProvider is used to verify if a folding should be added or not and to keep all the positions to be added in folding.
 */
public class DVTSemanticFoldingProvider {

	/**
	 * Held in a HashSet, so there is no ordering. A caller needing offset order must sort, using
	 * the compareTo of DVTSemanticFoldingPosition.
	 */
	private Set<DVTSemanticFoldingPosition> semanticFoldingPositions;
	private boolean shouldAddFolding;

	public DVTSemanticFoldingProvider(boolean shouldAddFolding) {
		semanticFoldingPositions = new HashSet<>();
		this.shouldAddFolding = shouldAddFolding;
	}

	/**
	 * Returns the live set; positions added by a caller are kept by this provider.
	 */
	public Set<DVTSemanticFoldingPosition> getSemanticFoldingPositions() {
		return semanticFoldingPositions;
	}

	public boolean shouldAddFolding() {
		return shouldAddFolding;
	}

}
