package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Interface to be implemented by hyperlinks that have an action or that are handled resulting from
 * a VHDL/SV semantic region
 * 
 */
public interface IActionHyperlink extends IDVTHyperlink
{
	/**
	 * Returns the named element from which the hyperlink was created or null.
	 * 
	 * @return the named element from which the hyperlink was created or null
	 */
	IRfNamedElement getRfNamedElement();
	
	/**
	 * Returns the scope that was computed when creating this hyperlink.
	 * 
	 * @return the scope that was computed when creating this hyperlink
	 */
	IRfScopeElement getScope();
	
	/**
	 * Returns the element path that was computed when creating this hyperlink.
	 * 
	 * @return the element path that was computed when creating this hyperlink or null if such a path was not computed
	 */
	ElementPath getElementPath();
	
	/**
	 * The default ignores the path, so getElementPath may keep returning null afterwards.
	 */
	default void setElementPath(ElementPath elementPath) {}
	
	/**
	 * Returns the action associated with this hyperlink.
	 * 
	 * @return the action associated with this hyperlink or null
	 */
	default IAction getAction() {
		// The default has no action; callers must handle null.
		return null;
	}
	
	/**
	 * Returns the HID operator that was used to create the hyperlink.
	 * The default implementation returns null.
	 * 
	 * @return the HID operator that was used to create the hyperlink.
	 */
	default HidOperator getHidContext()
	{
		return null;
	}
	
	/**
	 * Returns true iff the hyperlink performs a hierarchical access via the hid mechanism.
	 * The default implementation returns false; 
	 * 
	 * @return true iff the hyperlink performs a hierarchical access via the hid mechanism.
	 */
	default boolean isHierarchicalAccess()
	{
		// The default reports no hierarchical access, which matches getHidContext returning null.
		return false;
	}
}
