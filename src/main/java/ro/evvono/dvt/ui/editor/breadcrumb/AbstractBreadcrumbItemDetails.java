package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * This class defines the details of a breadcrumb item. These details define the
 * main information of an item.
 */
@SuppressWarnings("restriction")
public abstract class AbstractBreadcrumbItemDetails {

	/** The breadcrumb item */
	protected AbstractBreadcrumbItem item;

	/** The details composite */
	protected Composite detailsComposite;

	/** If the text is visible */
	protected boolean isTextVisible;

	/** If the item has focus */
	protected boolean hasFocus;

	/** If the item is selected */
	protected boolean selected;
	
	/** Theme listener */
	protected IPropertyChangeListener themeListener;
	
	/**
	 * Constructor
	 * 
	 * @param item The parent breadcrumb item
	 * @param parent The parent composite
	 */
	protected AbstractBreadcrumbItemDetails(AbstractBreadcrumbItem item, Composite parent) {
		this.item = item;
		// Text is visible by default.
		isTextVisible = true;
		// Create composite
		detailsComposite = new Composite(parent, SWT.NONE);
	}

	/**
	 * Disposes of all the custom resources
	 */
	public void dispose() {
		// The theme listener, set by subclasses, is removed from the workbench theme manager
		// before the composite goes away.
		if (themeListener != null) {
			PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(themeListener);
		}
		themeListener = null;
		if (detailsComposite != null) {
			detailsComposite.dispose();
		}
		// After dispose, isEnabled returns false and setEnabled does nothing, but setVisible would
		// throw.
		detailsComposite = null;
	}
	
	public boolean isEnabled() {
		if(detailsComposite != null) {
			return detailsComposite.getEnabled();
		}
		
		return false;
	}

	public void setEnabled(boolean enabled) {
		if (detailsComposite != null) {
			detailsComposite.setEnabled(enabled);
		}
	}
	
	/**
	 * If this item is selected
	 * 
	 * @param selected
	 *            if this item is selected
	 */
	public void setSelected(boolean selected) {
		// Setting the same value does nothing.
		if (selected == this.selected)
			return;

		this.selected = selected;
		// Deselecting also clears focus; selecting does not give focus.
		if (!this.selected) {
			hasFocus = false;
		}
	}

	public void setVisible(boolean visible) {
		detailsComposite.setVisible(visible);
		// Requires GridData to have been set on the composite; the constructor does not set any.
		GridData gridData = (GridData) detailsComposite.getLayoutData();
		// Excluding the hidden block keeps it from taking space in the grid layout.
		gridData.exclude = !visible;
	}

	public boolean isTextVisible() {
		return isTextVisible;
	}

	/**
	 * Set the text foreground color
	 * 
	 * @param color
	 *            the color
	 */
	protected abstract void setForeground(Color color);

	/**
	 * Set the block background
	 * 
	 * @param color
	 *            the color
	 */
	protected abstract void setBackground(Color color);

	/**
	 * Set if the item details has focus
	 * 
	 * @param focus if the item has focus
	 */
	protected abstract void setFocus(boolean focus);

	/**
	 * Set if the text on the item will be visible
	 * 
	 * @param visible if the text should be visible
	 */
	protected abstract void setTextVisible(boolean visible);

	/**
	 * @return the minimum width of the details composite
	 */
	protected abstract int getWidth();

	/**
	 * Set the text on the item
	 * 
	 * @param text
	 *            the text
	 */
	protected abstract void setText(String text);

	/**
	 * Set the tool tip for the item
	 * 
	 * @param toolTip
	 *            the tool tip text
	 */
	protected abstract void setToolTip(String toolTip);

	
	/**
	 * Returns true if the block has focus
	 * 
	 * @return if the details has focus
	 */
	protected abstract boolean hasFocus();
}
