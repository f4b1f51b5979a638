/*
 * Builds a lightweight tree of names whose children can be matched against live tree nodes one
 * level at a time. findPair renders a node with the shared label provider and returns the first
 * child whose stored name equals that text.
 */
package ro.evvono.dvt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Keeps the element names of a tree so that its nodes can be paired with the nodes of another tree by label.
 */
public class CallHierarchyStateWrapper {
	/**
	 * Compared by exact string equality in findPair.
	 */
	private String fElementName;
	private List<CallHierarchyStateWrapper> fChildren;
	/**
	 * findPair uses this to render nodes of the other tree, so a pair is found only if it yields
	 * exactly the text that was stored as names.
	 */
	private DVTBaseLabelProvider fLabelProvider;

	public CallHierarchyStateWrapper(String elementName, DVTBaseLabelProvider labelProvider) {
		fElementName = elementName;
		fChildren = new ArrayList<CallHierarchyStateWrapper>();
		fLabelProvider = labelProvider;
	}

	public List<CallHierarchyStateWrapper> getChildren() {
		return fChildren;
	}

	public String getName() {
		return fElementName;
	}

	public void addChild(CallHierarchyStateWrapper child) {
		fChildren.add(child);
	}

	@Override
	public String toString() {
		return getName();
	}

	public boolean hasChildren() {
		if(fChildren == null || fChildren.isEmpty()) {
			return false;
		}

		return true;
	}

	public CallHierarchyStateWrapper findPair(IDVTElementWrapper wrapper) {
		if(hasChildren()) {
			// Null children are skipped, and the first equal name wins, so duplicate names always
			// resolve to the earlier child. A null label, no children or no match all give null.
			for (CallHierarchyStateWrapper child : fChildren) {
				if(child == null) {
					continue;
				}

				String wrapperString = fLabelProvider.getText(wrapper);
				if(wrapperString != null && wrapperString.equals(child.getName())) {
					return child;
				}
			}
		}
		else {
			return null;
		}

		return null;
	}
}
