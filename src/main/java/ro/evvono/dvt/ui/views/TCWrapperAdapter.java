/*
 * Wraps a TCNode and copies structural changes made to the wrapper tree onto the node: parent,
 * added and removed children, the associated component and the instance type used as a design
 * hint. Each override calls the inherited method first. The wrapper tree therefore changes even
 * when there is no node, and the node changes only when both sides resolve to nodes. getAdapter
 * resolves the node either directly from the wrapped element or through a TCNodeSignalPair.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;

/**
 * Element wrapper for trace connection nodes that keeps the wrapped node hierarchy
 * in sync with the wrapper hierarchy.
 * 	
 */
public class TCWrapperAdapter extends BasicElementWrapper {

	public TCWrapperAdapter(TCNode node) {
		super(node);
		setExpanded(IDVTElementWrapper.EXPANDED);
	}

	public TCNode getNode() {
		return this.getRfElement(TCNode.class);
	}

	public <T> T getRfElement(Class<T> clazz) {
		if (IRfNamedElement.class.isAssignableFrom(clazz)) {
			TCNode node = (TCNode) this.getAdapter(TCNode.class);
			if (node != null) {
				return (T) node.namedElement;
			}
		}

		return super.getRfElement(clazz);
	}

	@Override
	public void setParent(IDVTElementWrapper parent) {
		super.setParent(parent);
		TCNode node = getNode();
		if (node != null) {
			// A parent that is not a TCWrapperAdapter passes null, which detaches the node from
			// any previous node parent.
			TCNode newParent = parent instanceof TCWrapperAdapter
					? ((TCWrapperAdapter) parent).getRfElement(TCNode.class)
					: null;
			node.setParent(newParent);
		}
	}

	@Override
	public void addChild(IDVTElementWrapper child) {
		super.addChild(child);
		TCNode node = getNode();
		// A child of another wrapper type changes only the wrapper's child list and leaves the
		// node's children as they are.
		TCNode childNode = child instanceof TCWrapperAdapter ? ((TCWrapperAdapter) child).getNode() : null;
		if (node != null && childNode != null) {
			node.addChild(childNode);
		}
	}

	private IRfNamedElement component;
	private BindingRuleWrapper bindResult;
	private IRfNamedElement entity;

	@Override
	public void setAssociatedElements(IRfNamedElement component, BindingRuleWrapper bindResult,
			IRfNamedElement entity) {
		super.setAssociatedElements(component, bindResult, entity);
		// The three values are kept in fields because the getConnect* overrides below read them;
		// only the component is also pushed to the node.
		this.component = component;
		this.bindResult = bindResult;
		this.entity = entity;
		TCNode node = getNode();
		if (node != null) {
			node.setComponent(component);
		}
	}

	@Override
	public IRfNamedElement getConnectComponent() {
		return component;
	}

	@Override
	public BindingRuleWrapper getConnectBind() {
		return bindResult;
	}

	@Override
	public IRfNamedElement getConnectDesign() {
		return entity;
	}
	
	public void setInstanceType(IRfDesignElement instanceType) {
		super.setInstanceType(instanceType);
		TCNode node = getNode();
		if (node != null) {
			// The instance type reaches the node as its design hint.
			node.setDesignHint(instanceType);
		}
	}

	@Override
	public void removeChild(IDVTElementWrapper child) {
		super.removeChild(child);
		TCNode node = getNode();
		TCNode childNode = child instanceof TCWrapperAdapter ? ((TCWrapperAdapter) child).getNode() : null;
		if (node != null && childNode != null) {
			node.removeChild(childNode);
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		Object result = super.getAdapter(adapter);
		if (result != null) {
			return result;
		}

		// Same lookup as in the tree wrapper: a pair gives its node, and the class must match
		// exactly.
		if (adapter == TCNode.class) {
			Object element = fElement;
			if (element instanceof TCNodeSignalPair)
				element = ((TCNodeSignalPair) element).node;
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
