package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * A ELaborated Bundle gate
 * 
 *
 */
public class NLELBundleGate extends NLELInstanceGate {

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param enclosingGate
	 * @param memoryAccessor
	 */
	protected NLELBundleGate(String name, NLInstanceGate enclosingGate, DMemoryAccessor memoryAccessor) {
		super(name, enclosingGate, memoryAccessor);
	}

	@Override
	protected NLInstanceGate init(Object source) {
		if (isInit()) {
			return this;
		}

		// Sources that are not elaborated wrappers go through the ordinary elaborated-instance
		// init instead of becoming a bundle.
		if (!(source instanceof DiagramInstanceWrapper)) {
			return super.init(source);
		}

		boolean isInterfaceInstance = DesignUtils.isInterfaceInstance(source);

		if (!isInterfaceInstance) {
			return null;
		}

		// An interface instance that has elaborated children is shown as an instance gate; without
		// children it is a bundle.
		setKind(hasChildren((DiagramInstanceWrapper) source) ? NLGateKind.INSTANCE : NLGateKind.BUNDLE);
		setMapping(source);

		return initAsInstance(source);
	}
	
	/**
	 * Check if has some children elaborated on automatic elaboration mode 
	 * 
	 * @param source
	 * @return true, if the source has child instances
	 */
	private boolean hasChildren(DiagramInstanceWrapper source) {
		ElementPath hierarchyPath = source.getHierarchyPath();
		if (hierarchyPath == null) {
			return false;
		}
		
		DMemoryAccessor memAccessor = getMemAccessor();
		if (memAccessor == null) {
			return false;
		}
		
		// Only direct children are checked (depth 1); a missing path or memory accessor means the
		// instance counts as having none.
		return !memAccessor.getChildInstances(hierarchyPath, 1).isEmpty();
	}

	@Override
	protected NLELBundleGate initAsInstance(Object instance) {
		if (!(instance instanceof DiagramInstanceWrapper)) {
			return this;
		}

		super.initAsInstance(instance);

		if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
			return this;
		}

		addSameNamedSignalAndPort(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
		return this;
	}
	
	/**
	 * Add all local connections inside the instance gate to the model
	 *
	 * @param ports
	 */
	@Override
	protected void addInternalSignalConnections(Collection<NLPort> ports) {
		List<NLPort> actualPorts = new ArrayList<>(ports);
		// The same-named port is removed so that it is not wired twice, as in NLBundleGate.
		actualPorts.remove(getSameNamedPort());
		super.addInternalSignalConnections(actualPorts);
	}

	/**
	 * Gets the copy of itself.
	 *
	 * @param enclosingGate
	 *            the enclosingGate
	 * @return copy
	 */
	@Override
	public NLGate getCopy(NLInstanceGate enclosingGate) {
		// The copy reuses the same memory accessor, but it does not carry over ports, connections
		// or the adjusted flag.
		NLGate copy = new NLELBundleGate(getName(), enclosingGate, getMemAccessor());
		copy.setParameters(getParameters().getCopy());
		copy.setLabel(getLabel());
		copy.setKind(getKind());
		copy.setMapping(getMapping());
		return copy;
	}
}
