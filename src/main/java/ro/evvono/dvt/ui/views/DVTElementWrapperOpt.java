/*
 * Tree wrapper whose child list can hide entries: getChildren and getFirstChild skip any child
 * whose IS_FILTERED info is Boolean true, while getAllChildren returns the stored list including
 * hidden ones. addChild records HAS_CHILDREN, and hasChildren answers from that flag rather than
 * from the list. unfilter clears this node's own filter and match info.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DVTElementWrapperOpt extends DVTTreeElementWrapper {
	@Override
	public void unfilter() {
		fFilteredChildren = null;
		setAdditionalInfo(Attribute.IS_FILTERED, false);
		setAdditionalInfo(Attribute.MATCH, null);
	}

	protected List<DVTTreeElementWrapper> fFilteredChildren;

	public DVTElementWrapperOpt(IRfNamedElement element) {
		super(element);
	}

	@Override
	public void addChild(IDVTElementWrapper child) {
		setAdditionalInfo(Attribute.HAS_CHILDREN, true);

		super.addChild(child);
	}

	@Override
	public List<DVTTreeElementWrapper> getChildren() {
		if (fChildren == null) {
			return super.getChildren();
		}

		// A new list is built on every call, so adding to or removing from the result does not
		// change fChildren.
		List<DVTTreeElementWrapper> fFilteredChildren = new ArrayList<DVTTreeElementWrapper>();
		for (DVTTreeElementWrapper child : fChildren) {
			Object isFiltered = child.getAdditionalInfo(Attribute.IS_FILTERED);
			// Only a Boolean true hides a child; a missing (null) or non-Boolean IS_FILTERED value
			// keeps it visible.
			if (isFiltered instanceof Boolean && (Boolean) isFiltered) {
				continue;
			}
			fFilteredChildren.add(child);
		}

		return fFilteredChildren;
	}

	@Override
	public IDVTElementWrapper getFirstChild() {
		if (fChildren == null) { return super.getFirstChild(); }

		for (DVTTreeElementWrapper child : fChildren) {
			Object isFiltered = child.getAdditionalInfo(Attribute.IS_FILTERED);
			if (isFiltered instanceof Boolean && (Boolean) isFiltered) {
				continue;
			}
			return child;
		}
		// Reached when the list is empty or every child is hidden.
		return null;
	}

	@Override
	public List<DVTTreeElementWrapper> getAllChildren() {
		// Returns the stored list itself, filtered children included; it may be null, as the
		// checks above allow.
		return fChildren;
	}

	@Override
	public boolean hasChildren() {
		Object hasChildren = getAdditionalInfo(Attribute.HAS_CHILDREN);
		// addChild is where this class sets the flag, so a wrapper that never had a child added
		// reports false here.
		if (hasChildren instanceof Boolean && ((Boolean) hasChildren).booleanValue() == true) { return true; }
		return false;
	}

}
