/*
 * Declares the abstract creation points for design diagram editors, one per diagram kind. Each
 * takes the element to draw, an NLConfig and the path the diagram is for, and returns a
 * DDesignEditorFactory for the caller to open. It also builds the netlist option set that new
 * diagrams start from: five options that are always on, plus up to six more switched on by boolean
 * preferences.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public abstract class DDesignEditorFactoryCommon extends DDiagramEditorFactory {

	public abstract DDesignEditorFactory newBlockDiagram(IRfNamedElement ne, NLConfig config,
			ElementPath diagramFor);

	public abstract DDesignEditorFactory newFlowDiagram(IRfNamedElement ne, NLConfig config,
			ElementPath diagramFor);

	public abstract DDesignEditorFactory newSchematicDiagram(IRfNamedElement ne, NLConfig config,
			ElementPath diagramFor);

	/**
	 * This variant takes a depth, which the filters dialog copies from the existing schematic
	 * diagram when it rebuilds it.
	 */
	public abstract DDesignEditorFactory newSchematicDiagram(int depth, IRfNamedElement ne, NLConfig config,
			ElementPath diagramForPath);

	public abstract DDesignEditorFactory newActionFlowDiagram(IRfNamedElement ne, NLConfig config,
			ElementPath diagramForPath);

	/**
	 * Unlike the shorter overload, this one also receives the netlist nodes for instance actions.
	 */
	public abstract DDesignEditorFactory newActionFlowDiagram(IRfNamedElement ne, NLConfig config,
			ElementPath diagramForPath, List<NLAbstractBase> instanceActions);

	public abstract DDesignEditorFactory newActionDiagram(int depth, IRfNamedElement ne, NLConfig config,
			ElementPath diagramForPath);

	public abstract DDesignEditorFactory newActionDiagram(int depth, IRfNamedElement ne, NLConfig config,
			ElementPath diagramForPath, List<NLAbstractBase> instanceActions);
	
	/**
	 * @return the default config, extended with the options enabled in the preference store
	 */
	public Set<NLConfiguration> getDefaultNLConfiguration() {
		// EnumSet.of returns a mutable set, so the checks below can add to it. A fresh set is
		// built on each call, so a caller can change the result without affecting later calls.
		Set<NLConfiguration> nlConfig = EnumSet.of (
			NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES, 
			NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES,
			NLConfiguration.REDUCE_INTERFACES,
			NLConfiguration.REDUCE_EMPTY_BLOCKS,
			NLConfiguration.INSTANCE_GATE_LABELS_INSIDE);

		// Each preference is read separately and can only add an option. A false value leaves that
		// option out and never removes one of the five defaults.
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.schematic_show_details_in_always_blocks")) {
			nlConfig.add(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC); // false => no details
		}

		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.schematic_show_waveform_info")) {
			nlConfig.add(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO); // add info to waveform signals
		}
		
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.schematic_hide_logic_gates")) {
			nlConfig.add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES); // hide logic gates in schematic
		}
		
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.schematic_show_constants")) {
			nlConfig.add(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS); 
		}
		
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.diagram_port_label_infos")) {
			// The preference key speaks of port label infos, but the option it turns on is port
			// width display.
			nlConfig.add(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH); 
		}
		
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.diagram_show_fully_qualified_type")) {
			nlConfig.add(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE); 
		}

		return nlConfig;
	}
}
