/*
 * Carries one computed result for the XVM browser view: the component tree elements, the member
 * elements and four flags telling whether GUI filters or searches removed anything. All fields are
 * final and set only in the constructor, but the lists are kept by reference, so later changes by
 * the caller show through the getters.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Holds the elements that get displayed in the XVMBrowserView after it was configured as desired through the
 * {@link XVMBrowserViewInputConfigurator}
 */
public class XVMBrowserViewInput {

	private final List<IDVTElementWrapper> fComponentElements;

	private final List<IDVTElementWrapper> fMemberElements;

	private final boolean fHasGUIFilteredMembers;

	private final boolean fHasGUIFilteredTree;

	/**
	 * Kept apart from the member search flag below, so the view can tell which part a search
	 * narrowed.
	 */
	private final boolean fHasSearchedElementFiltered;

	private final boolean fHasSearchedMemberFiltered;

	public XVMBrowserViewInput(List<IDVTElementWrapper> componentElements,
			List<IDVTElementWrapper> memberElements, boolean hasGUIFilteredElements,
			boolean hasGUIFilteredTree, boolean hasSearchedElementFiltered,
			boolean hasSearchedMemberFiltered) {
		super();
		this.fComponentElements = componentElements;
		this.fMemberElements = memberElements;
		// The constructor parameter hasGUIFilteredElements feeds the members flag, not the tree
		// flag, so keep the argument order when calling.
		this.fHasGUIFilteredMembers = hasGUIFilteredElements;
		this.fHasGUIFilteredTree = hasGUIFilteredTree;
		this.fHasSearchedElementFiltered = hasSearchedElementFiltered;
		this.fHasSearchedMemberFiltered = hasSearchedMemberFiltered;
	}

	public List<IDVTElementWrapper> getComponentElements() {
		return fComponentElements;
	}

	public List<IDVTElementWrapper> getMemberElements() {
		return fMemberElements;
	}

	public boolean hasGUIFilteredMembers() {
		return fHasGUIFilteredMembers;
	}

	public boolean hasGUIFilteredTree() {
		return fHasGUIFilteredTree;
	}

	public boolean hasSearchedElementFiltered() {
		return fHasSearchedElementFiltered;
	}

	public boolean hasSearchedMemberFiltered() {
		return fHasSearchedMemberFiltered;
	}
}
