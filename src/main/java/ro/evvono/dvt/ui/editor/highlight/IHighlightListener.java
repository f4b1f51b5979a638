package ro.evvono.dvt.ui.editor.highlight;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfFileDef;

/**
 * Registered through DVTHlUtilsCommon.addListener. It is called for every document notification.
 */
public interface IHighlightListener {

	/**
	 * Update the semantic highlight positions of the document
	 * @param doc
	 * @param file
	 */
	public void updateSHPositions(IDocument doc, IRfFileDef file);

	/**
	 * Refresh keywords highlight
	 */
	public void updateKeywords();
}
