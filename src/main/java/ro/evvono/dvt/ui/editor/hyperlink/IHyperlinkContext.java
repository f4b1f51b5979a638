package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;

/**
 * The context in which hyperlinks are calculated at a given region
 * 
 */
public interface IHyperlinkContext
{
	/**
	 * Returns the project in which the hyperlinks are being calculated.
	 * 
	 * @return the project in which the hyperlinks are being calculated or null
	 */
	IProject getProject();

	/**
	 * Returns the text editor in which the hyperlinks are being calculated.
	 * 
	 * @return the text editor in which the hyperlinks are being calculated or null
	 */
	ITextEditor getTextEditor();

	/**
	 * Returns the text viewer in which the hyperlinks are being calculated.
	 * 
	 * @return the text viewer in which the hyperlinks are being calculated
	 */
	ITextViewer getTextViewer();

	/**
	 * Returns the currently hovered region.
	 * 
	 * @return the currently hovered region
	 */
	IRegion getRegion();
	
	/**
	 * Returns the named element and scope at current {@link #getRegion() region}
	 */
	IRfNamedElementAndScope getNamedElementAndScope();
	
	/**
	 * Returns true iff this mechanism allows the presentation of multiple hyperlinks (for
	 * example via an action set) 
	 * 
	 *  @return true iff this mechanism allows the presentation of multiple hyperlinks (for
	 * 		    example via an action set) 
	 */
	boolean canShowMultipleHyperlinks();
}
