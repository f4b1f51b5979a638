/*
 * Mutable settings for a netlist view: a set of NLConfiguration flags, an optional filter set,
 * three reduce or hide booleans, a boundary-connection boolean, and context (top instance, menu
 * action kind, breadcrumb input) that callers set. The reduce and hide settings can be read two
 * ways: the configX methods return the stored values, while reducePorts, reduceGates and
 * hidePlainAssigns defer to the filter set when one is attached. Flag setters add to or remove
 * from the set passed in, and the copy constructor passes on that same set, so every config
 * sharing it sees the change. equals and hashCode compare every field.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * NL editor configuration
 * 
 *
 */
public class NLConfig {

	/**
	 * Kept by reference, not copied; the flag setters mutate it, so it must support add and
	 * remove.
	 */
	private final Set<NLConfiguration> flags;
	/**
	 * Null means no filter set is attached; hasFilters and the overriding getters test for exactly
	 * that.
	 */
	private NLFilterSet activeFilters;
	// Used for schematic and flow modes 
	private boolean reducePorts;
	private boolean reduceGates;
	private boolean hidePlainAssigns;
	private boolean flowShowBoundaryConnections;
	
	// used in schematic mode to communicate with the NLDiagram
	private NLInstanceGate topInstance;
	private DMenuActionKind actionKind;
	private BreadcrumbInput breadcrumbInput;

	//----------------------------------------------------------------------------------
	public NLConfig(Set<NLConfiguration> flags, NLFilterSet filterSet) {
		this.flags = flags;
		this.activeFilters = filterSet;
		// Boundary connections default to shown; the reduce and hide fields start false.
		this.flowShowBoundaryConnections = true;
	}

	//----------------------------------------------------------------------------------
	public NLConfig(Set<NLConfiguration> flags) {
		this(flags, null);
	}

	//----------------------------------------------------------------------------------
	public NLConfig(NLConfig oldConfig) {
		// Shares the flags set and the filter set with the old config and copies the stored
		// booleans through the configX getters, so filter values are not copied into them.
		// topInstance, actionKind and breadcrumbInput are not copied and stay null.
		this(oldConfig.getFlags(), oldConfig.getFilterSet());
		this.reduceGates = oldConfig.configReduceGates();
		this.reducePorts = oldConfig.configReducePorts();
		this.hidePlainAssigns = oldConfig.configHidePlainAssigns();
		this.flowShowBoundaryConnections = oldConfig.configFlowShowBoundaryConnections();
	}

	//----------------------------------------------------------------------------------
	public NLFilterSet getFilterSet() {
		return activeFilters;
	}

	//----------------------------------------------------------------------------------
	public void setFilterSet(NLFilterSet set) {
		activeFilters = set;
	}

	//----------------------------------------------------------------------------------
	public NLInstanceGate getTopInstance() {
		return topInstance;
	}

	//----------------------------------------------------------------------------------
	public void setTopInstance(NLInstanceGate topInstance) {
		this.topInstance = topInstance;
	}

	//----------------------------------------------------------------------------------
	public DMenuActionKind getActionKind() {
		return actionKind;
	}

	//----------------------------------------------------------------------------------
	public void setActionKind(DMenuActionKind actionKind) {
		this.actionKind = actionKind;
	}

	//----------------------------------------------------------------------------------
	public Set<NLConfiguration> getFlags() {
		return flags;
	}

	//----------------------------------------------------------------------------------
	public boolean hasFilters() {
		// True whenever a filter set is attached, whatever it contains.
		if (activeFilters != null) {
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------------------------
	public BreadcrumbInput getBreadcrumbInput() {
		return breadcrumbInput;
	}

	//----------------------------------------------------------------------------------
	public void setBreadcrumbInput(BreadcrumbInput breadcrumbInput) {
		this.breadcrumbInput = breadcrumbInput;
	}

	// ------------------------------------------------------------------------------------------
	// Generic configuration via flow editor preferences (predefined flow options)

	public boolean configReducePorts() {
		// The configX getters return the stored preference values and ignore any filter set.
		return reducePorts;
	}

	public boolean configReduceGates() {
		return reduceGates;
	}

	public boolean configHidePlainAssigns() {
		return hidePlainAssigns;
	}

	public boolean configFlowShowBoundaryConnections() {
		return flowShowBoundaryConnections;
	}

	// ------------------------------------------------------------------------------------------
	// Generic configuration, override flow editor configuration via active filter set

	public boolean reducePorts() {
		// When a filter set is attached it wins: stored reducePorts true with a filter set whose
		// reducePortsWithoutConnections is false gives false.
		return activeFilters != null ? activeFilters.reducePortsWithoutConnections() : reducePorts;
	}

	public boolean reduceGates() {
		return activeFilters != null ? activeFilters.reduceGatesWithoutPorts() : reduceGates;
	}

	public boolean hidePlainAssigns() {
		return activeFilters != null ? activeFilters.hidePlainAssigns() : hidePlainAssigns;
	}

	// ------------------------------------------------------------------------------------------
	public void setReducePorts(boolean value) {
		// Setters change only the stored values; while a filter set is attached, reducePorts(),
		// reduceGates() and hidePlainAssigns() keep returning the filter's values.
		reducePorts = value;
	}

	public void setReduceGates(boolean value) {
		reduceGates = value;
	}

	public void setHidePlainAssigns(boolean value) {
		hidePlainAssigns = value;
	}

	// ------------------------------------------------------------------------------------------
	public boolean getSchematicShowWaveformInfo() {
		// Flag-backed settings live only in the shared flags set, not in separate fields.
		return flags.contains(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
	}

	public void setSchematicShowWaveformInfo(boolean value) {
		// Adds or removes the flag in the shared set, so every config holding that set sees the
		// change.
		if (value)
			flags.add(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
		else
			flags.remove(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
	}
	
	public void setHideInternalLogicGates(boolean value) {
		if (value)
			flags.add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		else
			flags.remove(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
	}
	
	public void setSchematicShowConstants(boolean value) {
		if (value)
			flags.add(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
		else
			flags.remove(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
	}
	// ------------------------------------------------------------------------------------------
	public boolean getDiagramShowPortWidth() {
		return flags.contains(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
	}

	public void setDiagramShowPortWidth(boolean value) {
		if (value)
			flags.add(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
		else
			flags.remove(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
	}

	// ------------------------------------------------------------------------------------------
	public boolean getDiagramShowPortFullyQualifiedType() {
		return flags.contains(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
	}

	public void setDiagramShowPortFullyQualifiedType(boolean value) {
		if (value)
			flags.add(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
		else
			flags.remove(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
	}

	// --------------------------------------------------------------------------------
	public void setFlowShowBoundaryConnections(boolean value) {
		// This setting has no filter override; configFlowShowBoundaryConnections always returns
		// the stored value.
		this.flowShowBoundaryConnections = value;
	}

	// --------------------------------------------------------------------------------
	@Override
	public int hashCode() {
		// Uses the same fields as equals, with 1231 and 1237 for true and false, so equal configs
		// hash equally; the hash changes whenever a setter or a flag change alters one of these
		// fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((actionKind == null) ? 0 : actionKind.hashCode());
		result = prime * result + ((activeFilters == null) ? 0 : activeFilters.hashCode());
		result = prime * result + ((breadcrumbInput == null) ? 0 : breadcrumbInput.hashCode());
		result = prime * result + ((flags == null) ? 0 : flags.hashCode());
		result = prime * result + (hidePlainAssigns ? 1231 : 1237);
		result = prime * result + (reduceGates ? 1231 : 1237);
		result = prime * result + (reducePorts ? 1231 : 1237);
		result = prime * result + (flowShowBoundaryConnections ? 1231 : 1237);
		result = prime * result + ((topInstance == null) ? 0 : topInstance.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NLConfig other = (NLConfig) obj;
		// actionKind is compared by reference; topInstance, flags, breadcrumbInput and the filter
		// set go through equals, with null equal only to null.
		if (actionKind != other.actionKind)
			return false;
		if (hidePlainAssigns != other.hidePlainAssigns)
			return false;
		if (reduceGates != other.reduceGates)
			return false;
		if (reducePorts != other.reducePorts)
			return false;
		if (flowShowBoundaryConnections != other.flowShowBoundaryConnections)
			return false;
		if (topInstance == null) {
			if (other.topInstance != null)
				return false;
		} else if (!topInstance.equals(other.topInstance))
			return false;
		if (flags == null) {
			if (other.flags != null)
				return false;
		} else if (!flags.equals(other.flags))
			return false;
		if (breadcrumbInput == null) {
			if (other.breadcrumbInput != null)
				return false;
		} else if (!breadcrumbInput.equals(other.breadcrumbInput))
			return false;
		if (activeFilters == null) {
			if (other.activeFilters != null)
				return false;
		} else if (!activeFilters.equals(other.activeFilters))
			return false;
		return true;
	}
}
