/*
 * Bundles what a document connection needs: an override annotation provider built from the cached
 * position map and the visual-only flag, and a semantic folding provider built from the folding
 * flag. It also holds the editor and a reflection position list. The list starts empty and is
 * returned as the same mutable instance, so callers fill and read it directly.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Position;

public class DVTConnectPositionToDocumentProvider {

	private DVTOverrideAnnotationProvider overrideAnnoProvider = null;
	private DVTSemanticFoldingProvider semanticFoldingProvider = null;
	private List<Position> reflectionPositions;
	private DVTEditor editor;

	public DVTConnectPositionToDocumentProvider(Map<Position, Position> cachedPositions,
			boolean connectOnlyVisualPositions, boolean shouldAddFolding, DVTEditor editor) {
		createOverrideProvider(cachedPositions, connectOnlyVisualPositions);
		createSemanticFoldingProvider(shouldAddFolding);
		setEditor(editor);
		reflectionPositions = new ArrayList<>();
	}

	private void createOverrideProvider(Map<Position, Position> cachedPositions, boolean connectOnlyVisualPositions) {
		overrideAnnoProvider = new DVTOverrideAnnotationProvider(cachedPositions, connectOnlyVisualPositions);
	}

	private void createSemanticFoldingProvider(boolean shouldAddFolding) {
		semanticFoldingProvider = new DVTSemanticFoldingProvider(shouldAddFolding);
	}

	public DVTOverrideAnnotationProvider getOverrideAnnotationProvider() {
		return overrideAnnoProvider;
	}

	public DVTSemanticFoldingProvider getSemanticFoldingProvider() {
		return semanticFoldingProvider;
	}

	public DVTEditor getEditor() {
		return editor;
	}

	public void setEditor(DVTEditor editor) {
		this.editor = editor;
	}

	public List<Position> getReflectionPositions() {
		return reflectionPositions;
	}
}
