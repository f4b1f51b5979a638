package ro.evvono.dvt.diagrams.design.editor.actions;

import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;

public enum DDesignFiltersDialogUtils {
	INSTANCE;

	/**
	 * Must match the "None" entry the dialog puts in its filter combo.
	 */
	public final String NONE = "None";
	
	public NLConfig getConfig(NLConfig initialConfig, String selectedFilter, String serializedSelectedFilter, 
			boolean reduceGatesCheckbox, boolean reducePortsCheckbox, boolean hidePlainAssignsCheckbox) {
		// With no config to start from there is nothing to rebuild, and the caller gets null.
		if (initialConfig == null) {
			return null;
		}

		NLFilterSet filterSet = null;
		if (!NONE.equals(selectedFilter)) {
			// The selected set is passed to the deserializer only when it is the set already
			// active on the diagram.
			NLFilterSet initialSet = null;
			if (initialConfig.hasFilters()
					&& initialConfig.getFilterSet().getName().equals(selectedFilter)) {
				initialSet = initialConfig.getFilterSet();
			}

			// The deserializer expects the set name on the first line, followed by the serialized
			// bundle.
			filterSet = NLFilterSet.deserializeSingleSet(selectedFilter + "\n" + serializedSelectedFilter, initialSet);
		}

		// The flags and action kind are carried over, while the top instance is copied so the new
		// diagram does not share the old one's model.
		NLConfig config = new NLConfig(initialConfig.getFlags(), filterSet);
		config.setActionKind(initialConfig.getActionKind());

		// copy the model of the top instance
		config.setTopInstance(NLProcessors.copyModel(initialConfig.getTopInstance(), NLProcessors.IDENTITY));

		// with a filter set selected, the checkbox values apply to that filter set;
		// otherwise they apply to the new config
		if (filterSet != null) {
			
			// Each checkbox value is stored on the filter set or on the config, never on both, so
			// the other side keeps its previous values.
			filterSet.setReduceGatesWithoutPorts(reduceGatesCheckbox);
			filterSet.setReducePortsWithoutConnections(reducePortsCheckbox);
			filterSet.setHidePlainAssigns(hidePlainAssignsCheckbox);
			
			// for the rest of the configs keep the old values
			config.setReducePorts(initialConfig.configReducePorts());
			config.setReduceGates(initialConfig.configReduceGates());
			config.setHidePlainAssigns(initialConfig.configHidePlainAssigns());
		} else {
			config.setReducePorts(reducePortsCheckbox);
			config.setReduceGates(reduceGatesCheckbox);
			config.setHidePlainAssigns(hidePlainAssignsCheckbox);
		}

		return config;
	}
}
