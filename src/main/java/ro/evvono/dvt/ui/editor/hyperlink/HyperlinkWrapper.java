package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Wraps an {@link IDVTHyperlink} instance and contains extra info
 *
 */
public class HyperlinkWrapper 
{
	/** The optional element label */
	private String elementLabel;

	/** The hyperlink wrapped by this class */
	private IDVTHyperlink link;	

	/** The hyperlink action. Can be null */
	private IActionHyperlink hyperlinkAction;
	
	/**
	 * Class constructor.
	 * 
	 * @param link the hyperlink wrapped by this class instance
	 */
	public HyperlinkWrapper(IDVTHyperlink link, IActionHyperlink hyperlinkAction) {
		this.link = link;
		this.hyperlinkAction = hyperlinkAction;
		// Label defaults to an empty string when there is no action or no element.
		IRfNamedElement rfNamedElement = hyperlinkAction == null ? null : hyperlinkAction.getRfNamedElement();
		elementLabel = rfNamedElement == null ? "" : rfNamedElement.getFullNameLabel();
	}
	
	/**
	 * Returns the wrapped {@link IDVTHyperlink} instance
	 * 
	 *  @return the wrapped {@link IDVTHyperlink} instance 
	 */
	public IDVTHyperlink getLink() {
		return link;
	}
		
	
	/**
	 * Returns the (optional) wrapped {@link IActionHyperlink} instance
	 * 
	 *  @return the (optional) wrapped {@link IActionHyperlink} instance 
	 */
	public IActionHyperlink getHyperlinkAction() {
		return hyperlinkAction;
	}

	/**
	 * Sets the optional element label
	 * 
	 * @param elementLabel
	 */
	public void setElementLabel(String elementLabel) {
		// Overrides the label derived in the constructor.
		this.elementLabel = elementLabel;
	}
	
	/**
	 * Returns the optional element label.

	 * @return the optional element label
	 */
	public String getElementLabel() {
		return elementLabel;
	}
	
	/**
	 * Returns the optional image of the element.
	 * 
	 * @return the image of the element
	 */
	public Image getElementImage() {
		// Unlike the label, the image is looked up on each call, so it follows the element's
		// current state.
		if (hyperlinkAction == null) {
			return null;
		}
		IRfNamedElement rfNamedElement =  hyperlinkAction.getRfNamedElement();
		if (rfNamedElement == null) {
			return null;
		}
		return rfNamedElement.getImage();
	}

}
