package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.text.IDocument;

/**
 * Common operations of the DVT editors.
 */
public interface IDVTEditor {

	/**
	 * Select text at fixed position
	 * 
	 * @param position the start position
	 * @param length the length of the selection
	 */
	public abstract void selectAndNotReveal(int position, int length);

	/**
	 * Returns the document shown by this editor.
	 */
	public abstract IDocument getDocument();

	/**
	 * Rehighlights positions of keywords with background color
	 * @param wholeFile rehighlight entire file (when edited)
	 */
	public abstract void updateBackgroundHighlightPositions(String wholeFile);

	/**
	 * Displays the tooltip on content assist binding
	 * @param binding the content assist key binding
	 */
	public abstract void createContentAssistNotification(Binding binding);

	/** 
	 * Closes tooltip
	 */
	public abstract void destroyContentAssistNotification();

}
