/*
 * Answers diagram queries about instances, bindings and blocks against an elaboration memory that
 * may be absent. Most methods that read the memory return null, false or an empty list when it is
 * null, so DUMMY_ACCESSOR can stand in when there is no elaborated data. Instances found for the
 * diagram are wrapped in DiagramInstanceWrapper.
 */
package ro.evvono.dvt.diagrams.netlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DMemoryAccessor {

	/**
	 * Shared accessor with no memory: its memory-reading methods return null, false or empty
	 * lists, apart from getChildInstances, which delegates directly.
	 */
	public static final DMemoryAccessor DUMMY_ACCESSOR = new DMemoryAccessor(null);

	private IELMemory memory;

	public DMemoryAccessor(IELMemory memory) {
		this.memory = memory;
	}

	public boolean hasELMemory() {
		return memory != null;
	}

	public DiagramInstanceWrapper createInstanceWrapper(ElementPath path) {
		if (memory == null) {
			return null;
		}
		ELInstance instance = getInstanceFor(path);
		if (instance == null) {
			return null;
		}
		return new DiagramInstanceWrapper(instance);
	}

	public List<DiagramInstanceWrapper> createChildInstanceWrappersFor(ElementPath parent, IRfNamedElement element) {
		if (memory == null) {
			return Collections.emptyList();
		}
		Map<ElementPath, ELInstance> subTree = memory.subtreeOf(parent, false);
		List<DiagramInstanceWrapper> childWrappersList = new ArrayList<>();
		for (ELInstance instance : subTree.values()) {
			// This is an identity comparison, so only instances bound to this exact element object
			// are kept.
			if (instance.getBinding(false) == element) {
				childWrappersList.add(new DiagramInstanceWrapper(instance));
			}
		}
		return childWrappersList;
	}

	public List<DiagramInstanceWrapper> createInstanceWrappersFor(IRfNamedElement element, int limit) {
		if (memory == null) {
			return Collections.emptyList();
		}
		// Memory is known to be non-null here, so this list is not the null that getInstancesFor
		// returns without memory.
		List<ELInstance> instancesList = getInstancesFor(element, limit);

		List<DiagramInstanceWrapper> wrappersList = new ArrayList<>();
		for (ELInstance instance : instancesList) {
			wrappersList.add(new DiagramInstanceWrapper(instance));
			// The check comes after the add, so a limit of zero or less still yields one wrapper
			// when any instance exists; otherwise the list is capped at limit.
			if (wrappersList.size() >= limit) {
				break;
			}
		}
		return wrappersList;
	}

	public ELInstance getInstanceFor(ElementPath path) {
		if (memory == null) {
			return null;
		}
		return memory.instanceFor(path);
	}

	public List<ELInstance> getInstancesFor(IRfNamedElement element, int limit) {
		if (memory == null) {
			return null;
		}
		// Instance elements use their dedicated lookup, and any other named element goes through
		// the general one.
		if (element instanceof IRfInstanceElement) {
			return memory.getInstancesFor((IRfInstanceElement) element, limit);
		}
		return memory.getInstancesFor(element, false, limit);
	}

	public List<ELInstance> getChildInstances(ElementPath parent, int limit) {
		return ELUtils.getChildInstances(memory, parent, limit);
	}

	public boolean isBlock(ElementPath path) {
		if (memory == null) {
			return false;
		}
		ELInstance instance = memory.instanceFor(path);
		if (instance == null) {
			return false;
		}
		// A path counts as a block only if its instance exists, its description is a
		// DummyInstance, and that instance's generate flag is set.
		IRfInstanceElement description = instance.getDescription();
		if (!(description instanceof DummyInstance)) {
			return false;
		}
		return ((DummyInstance) description).isGenerateInstance();
	}

	/**
	 * Needs no memory: a DummyInstance description yields its design, any other description is
	 * returned as-is, and unrecognised objects give null.
	 */
	public IRfNamedElement getNamedElement(Object element) {
		if (element instanceof IRfNamedElement) {
			return (IRfNamedElement) element;
		}
		else if (element instanceof DiagramInstanceWrapper) {
			IRfInstanceElement description = ((DiagramInstanceWrapper) element).getDescription();
			if (description instanceof DummyInstance) {
				return ((DummyInstance) description).design;
			}
			return description;
		}
		return null;
	}

	/**
	 * Like the other methods this returns null when there is no memory.
	 */
	public IRfNamedElement getDesign(ElementPath elementPath, boolean stripToEntity) {
		if (memory == null) {
			return null;
		}
		IRfNamedElement design = memory.bindingFor(elementPath, stripToEntity);
		// The unresolved-type sentinel is compared by identity and reported as null, so callers
		// check for only one "not found" value.
		if (design == ELConstants.UNRESOLVED_INSTANCE_TYPE) {
			return null;
		}
		return design;
	}
}
