/*
 * A mutable tree node that wraps any element together with its view state: parent, children, tree
 * item, selection, expansion level, icon flags, unique id and instance type. addChild, addChildren
 * and setChildren set the parent link of each child, so navigating up from a child reaches the
 * wrapper that holds it. deepClean tears a whole subtree down, and create makes a detached copy.
 * The children list can become null after deepClean or setChildren(null), which is why every
 * method that uses it checks for null first.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * General purpose wrapper: holds any element, any kind of wrapper children, the tree item it is
 * shown in and the expansion state. Used for message lines ("Updating...") as well as for elements
 * shown outside the lazy trees.
 */
public class BasicElementWrapper extends IDVTElementWrapper {

	/**
	 * Leaves hold an empty list, so the tree walks can iterate any wrapper's children.
	 */
	protected List<IDVTElementWrapper> fChildren = new ArrayList<>();
	private IDVTElementWrapper fParent;
	private Object fItem;
	private Object fSelected;
	/**
	 * Number of levels to expand, as given to setExpanded; 0 until set.
	 */
	private int fExpanded;
	private boolean fOverlayStatus;
	private boolean fGrayIcon;
	private long fUniqueID;
	private IRfNamedElement fInstanceType;

	public BasicElementWrapper(Object element) {
		super(element);
	}

	@Override
	public Object getItem() {
		return fItem;
	}

	@Override
	public void setItem(Object item) {
		fItem = item;
	}

	@Override
	public void setExpanded(int expandLevels) {
		fExpanded = expandLevels;
	}

	@Override
	public int getExpanded() {
		return fExpanded;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IDVTElementWrapper> List<T> getChildren() {
		// Returns the live list, not a copy, so adding to it directly skips setting the parent
		// link.
		return (List<T>) fChildren;
	}

	@Override
	public IDVTElementWrapper getFirstChild() {
		// Null when the wrapper is a leaf or has been cleaned.
		return hasChildren() ? fChildren.get(0) : null;
	}

	@Override
	public Object getSelectedElement() {
		return fSelected;
	}

	@Override
	public void setSelectedElement(Object selectedElement) {
		fSelected = selectedElement;
	}

	@Override
	public IDVTElementWrapper getParent() {
		return fParent;
	}

	@Override
	public void setParent(IDVTElementWrapper parent) {
		fParent = parent;
	}

	@Override
	public boolean isGrayIcon() {
		return fGrayIcon;
	}

	public void setGrayIcon(boolean grayIcon) {
		fGrayIcon = grayIcon;
	}

	@Override
	public void setUniqueID(long l) {
		fUniqueID = l;
	}

	@Override
	public long getUniqueID() {
		return fUniqueID;
	}

	/**
	 * Copies the element, the project and the instance type; children and parent are not copied.
	 */
	@Override
	public IDVTElementWrapper create() {
		// The copy starts with no children, no parent or item, expansion level 0, no gray icon and
		// unique id 0.
		BasicElementWrapper copy = new BasicElementWrapper(fElement);
		copy.fProject = fProject;
		copy.fInstanceType = fInstanceType;
		return copy;
	}

	/**
	 * Sets this wrapper as the parent of the child and appends it.
	 */
	@Override
	public void addChild(IDVTElementWrapper child) {
		// Rebuilds the list when deepClean or setChildren(null) has left it null.
		if (fChildren == null) {
			fChildren = new ArrayList<>();
		}
		child.setParent(this);
		fChildren.add(child);
	}

	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
		// A null list is ignored; each child is re-parented through addChild.
		if (children == null) {
			return;
		}
		for (IDVTElementWrapper child : children) {
			addChild(child);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
		// The list is taken over as it is, so later changes the caller makes to it show up in this
		// tree; null is accepted.
		fChildren = (List<IDVTElementWrapper>) children;
		if (children != null) {
			for (IDVTElementWrapper child : children) {
				child.setParent(this);
			}
		}
	}

	@Override
	public boolean hasChildren() {
		return fChildren != null && !fChildren.isEmpty();
	}

	@Override
	public void removeChild(IDVTElementWrapper wrapper) {
		if (fChildren != null) {
			// Removes by equals and leaves the removed child's parent link as it was.
			fChildren.remove(wrapper);
		}
	}

	@Override
	public void deepClean() {
		if (fChildren != null) {
			// Children are cleaned before this wrapper drops its own links, so the whole subtree
			// is cleared; afterwards getLanguageKind gives UNKNOWN and toString gives "".
			for (IDVTElementWrapper child : fChildren) {
				child.deepClean();
			}
		}
		fChildren = null;
		fParent = null;
		fSelected = null;
		fItem = null;
		fAdditionalInfo = null;
		fInstanceType = null;
		fProject = null;
		fElement = null;
	}

	@Override
	public boolean getAccessDecoratorEnable() {
		return false;
	}

	@Override
	public LanguageKind getLanguageKind() {
		// IRfDefElement is checked first, so an element that is both kinds reports its language
		// through that interface.
		if (fElement instanceof IRfDefElement) {
			return ((IRfDefElement) fElement).getLanguageKind();
		}
		if (fElement instanceof IRfNamedElement) {
			return ((IRfNamedElement) fElement).getLanguageKind();
		}
		return LanguageKind.UNKNOWN;
	}

	@Override
	public void setOverlayStatus(boolean overlayStatus) {
		fOverlayStatus = overlayStatus;
	}

	@Override
	public boolean getOverlayStatus() {
		return fOverlayStatus;
	}

	@Override
	public void setInstanceType(ro.evvono.dvt.model.reflection.IRfDesignElement rfElement) {
		fInstanceType = rfElement;
	}

	@Override
	public IRfNamedElement getInstanceType() {
		return fInstanceType;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// IResource requests go to the file definition; any other adapter returns the element
		// itself when it is an instance of that type, for example IRfNamedElement for a named
		// element. A null adapter gets null.
		if (adapter == IResource.class && fElement instanceof IRfFileDef) {
			return ((IRfFileDef) fElement).getAdapter(adapter);
		}
		if (adapter != null && adapter.isInstance(fElement)) {
			return fElement;
		}
		return null;
	}

	@Override
	public String toString() {
		return fElement != null ? fElement.toString() : "";
	}
}
