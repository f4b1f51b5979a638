/*
 * Creates design diagram models and builds the editor input that wires contributors into them.
 * Each new...Diagram method builds one diagram and wraps it in a new factory through the
 * one-argument constructor, which stores it in the inherited diagram field, so callers chain
 * further calls such as openEditor. Most creators replace a null netlist config with a fresh
 * default NLConfig. createEditorInput attaches selection, menu, focus and gesture contributors
 * from the contributor classes and picks a toolbar by diagram type. Depth-1 schematic diagrams
 * also get a fallback that asks the user whether to generate a flow diagram when generation fails.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionOnPortSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DPFDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTraceAllDiagram;
import ro.evvono.dvt.diagrams.design.DTraceDiagram;
import ro.evvono.dvt.diagrams.design.DTracePathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMKCContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DToolbarContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInfo;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * A class that generates various kinds of diagrams
 * 
 */
public class DDesignEditorFactory extends DDesignEditorFactoryCommon {

	/**
	 * This is the shared instance that getInstance creates lazily.
	 */
	private static DDesignEditorFactory INSTANCE;
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Use this instance in order to generate all types of diagrams
	 */
	public static DDesignEditorFactory getInstance() {
		// The instance is created on the first call, and later calls return the stored one.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DDesignEditorFactory();
			}
		}
		return INSTANCE;
	}

	/**
	 * This factory holds no diagram, so it serves as the starting point for calling a creator.
	 */
	public DDesignEditorFactory() {
		;
	}

	/**
	 * Every creator method builds its result through this constructor.
	 */
	public DDesignEditorFactory(DDiagram preGeneratedDiagram) {
		diagram = preGeneratedDiagram;
	}

	/**
	 * Diagram generation
	 */
	@Override
	public DDesignEditorFactory newBlockDiagram(IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {
		// When netlistConfig is null, a new NLConfig is built from the default configuration on
		// each call.
		return new DDesignEditorFactory(new DBlockDiagram(namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath));
	}

	@Override
	public DDesignEditorFactory newFlowDiagram(IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {

		return new DDesignEditorFactory(new DFlowDiagram(namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath, true));
	}

	@Override
	public DDesignEditorFactory newSchematicDiagram(IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {
		// Depth 1 is the default, and depth 1 is also the only depth for which createEditorInput
		// attaches the failed-generation fallback.
		return newSchematicDiagram(1, namedElement, netlistConfig, topPath);
	}

	@Override
	public DDesignEditorFactory newSchematicDiagram(int depth, IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {
		return new DDesignEditorFactory(new DSchematicDiagram(depth, namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath, true));
	}

	@Override
	public DDesignEditorFactory newActionFlowDiagram(IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {
		return new DDesignEditorFactory(new DActionFlowDiagram(namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath));
	}

	@Override
	public DDesignEditorFactory newActionFlowDiagram(IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath, List<NLAbstractBase> copyElements) {
		// copyElements is passed to the diagram along with the usual arguments.
		return new DDesignEditorFactory(new DActionFlowDiagram(namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath,
				copyElements));
	}

	@Override
	public DDesignEditorFactory newActionDiagram(int depth, IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath) {
		return new DDesignEditorFactory(new DActionSchematicDiagram(depth, namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath));
	}

	@Override
	public DDesignEditorFactory newActionDiagram(int depth, IRfNamedElement namedElement, NLConfig netlistConfig,
			ElementPath topPath, List<NLAbstractBase> copyElements) {
		return new DDesignEditorFactory(new DActionSchematicDiagram(depth, namedElement,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), topPath,
				copyElements));
	}

	public DDesignEditorFactory newActionOnPortDiagram(int depth, IRfNamedElement namedElement,
			IRfNamedElement portParent, IRfPortElement port, NLConfig netlistConfig, ElementPath topPath) {
		// Unlike most creators, this one passes netlistConfig through as given, without
		// substituting a default for null.
		return new DDesignEditorFactory(new DActionOnPortSchematicDiagram(depth, namedElement, portParent,
				port, netlistConfig, topPath));
	}

	public DDesignEditorFactory newTraceAllDiagram(String input, TCNode position, TCPathPoint targetPt,
			TCEndSet sources, TCPathChain sourcePathChain, TCPathRedundance sourcePathRedundance, TCEndSet loads,
			TCPathChain fullLoadsPathChain, TCPathRedundance fullLoadsPathRedundance, TCOperation loadOperation,
			NLConfig netlistConfig) {
		// Trace diagrams take the full source and load path data and use the default config when
		// netlistConfig is null.
		return new DDesignEditorFactory(new DTraceAllDiagram(input, position, targetPt, sources, sourcePathChain,
				sourcePathRedundance, loads, fullLoadsPathChain, fullLoadsPathRedundance, loadOperation,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration())));
	}

	public DDesignEditorFactory newTracePathDiagram(String input, TCNode position, TCPathPoint targetPt,
			TCEndSet sources, TCPathChain sourcePathChain, TCEndSet loads, TCPathChain fullLoadsPathChain,
			TCPathPoint sourcesLoadsPt, TCOperation loadOperation, NLConfig netlistConfig) {
		return new DDesignEditorFactory(new DTracePathDiagram(input, position, targetPt, sources, sourcePathChain,
				loads, fullLoadsPathChain, sourcesLoadsPt, loadOperation,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration())));
	}

	public DDesignEditorFactory newPowerDomainsDiagram(IProject project, NLConfig netlistConfig) {
		// A null power-domain set is passed here, while newPowerDomainsDiagramWithSelection passes
		// the caller's set.
		return new DDesignEditorFactory(new DPFDiagram(project,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), null));
	}

	public DDesignEditorFactory newPowerDomainsDiagramWithSelection(IProject project, NLConfig netlistConfig,
			Set<String> powerDomains) {
		return new DDesignEditorFactory(new DPFDiagram(project,
				netlistConfig != null ? netlistConfig : new NLConfig(getDefaultNLConfiguration()), powerDomains));
	}

	public DDesignEditorFactory newRefactoringDiagram(IProject project, PreviewDiagramInfo info) {
		// Both refactoring creators always use the default netlist config.
		return new DDesignEditorFactory(
				new DRefactoringDiagram(project, new NLConfig(getDefaultNLConfiguration()), info));
	}

	public DDesignEditorFactory newRefactoringConnectDiagram(IProject project, Set<RefactorInputWrapper> targets,
			DVTRefactorConnectWizardInput info, String[] sourceElementPath,
			String[] sinkElementPath, IRfNamedElement sourcePort, IRfNamedElement sinkPort, String[] rootNode,
			boolean hideSideEffects) {
		return new DDesignEditorFactory(
				new DRefactoringConnectDiagram(project, new NLConfig(getDefaultNLConfiguration()), targets, info,
						sourceElementPath, sinkElementPath, sourcePort, sinkPort, rootNode, hideSideEffects));
	}

	@Override
	public DDiagramEditorInput createEditorInput(DDiagram diagram) {
		
		// These contributors are the same for every design diagram, and only the toolbar varies.
		DSelectionContributor sc = DDesignEditorContributorsCommon::getSelectedObjects;
		DMenuContributor mc = DDesignEditorContributorsCommon::getMenuItems;
		DFocusContributor fc = DDesignEditorContributorsCommon::getFocusedObjects;
		DMKCContributor mkc = DDesignEditorContributors::getMKCActions;

		DToolbarContributor toolbarContributor = null;
		// The first matching type check wins. Any diagram that matches none of them, such as a
		// trace diagram, gets the trace toolbar.
		if (diagram instanceof DNamedElementDiagram) {
			toolbarContributor = DDesignEditorContributors::getNamedElementDiagramToolbarActions;
		} else if (diagram instanceof DPFDiagram) {
			toolbarContributor = DDesignEditorContributors::getPFDiagramToolbarActions;
		} else if (diagram instanceof DRefactoringConnectDiagram) {
			toolbarContributor = DDesignEditorContributors::getRefactoringConnectToolbarActions;
		} else {
			toolbarContributor = DDesignEditorContributors::getTraceDiagramToolbarActions;
		}

		// Only schematic diagrams can get a failure fallback, and newFailedSchematicAction further
		// limits it to depth 1 or less.
		Runnable failedSchematicAction = (diagram instanceof DSchematicDiagram)
				? newFailedSchematicAction((DSchematicDiagram)diagram)
				: null;
		// Design diagrams contribute no transition table.
		DDiagramEditorInput newInput = new DDiagramEditorInput(diagram, toolbarContributor, mc, sc,
				DTransitionTableContributor.EMPTY, mkc, fc, failedSchematicAction);

		return newInput;
	}

	public void closeDiagramTraceEditors() {
		// Closes every open editor whose diagram is a DTraceDiagram on the active page, passing
		// false so that the page does not ask to save.
		DDiagramEditor.diagramEditorsAsStream()
				.filter(p -> p.getInput().getDiagram() instanceof DTraceDiagram)
				.forEach(p -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(p, false));
	}
	
	private Runnable newFailedSchematicAction(final DSchematicDiagram d) {
		// Example: a depth-1 schematic titled "top" gets a dialog naming 'top'. On OK, a flow
		// diagram for the same element and top path is built with the default config and opened. A
		// depth-2 schematic gets no fallback.
		if ((d == null) || (d.getDepth() > 1)) {
			return null;
		}
		String name = d.getTitle();
		return new DiagramFailedDialog(new Runnable() {
			
			@Override
			public void run() {
				newFlowDiagram(d.getNamedElement(), null, d.getTopPath()).openEditor();
			}
		}, name);
	}
	
	/**
	 * Runnable that asks the user before running the fallback action.
	 */
	static class DiagramFailedDialog implements Runnable {
		Runnable action;
		MessageDialog dialog;

		public DiagramFailedDialog(Runnable action, String name) {
			super();
			this.action = action;
			// The dialog is built here, with the shell that is active at construction time. OK is
			// at index 0 and is the default button.
			this.dialog = new MessageDialog(Utils.getActiveShell(), "Diagram generation failed!", null,
					"Do you want to generate the flow diagram for '" + name + "'?", MessageDialog.QUESTION,
					new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		}

		@Override
		public void run() {

			// With no action there is nothing to offer, so no dialog is shown.
			if (action == null) {
				return;
			}
			// In test mode the dialog is skipped, so no modal prompt appears.
			if (TestHelper.isTestMode()) {
				return;
			}
			// The dialog is opened asynchronously in the UI thread. The action runs only when open
			// returns OK, and Cancel or closing the dialog does nothing.
			Utils.safeRunAsynchInUIThread(new Runnable() {

				@Override
				public void run() {
					if (dialog.open() == MessageDialog.OK) {
						action.run();
					}
				}
			});

		}

	}
}
