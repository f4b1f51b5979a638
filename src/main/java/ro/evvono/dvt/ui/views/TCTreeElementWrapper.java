/*
 * Wraps either a TCNode placed under a given parent wrapper, or a TCNodeSignalPair that starts
 * with no parent; both start expanded. getAdapter extracts the TCNode from either form,
 * getRfElement answers named-element requests with that node's namedElement, and getProject takes
 * the project from a pair's hot signal.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;

/**
 * Tree element wrapper for trace connection nodes and node/signal pairs.
 * 
 */
public class TCTreeElementWrapper extends DVTTreeElementWrapper {

	public TCTreeElementWrapper(TCNode node, IDVTElementWrapper parent) {
		super(node);
		this.setParent((DVTTreeElementWrapper) parent);
		setExpanded(IDVTElementWrapper.EXPANDED);
	}

	public TCTreeElementWrapper(TCNodeSignalPair nodeSignalPair) {
		super(nodeSignalPair);
		setParent(null);
		setExpanded(IDVTElementWrapper.EXPANDED);
	}

	public TCNode getNode() {
		return (TCNode) this.getRfElement();
	}

	/**
	 * Any requested type assignable to IRfNamedElement is answered from the node; other types, or
	 * a missing node, fall through to the inherited lookup.
	 */
	public <T> T getRfElement(Class<T> clazz) {
		if (IRfNamedElement.class.isAssignableFrom(clazz)) {
			TCNode node = (TCNode) this.getAdapter(TCNode.class);
			if (node != null) {
				return (T) node.namedElement;
			}
		}

		return super.getRfElement(clazz);
	}

	public IProject getProject() {
		if (!(fElement instanceof TCNodeSignalPair)) {
			return null;
		}

		// A hot signal gives its own project, or null if it has none; with no hot signal the
		// inherited lookup is used.
		IRfNamedElement signal = ((TCNodeSignalPair) fElement).hotSignal;
		if (signal != null) {
			IRfSingleLangProject rfProject = signal.getRfProject();
			return rfProject != null ? rfProject.getProject() : null;
		} else {
			return super.getProject();
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		Object result = super.getAdapter(adapter);
		if (result != null) {
			return result;
		}

		// then try custom adapters
		if (fElement == null) {
			return null;
		}

		if (adapter == TCNode.class) {
			Object element = fElement;
			if (element instanceof TCNodeSignalPair)
				element = ((TCNodeSignalPair) element).node;
			// The check is an exact class comparison, so an instance of a TCNode subclass is not
			// returned here.
			if (element.getClass() == adapter) {
				return element;
			}
		} else if (adapter == TCNodeSignalPair.class) {
			if (fElement.getClass() == adapter) {
				return fElement;
			}
		}
		return null;
	}

}
