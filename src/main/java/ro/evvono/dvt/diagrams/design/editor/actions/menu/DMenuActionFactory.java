/*
 * Singleton that turns a requested menu action kind plus the current selection into menu items.
 * createAction builds one item per kind from the selection and diagram. It returns the list only
 * when that list holds exactly one visible item, and null otherwise. GO_TO_SOURCE bypasses this
 * filter and returns createGoToSourceActions directly. TRACE_DRIVE_AND_LOAD produces a single
 * cascade that groups the visible trace variants.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * The singleton factory that constructs the right-click actions for a diagram selection
 * 
 */
public final class DMenuActionFactory extends DMenuActionFactoryCommon {

	/**
	 * Created lazily by getInstance.
	 */
	private static DMenuActionFactory INSTANCE;
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Creates the instance on the first call that finds it null, inside a lock on SYNC_OBJECT.
	 */
	public static DMenuActionFactory getInstance() {
		// synchronized initialization of singleton
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DMenuActionFactory();
			}
		}
		return INSTANCE;
	}

	private DMenuActionFactory() {
	}

	@Override
	protected List<DMenuItem> createAction(DMenuActionKind kind, Set<DSelectable> selection, DDiagram dDiagram) {
		// A null kind yields null, the same as a hidden item.
		if (kind == null) {
			return null;
		}
		List<DMenuItem> items = new ArrayList<DMenuItem>();

		switch (kind) {
		case SEPARATOR:
			items.add(DMenuSeparator.INSTANCE);
			break;
		case GO_TO_SOURCE:
			// Returned as is, so the single-visible-item check below does not apply to
			// go-to-source entries.
			return createGoToSourceActions(selection, dDiagram);
		case GO_TO_DECLARATION:
			items.add(new DGoToDeclarationMenuAction(selection, dDiagram));
			break;
		case STEP_INTO:
			items.add(new DStepIntoMenuAction(selection, dDiagram));
			break;
		case STEP_OUT:
			items.add(new DStepOutMenuAction(dDiagram));
			break;
		case TRACE_DRIVE_AND_LOAD:
			// The helper returns a one-element list, so the size check below still passes.
			items.addAll(createTraceDriveAndLoadActions(selection, dDiagram));
			break;
		case SHOW_CONNECTIONS:
			items.add(new DShowConnectionsAroundMenuAction(selection, dDiagram));
			break;
		case SHOW_CONNECTIONS_BETWEEN:
			items.add(new DShowConnectionsBetweenMenuAction(selection, dDiagram, false));
			break;
		case SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC:
			items.add(new DShowConnectionsBetweenMenuAction(selection, dDiagram, true));
			break;
		case SHOW_IN_PF_DIAGRAM:
			items.add(new DShowInSNDiagramMenuAction(selection, dDiagram));
			break;
		case DELETE:
			items.add(new DDeleteMenuAction(selection, dDiagram));
			break;
		case EXPAND:
			items.add(new DExpandMenuAction(selection, dDiagram));
			break;
		case COLLAPSE:
			items.add(new DCollapseMenuAction(selection, dDiagram));
			break;
		case SHOW_SOURCES:
			items.add(new DShowSourceMenuAction(selection, dDiagram));
			break;
		case SHOW_DESTINATIONS:
			items.add(new DShowDestinationMenuAction(selection, dDiagram));
			break;
		case ADD:
			items.add(new DAddToWaveformViewerMenuAction(selection, dDiagram));
			break;
		case ADD_WITH_DRIVERS:
			items.add(new DAddWithDriversMenuAction(selection, dDiagram));
			break;
		case ADD_WITH_LOADS:
			items.add(new DAddWithLoadsMenuAction(selection, dDiagram));
			break;
		case REVEAL:
			items.add(new DRevealInWaveformViewer(selection, dDiagram));
			break;
		case ADD_PORTS:
			items.add(new DAddPortsToWaveformViewerMenuAction(selection, dDiagram));
			break;
		case ADD_ALL_SIGNALS:
			items.add(new DAddAllSignalsToWaveformViewerMenuAction(selection, dDiagram));
			break;
		// Kinds not listed leave the list empty, so the method returns null.
		default:
			break;
		}
		// For example, DELETE with nothing deletable gives one item whose isVisible is false, so
		// the caller receives null.
		return (items.size() == 1 && items.get(0).isVisible()) ? items : null;
	}

	/**
	 * Builds drive, load and drive-and-load trace actions, keeping each only if visible, in that
	 * order. The cascade is returned even when all three are hidden; whether it then shows depends
	 * on the cascade's own isVisible.
	 */
	private static List<DMenuItem> createTraceDriveAndLoadActions(Set<DSelectable> selection, DDiagram diagram) {
		// build the sub-actions
		// add the drivers
		List<DMenuItem> subActions = new ArrayList<DMenuItem>();
		DTraceConnectionsMenuAction traceDrive = new DTraceConnectionsMenuAction(selection, diagram, TCOperation.DRIVE);
		if (traceDrive.isVisible()) {
			subActions.add(traceDrive);
		}
		DTraceConnectionsMenuAction traceLoad = new DTraceConnectionsMenuAction(selection, diagram, TCOperation.LOAD);
		if (traceLoad.isVisible()) {
			subActions.add(traceLoad);
		}
		DTraceConnectionsMenuAction traceDriveAndLoad = new DTraceConnectionsMenuAction(selection, diagram,
				TCOperation.DRIVE_AND_LOAD);
		if (traceDriveAndLoad.isVisible()) {
			subActions.add(traceDriveAndLoad);
		}

		// build the cascade
		DMenuCascade cascade = new DMenuCascade(DMenuActionMessages.traceTitle, subActions);
		// return single action
		return Collections.singletonList((DMenuItem) cascade);
	}
}
