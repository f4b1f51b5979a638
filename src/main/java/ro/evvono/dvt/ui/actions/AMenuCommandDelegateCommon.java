/*
 * Decides which context-menu commands are enabled for a selected view item. Each wrapper-level
 * check first resolves the wrapper's underlying object to a named element through getNamedElement
 * and then hands it to an element-level check of the same name. Most element-level checks are
 * abstract and are left to subclasses. Several wrapper checks return false early when the wrapper
 * has no project, so subclasses are never asked about items outside a project.
 */
package ro.evvono.dvt.ui.actions;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public abstract class AMenuCommandDelegateCommon implements IMenuCommandDelegate {

	/**
	 * Get named element
	 * 
	 * @param wrapper
	 *            see {@linkplain IDVTElementWrapper}
	 * @return {@link IRfNamedElement}
	 */
	protected IRfNamedElement getNamedElement(IDVTElementWrapper wrapper) {
		IRfNamedElement namedElem = null;
		Object object = wrapper.getRfElement();
		// The branches are tested in order, so an object matching more than one type is resolved
		// by the first matching branch; here a HierarchicalElement yields its first segment. A
		// null object or any unlisted type leaves the result null, and that null is passed
		// unchanged to the element-level checks.
		if (object instanceof HierarchicalElement) {
			namedElem = ((HierarchicalElement) object).getFirstSegment();
		} else if (object instanceof IRfNamedElement) {
			namedElem = (IRfNamedElement) object;
		} else if (object instanceof IRfDefElement) {
			namedElem = ((IRfDefElement) object).getNamedElement();
		} else if (object instanceof IXXVMComponent) {
			namedElem = ((IXXVMComponent) object).getNamedElement();
		} else if (object instanceof IXXVMRegBlock) {
			namedElem = ((IXXVMRegBlock) object).getNamedElement();
		} else if (object instanceof IXXVMConfigDBSetGetCallInfo) {
			final IXXVMConfigDBSetGetCallInfo callInfo = (IXXVMConfigDBSetGetCallInfo) object;
			namedElem = callInfo.getRfFunction();
		}
		return namedElem;
	}

	@Override
	public boolean canShowConnectedTLMPorts(IDVTElementWrapper wrapper) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowConnectedTLMPorts(getNamedElement(wrapper))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canShowLayers(IDVTElementWrapper wrapper) {
		// Register blocks are rejected before the project test, whatever named element they carry.
		if (wrapper.getRfElement() instanceof IXXVMRegBlock)
			return false;

		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowLayers(getNamedElement(wrapper))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canShowVerificationHierarchy(IDVTElementWrapper wrapper) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowVerificationHierarchy(getNamedElement(wrapper))) {
			return false;
		}
		return true;

	}

	@Override
	public boolean canShowConnectionsDiagram(IDVTElementWrapper wrapper, String viewID) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;
		// connections diagram can be started from DH view only
		if (!"ro.evvono.dvt.ui.views.LazyDesignHierarchyView".equals(viewID)) {
			return false;
		}

		IRfNamedElement namedElement = getNamedElement(wrapper);
		return canShowConnectionsDiagram(namedElement);
	}

	public boolean canShowReaders(IRfNamedElement namedElement) {

		// Readers and writers use the same test, so the two commands are always enabled or
		// disabled together for a given element.
		return RfReferencesUtils.canBeReadOrWritten(namedElement);
	}

	public boolean canShowWriters(IRfNamedElement namedElement) {

		return RfReferencesUtils.canBeReadOrWritten(namedElement);
	}

	@Override
	public boolean canShowEmitters(IDVTElementWrapper wrapper) {
		// Unlike the neighbouring checks, this one skips the project test and relies entirely on
		// the element-level overload.
		IRfNamedElement ne = getNamedElement(wrapper);
		return canShowEmitters(ne);
	}

	public boolean canShowEmitters(IRfNamedElement ne) {
		// Emitters are disabled by default; a subclass must override this overload to enable them.
		return false;
	}

	//////////////////////////////////////////////////////
	////////////////abstract methods//////////////////////
	//////////////////////////////////////////////////////

	public abstract boolean canShowConnectionsDiagram(IRfNamedElement namedElement);

	public abstract boolean canShowUsages(IRfNamedElement namedElement);

	public abstract boolean canShowConstraints(IRfNamedElement namedElement, boolean useDecl);

	public abstract boolean canShowLayers(IRfNamedElement namedElement);

	public abstract boolean canShowConnectedTLMPorts(IRfNamedElement namedElement);

	public abstract boolean canShowDesignHierarchy(IRfNamedElement rfNLDUnit);

	public abstract boolean canShowVerificationHierarchy(IRfNamedElement namedElement);

	public abstract boolean canShowHierarchy(IRfNamedElement namedElement);

	/**
	 * The diagram checks receive the whole wrapper rather than a resolved element, so
	 * implementations can use more than the named element.
	 */
	public abstract boolean canShowDiagram(IDVTElementWrapper wrapper);

	public abstract boolean canShowComponentDiagram(IDVTElementWrapper wrapper);

	public abstract boolean canCopyInView(IRfNamedElement namedElement);

	public abstract boolean canShowUVMSequenceTree(IRfNamedElement namedElement);

	public abstract boolean canShowCallHierarchy(IRfNamedElement namedElement);
}
