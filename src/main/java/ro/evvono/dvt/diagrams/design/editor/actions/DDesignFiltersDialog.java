/*
 * Runs the filters dialog for design diagrams. The combo holds a None entry plus the saved filter
 * bundles, and the dialog shows the selected bundle's text and checkboxes and writes edits back to
 * the saved bundles. On apply it builds a new NLConfig through DDesignFiltersDialogUtils and
 * reopens the same kind of diagram with that config. The state shared between methods is the
 * inherited filterSets map and currentFiltersName: selectSet sets the name, and saveSet writes
 * under it. The checkboxes exist only for some diagram kinds, and an absent checkbox counts as
 * unselected.
 */
package ro.evvono.dvt.diagrams.design.editor.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.DTraceAllDiagram;
import ro.evvono.dvt.diagrams.design.DTraceDiagram;
import ro.evvono.dvt.diagrams.design.DTracePathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.actions.DFiltersDialogAbstract;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DDesignFiltersDialog extends DFiltersDialogAbstract {
	/**
	 * Built-in bundle names. selectSet shows these read-only with locked checkboxes and leaves
	 * only duplication enabled.
	 */
	private static final List<String> PREDEFINED_FILTERS = new ArrayList<>(
			Arrays.asList("Clock (predefined)", "Reset (predefined)", "Clock & Reset (predefined)"));

	/**
	 * These are created only by createAdditionalButtons, and only for some diagram kinds. That is
	 * why every use checks for null and treats a missing checkbox as false.
	 */
	private Button reducePortsCheckbox;
	private Button reduceGatesCheckbox;
	private Button hidePlainAssignsCheckbox;

	public static final String SYNTAX_TOOLTIP = "Examples:\n\n"
			+ "hide instances matching [regex]\n"
			+ "show types matching [regex]\n"
			+ "color ports, signals matching [regex]\n"
			+ "color signals matching [regex] using blue\n"
			+ "color ports matching [regex] using random";

	/**
	 * Accepts one filter line: show or hide, an optional comma or space separated list of kinds in
	 * singular or plural form, the word matching, then at least one whitespace-separated token.
	 */
	public static final String LINE_REGEX = "(show|hide)\\s+"
			+ "((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+"
			+ "(\\S+(\\s+\\S+)*)";
	
	/**
	 * Lists the singular and plural spelling of every kind the line regex accepts and hands them
	 * to the base dialog through getKindNames. For example, the line hide instances matching u_.*
	 * yields hide, the kind instances and the pattern u_.*.
	 */
	public static final List<String> KINDS = Arrays.asList("port", "ports", "signal", "signals", "instance",
			"instances", "block", "blocks", "type", "types", "input port", "input ports", "output port", "output ports",
			"inout port", "inout ports");

	public DDesignFiltersDialog(DDiagramEditor diagramEditor, Point location) {
		super(diagramEditor, location);
	}

	/**
	 * Rebuilds filterSets with None first, mapped to null, followed by the saved bundles in the
	 * order getFiltersBundle returns them. The combo is filled from the map keys, and
	 * LinkedHashMap keeps that order.
	 */
	@Override
	protected void setDefaults() {
		super.setDefaults();

		// set list with filters in combo list
		DDiagram diagram = getDiagramEditor().getInput().getDiagram();

		// Only top-path and trace diagrams carry an NLConfig. For any other diagram the config is
		// null, so None ends up selected.
		NLConfig config = (diagram instanceof DTopPathDiagram ? ((DTopPathDiagram) diagram).getConfig()
				: diagram instanceof DTraceDiagram ? ((DTraceDiagram) diagram).getConfig()
						: null);
		
		NLFilterSet currentFilters = null;
		if (config != null) {
			currentFilters = config.getFilterSet();
		}

		filterSets = new LinkedHashMap<>();
		filterSets.put("None", null);
		filterSets.putAll(DiagramFiltersUtils.getFiltersBundle("diagramfilters.all_design_diagrams_filters"));
		for (String filterSetName : filterSets.keySet()) {
			filterSetCombo.add(filterSetName);
		}

		// select current filter set that is active on this diagram
		if (currentFilters != null && filterSets.get(currentFilters.getName()) != null) {
			selectSet(currentFilters.getName());
		} else {
			selectSet("None");
		}
	}

	@Override
	public void saveSet(String currentFiltersText) {

		// None has no bundle to store, so nothing is written.
		if ("None".equals(currentFiltersName)) {
			return;
		}
		
		boolean reducePorts = reducePortsCheckbox != null ? reducePortsCheckbox.getSelection() : false;
		boolean reduceGates = reduceGatesCheckbox != null ? reduceGatesCheckbox.getSelection() : false;
		boolean hidePlainAssigns = hidePlainAssignsCheckbox != null ? hidePlainAssignsCheckbox.getSelection() : false;

		// This replaces any bundle with the same name while keeping its place in the map. The
		// whole map is then written back, so every other set is rewritten too.
		filterSets.put(currentFiltersName, new DiagramFiltersUtils.FilterBundle(currentFiltersText, reducePorts, reduceGates, false, hidePlainAssigns));

		saveFilters(filterSets);
	}

	@Override
	public void selectSet(String setName) {

		if (setName == null) {
			return;
		}

		// The name is recorded before the None check, so a later saveSet sees None and skips
		// writing.
		currentFiltersName = setName;

		if (newSetComposite.isVisible()) {
			toggleNewSetComposite();
		}

		if (setName.equals("None")) {
			selectNone();
			return;
		}

		filterText.setEnabled(true);
		filterSetCombo.setText(setName);

		// A name with no bundle keeps the previous text and checkbox states; only the text field
		// is enabled first.
		DiagramFiltersUtils.FilterBundle filterBundle = filterSets.get(setName);
		if (filterBundle == null) {
			return;
		}

		filterText.setText(filterBundle.filterSetContents);
		// Built-in sets are view-only. The text and checkboxes are locked but still show the
		// bundle's values, and only duplication stays enabled.
		if (PREDEFINED_FILTERS.contains(setName)) {
			filterText.setEditable(false);
			if (deleteSetButton != null) {
				deleteSetButton.setEnabled(false);
			}

			if (duplicateSetButton != null) {
				duplicateSetButton.setEnabled(true);
			}

			if (reducePortsCheckbox != null) {
				reducePortsCheckbox.setEnabled(false);
				reducePortsCheckbox.setSelection(filterBundle.reducePorts);
			}

			if (reduceGatesCheckbox != null) {
				reduceGatesCheckbox.setEnabled(false);
				reduceGatesCheckbox.setSelection(filterBundle.reduceGates);
			}
			
			if (hidePlainAssignsCheckbox != null) {
				hidePlainAssignsCheckbox.setEnabled(false);
				hidePlainAssignsCheckbox.setSelection(filterBundle.hidePlainAssigns);
			}
		} else {
			filterText.setEditable(true);

			if (deleteSetButton != null) {
				deleteSetButton.setEnabled(true);
			}

			if (duplicateSetButton != null) {
				duplicateSetButton.setEnabled(true);
			}

			if (reducePortsCheckbox != null) {
				reducePortsCheckbox.setEnabled(true);
				reducePortsCheckbox.setSelection(filterBundle.reducePorts);
			}

			if (reduceGatesCheckbox != null) {
				reduceGatesCheckbox.setEnabled(true);
				reduceGatesCheckbox.setSelection(filterBundle.reduceGates);
			}
			
			if (hidePlainAssignsCheckbox != null) {
				hidePlainAssignsCheckbox.setEnabled(true);
				hidePlainAssignsCheckbox.setSelection(filterBundle.hidePlainAssigns);
			}
		}
	}

	/**
	 * With no filter set, the checkboxes stay enabled and show the diagram config's own values,
	 * because getConfig then applies them to the config instead of to a filter set. Delete and
	 * duplicate have nothing to act on, so they are disabled.
	 */
	@Override
	public void selectNone() {
		filterSetCombo.setText("None");
		filterText.setText("");
		filterText.setEnabled(false);

		DDiagram diagram = getDiagramEditor().getInput().getDiagram();
		NLConfig config = (diagram instanceof DTopPathDiagram ? ((DTopPathDiagram) diagram).getConfig()
				: diagram instanceof DTraceDiagram ? ((DTraceDiagram) diagram).getConfig()
						: null);
		
		if (deleteSetButton != null) {
			deleteSetButton.setEnabled(false);
		}

		if (duplicateSetButton != null) {
			duplicateSetButton.setEnabled(false);
		}

		if (reducePortsCheckbox != null) {
			reducePortsCheckbox.setEnabled(true);
			reducePortsCheckbox.setSelection(config != null ? config.configReducePorts() : false);
		}

		if (reduceGatesCheckbox != null) {
			reduceGatesCheckbox.setEnabled(true);
			reduceGatesCheckbox.setSelection(config != null ? config.configReduceGates() : false);
		}
		
		if (hidePlainAssignsCheckbox != null) {
			hidePlainAssignsCheckbox.setEnabled(true);
			hidePlainAssignsCheckbox.setSelection(config != null ? config.configHidePlainAssigns() : false);
		}
	}

	@Override
	public void saveFilters(Map<String, DiagramFiltersUtils.FilterBundle> filterSets) {
		// This uses the same key that setDefaults reads, so saved sets reappear the next time the
		// dialog opens.
		DiagramFiltersUtils.saveFilters(filterSets, "diagramfilters.all_design_diagrams_filters", true);
	}

	/**
	 * Saves the current filter set and opens an editor with the selected
	 * filter set applied.
	 */
	@Override
	public void openEditor(boolean newEditor) {
		DDiagram diagram = getDiagramEditor().getInput().getDiagram();
		// Only top-path and trace diagrams can be rebuilt. For other diagrams the dialog stays
		// open and nothing is saved.
		if (!(diagram instanceof DTopPathDiagram) && !(diagram instanceof DTraceDiagram)) {
			return;
		}

		IRfNamedElement ne = (diagram instanceof DNamedElementDiagram ? ((DNamedElementDiagram) diagram).getNamedElement() : null);
		
		DDesignEditorFactory designEditorFactory = null;

		// Saving first puts the current text into filterSets, so the bundle serialized below
		// matches what the user typed, not the last stored version.
		this.saveSet(filterText.getText());
		NLConfig initialConfig = (diagram instanceof DTopPathDiagram ? ((DTopPathDiagram) diagram).getConfig()
				: ((DTraceDiagram) diagram).getConfig());
		
		String selectedFilter = filterSetCombo.getText();
		// None yields no serialized bundle, which getConfig treats as no filter set.
		String serializedSelectedFilter = "None".equals(selectedFilter) ? null :
				filterSets.get(selectedFilter).serializeBundle();		
		boolean reduceGatesCheckboxSelection = reduceGatesCheckbox != null ? reduceGatesCheckbox.getSelection() : false;
		boolean reducePortsCheckboxSelection = reducePortsCheckbox != null ? reducePortsCheckbox.getSelection() : false;
		boolean hidePlainAssignsCheckboxSelection = hidePlainAssignsCheckbox != null ? hidePlainAssignsCheckbox.getSelection() : false;
		
		// getConfig returns null when the diagram had no config. Otherwise it copies the flags,
		// the action kind and the top instance model. If a filter set is chosen, the checkbox
		// values go onto that set and the config keeps its old values; with None they go onto the
		// config itself.
		NLConfig config = DDesignFiltersDialogUtils.INSTANCE.getConfig(initialConfig, selectedFilter, serializedSelectedFilter, 
				reduceGatesCheckboxSelection, reducePortsCheckboxSelection, hidePlainAssignsCheckboxSelection);
		
		// The first matching type wins. Each branch passes along what the existing diagram stores,
		// such as depth, top path or trace endpoints, so the same diagram is rebuilt with the new
		// config.
		if (diagram instanceof DBlockDiagram) {
			designEditorFactory = DDesignEditorFactory.getInstance().newBlockDiagram(ne, config, ((DTopPathDiagram) diagram).getTopPath());
		} else if (diagram instanceof DActionSchematicDiagram) {
			designEditorFactory = DDesignEditorFactory.getInstance().newActionDiagram(
					((DActionSchematicDiagram) diagram).getDepth(), ne, config, ((DTopPathDiagram) diagram).getTopPath());
		} else if (diagram instanceof DActionFlowDiagram) {
			designEditorFactory = DDesignEditorFactory.getInstance().newActionFlowDiagram(ne, config, ((DTopPathDiagram) diagram).getTopPath());
		} else if (diagram instanceof DFlowDiagram) {
			designEditorFactory = DDesignEditorFactory.getInstance().newFlowDiagram(ne, config, ((DTopPathDiagram) diagram).getTopPath());
		} else if (diagram instanceof DSchematicDiagram) {			
			designEditorFactory = DDesignEditorFactory.getInstance().newSchematicDiagram(((DSchematicDiagram) diagram).getDepth(), ne, config, 
					((DTopPathDiagram) diagram).getTopPath());
		} else if (diagram instanceof DTraceAllDiagram) {
			DTraceAllDiagram traceDiagram = (DTraceAllDiagram) diagram;
			designEditorFactory = DDesignEditorFactory.getInstance().newTraceAllDiagram(
					traceDiagram.getName(), traceDiagram.getTopNode(),
					traceDiagram.getStartPoint(), traceDiagram.getSources(),
					traceDiagram.getDriveCausedBy(),
					traceDiagram.getDriveRedundance(),
					traceDiagram.getDestinations(),
					traceDiagram.getLoadCausedBy(),
					traceDiagram.getLoadRedundance(),
					traceDiagram.getOperation(), config);
		} else if (diagram instanceof DTracePathDiagram) {
			DTracePathDiagram traceDiagram = (DTracePathDiagram) diagram;
			designEditorFactory = DDesignEditorFactory.getInstance().newTracePathDiagram(
					traceDiagram.getName(), traceDiagram.getTopNode(),
					traceDiagram.getPoint(), traceDiagram.getSources(),
					traceDiagram.getDriveCausedBy(),
					traceDiagram.getDestinations(),
					traceDiagram.getLoadCausedBy(),
					traceDiagram.getStartPoint(),
					traceDiagram.getOperation(), config);
		}

		// If no branch matched, the dialog still closes but no editor opens.
		close();

		// now that we're closed let's open the diagram in the already opened
		// editor or in a new editor
		if (designEditorFactory != null) {
			if (newEditor) {
				designEditorFactory.openNewEditor();
			} else {
				designEditorFactory.openReuseEditor(getDiagramEditor());
			}
		}
	}

	@Override
	public void createAdditionalButtons(Composite composite) {
		// Block diagrams get no checkboxes, flow diagrams get only the blocks-without-ports one,
		// and all other kinds get both. The plain-assigns checkbox is not created here, so it
		// stays null and reads as false.
		if (!(getDiagramEditor().getInput().getDiagram() instanceof DBlockDiagram)) {
			if (!(getDiagramEditor().getInput().getDiagram() instanceof DFlowDiagram)) {
				
				reducePortsCheckbox = createButton(composite, SWT.CHECK,
						GridDataFactory.fillDefaults().span(5, 1).align(SWT.BEGINNING, SWT.CENTER).grab(false, false),
						"Hide unconnected ports", null);
				
				reduceGatesCheckbox = createButton(composite, SWT.CHECK,
						GridDataFactory.fillDefaults().span(5, 1).align(SWT.BEGINNING, SWT.CENTER).grab(false, false),
						"Hide blocks without ports", null);
				
			} else {
				reduceGatesCheckbox = createButton(composite, SWT.CHECK,
						GridDataFactory.fillDefaults().span(5, 1).align(SWT.BEGINNING, SWT.CENTER).grab(false, false),
						"Hide blocks without ports", null);
			}
		}
	}

	/**
	 * These last overrides give the base dialog its content assist, tooltip, line grammar and kind
	 * names.
	 */
	@Override
	public IContentProposalProvider getContentProposalProvider() {
		return DDesignFiltersContentAssistProvider.getInstance();
	}

	@Override
	public String getTooltipText() {
		return SYNTAX_TOOLTIP;
	}

	@Override
	public String getLineRegex() {
		return LINE_REGEX;
	}

	@Override
	public List<String> getKindNames() {
		return KINDS;
	}
}
