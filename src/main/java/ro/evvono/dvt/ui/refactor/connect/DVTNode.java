package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DVTNode {
	/**
	 * Used to get a specific instance of a wrapper for something declared in a package
	 */
	public long wrapperID;
	
	/**
	 * Null for a root node.
	 */
	public DVTNode fParent;
	
	public ArrayList<DVTNode> fChildren;
	
	/**
	 * the corresponding element from refactorunit for the current node
	 */
	public IRfNamedElement element;
	
	/**
	 * Kept apart from element, which holds the node's own refactor-unit element.
	 */
	public IRfNamedElement instanceType;
	
	/**
	 * True if the current node is from inside a generate statement
	 */
	public boolean insideGenBlock;
}
