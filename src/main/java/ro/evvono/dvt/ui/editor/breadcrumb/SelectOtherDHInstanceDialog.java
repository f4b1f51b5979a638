/*
 * Lets the user pick one elaborated instance path for a design element and applies it either to a
 * text editor's design path manager or to a diagram editor's breadcrumb. open finds the
 * elaboration manager for the host's project, takes either the cursor element or the breadcrumb's
 * leaf element, and collects all instance paths for it. updatePath then picks a path: the only
 * one, the one at the given index in test mode, or the one chosen in a filtered list dialog. For
 * diagram editors, updateBCPath runs a workspace job that resets the breadcrumb and opens a
 * diagram of the same kind for the chosen instance, waits for it, then refreshes the breadcrumb
 * cache and viewer.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.utils.ElementListSelectionDialog;
import ro.evvono.dvt.utils.FilteredList;
import ro.evvono.dvt.utils.StringMatcher;

public class SelectOtherDHInstanceDialog extends SOIDialog {

	// dialog strings
	private static final String TITLE   = "Select Instance Path";
	private static final String MESSAGE = "Select an instance path for the element under the cursor.";

	/**
	 * Element under the cursor in a text editor; when it is null, the path manager branch of open
	 * only clears the objections.
	 */
	private IRfDesignElement cursorElement = null;

	/**
	 * Host whose project drives the elaboration lookup, the label icons and the scheduling rule of
	 * the breadcrumb job.
	 */
	private IDVTBreadcrumbHost activeEditor;

	/**
	 * Supplies icons by mapping each path to a design hierarchy tree path.
	 */
	private DVTDHLabelProvider dvtDHLabelProvider = new DVTDHLabelProvider();

	public SelectOtherDHInstanceDialog(IDVTBreadcrumbHost editor,
			IRfDesignElement element) {
		this.cursorElement = element;
		// Field initializers run before this body, so labelProvider is already built here. The
		// anonymous subclass swaps the list's default matching for camel-case or regex matching on
		// each entry's label text.
		this.dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), labelProvider) {
			@Override
			public void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(TITLE);
			}

			@Override
			protected FilteredList createFilteredList(Composite parent) {
				FilteredList list = super.createFilteredList(parent);
				list.setFilterMatcher(new FilteredList.FilterMatcher() {
					// Replaced by setFilter each time the pattern changes and read by match for
					// every entry.
					private StringMatcher localMatcher;

					@Override
					public void setFilter(String pattern, boolean ignoreCase,
							boolean ignoreWildCards) {
						localMatcher = ViewsUtils
								.createCamelCaseOrRegexMatcher(pattern,
										ignoreCase, ignoreWildCards);
					}

					@Override
					public boolean match(Object element) {
						return ViewsUtils.matchCamelCaseOrRegex(localMatcher,
								fFilteredList.getLabelProvider().getText(
										element));
					}
				});

				return list;
			}
		};
		this.dialog.setAutoResizeable(true);
		this.dialog.setTitle(TITLE);
		this.dialog.setMessage(MESSAGE);
		// Single selection makes getFirstResult the one chosen path.
		this.dialog.setMultipleSelection(false);
		this.dialog.setHelpAvailable(false);
		this.activeEditor = editor;
	}

	private final DVTBaseLabelProvider labelProvider = new DVTBaseLabelProvider() {

		@Override
		public String getText(Object path) {
			if (!(path instanceof ElementPath))
				return "";
			return path.toString();
		}

		@Override
		public Image getImage(Object element) {
			if (!(element instanceof ElementPath))
				return null;
			return dvtDHLabelProvider
					.getImage(TreePathUtils.computeTreePathFromBreadrumbElementPath(
							(ElementPath) element, activeEditor.getProject()));
		}
	};

	@Override
	public void open(int instanceIndex) {
		try {
			// Without an elaboration manager it returns before touching the objections.
			ELManager manager = RfMixedLangManager.getInstance().getELManager(
					activeEditor.getProject());
			if (manager == null)
				return;
			IELMemory iElMemory = manager.getMemory();
			// Text editors eligible for the path manager take the first branch; the same check in
			// updatePath routes the chosen path.
			if (DesignPathManager.getInstance().isEligible(activeEditor)) {
				// we are in a text editor : path manager case
				if (cursorElement == null) {
					// With no cursor element nothing can be updated, so both objections are
					// cleared.
					ObjectionManager.getInstance().clear(
							Objection.DESIGN_PATH_MANAGER_UPDATE);
					ObjectionManager.getInstance().clear(
							Objection.DESIGN_BC);
					return;
				}
				List<ElementPath> instancePathsFor = iElMemory
						.getInstancePathsFor(cursorElement, Integer.MAX_VALUE);
				// The path manager route never reads the breadcrumb input, so null is passed.
				updatePath(null, instanceIndex, instancePathsFor);
				return;
			} else {
				// we are in a diagram editor : BC case
				BreadcrumbInput breadcrumbInput = AbstractBreadcrumbUtils
						.getBreadcrumbInput(DHBreadcrumbViewer.class,
								activeEditor);

				// A missing breadcrumb input or leaf element returns without clearing the
				// objections.
				if (breadcrumbInput == null)
					return;

				// get design element at current level
				IRfDesignElement designElement = breadcrumbInput
						.getLeafDesignElement();
				if (designElement == null)
					return;

				List<ElementPath> instancePathsFor = iElMemory
						.getInstancePathsFor(designElement, Integer.MAX_VALUE);
				updatePath(breadcrumbInput, instanceIndex, instancePathsFor);
			}
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	private void updatePath(BreadcrumbInput breadcrumbInput,
			int instanceIndex, List<ElementPath> instancePathsFor) {
		Object selected = null;
		if (instancePathsFor != null && !instancePathsFor.isEmpty()) {
			// A choice is needed only for two or more paths; a single path is taken directly.
			if (instancePathsFor.size() > 1) {
				if (TestHelper.isTestMode()) {
					// In test mode the index picks the path, e.g. index 1 of three paths selects
					// the second; -1 returns at once, and an index past the end throws, which open
					// catches and logs.
					if (instanceIndex == -1) {
						// do nothing
						return;
					}
					selected = instancePathsFor.get(instanceIndex);
				} else {
					// open dialog
					dialog.setElements(instancePathsFor.toArray());
					// Cancel leaves selected null, which the check below handles.
					if (dialog.open() == Window.OK) {
						selected = dialog.getFirstResult();
					}
				}
			}
			else {
				selected = instancePathsFor.get(0);
			}

			// set path
			if (!(selected instanceof ElementPath)) {
				// Reached after a cancel or an index of -1 never gets here, so only a dismissed
				// dialog or a non-path result clears the objections.
				ObjectionManager.getInstance().clear(
						Objection.DESIGN_PATH_MANAGER_UPDATE);
				ObjectionManager.getInstance().clear(
						Objection.DESIGN_BC);
				return;// user hit cancel and dialog not opened.
			}
			if (DesignPathManager.getInstance().isEligible(activeEditor)) {
				DesignPathManager.getInstance().updateFor(
						(DVTEditor) activeEditor, (ElementPath) selected);
				return;
			} else {
				// Diagram route: breadcrumbInput is the non-null input from open's second branch.
				updateBCPath(breadcrumbInput, (ElementPath) selected);
				dvtDHLabelProvider = null;
				return;
			}
		} else {
			ObjectionManager.getInstance().clear(
					Objection.DESIGN_PATH_MANAGER_UPDATE);
			ObjectionManager.getInstance().clear(
					Objection.DESIGN_BC);
		}
	}

	private void updateBCPath(BreadcrumbInput breadcrumbInput,
			ElementPath selectedInstance) {

		// Every early exit calls monitor.done and returns CANCEL_STATUS; only a completed reopen
		// returns OK_STATUS.
		WorkspaceJob job = new WorkspaceJob(TITLE) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException {
				monitor.beginTask("", IProgressMonitor.UNKNOWN);
				IProject project = activeEditor.getProject();
				if (project == null) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}

				ELManager elManager = RfMixedLangManager.getInstance()
						.getELManager(project);
				if (elManager == null) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}

				// Hosts other than diagram editors fall through to the final cancel.
				if (activeEditor instanceof DDiagramEditor) {

					// project != null
					if (breadcrumbInput != null) {

						// The shared breadcrumb input is reset before the later checks, so a
						// cancel below still leaves it holding the new segments.
						List<BreadcrumbSegment> breadcrumbSegments = DHBreadcrumbUtils
								.toBreadcrumbSegments(selectedInstance, true);
						// update breadcrumb path
						breadcrumbInput.reset(breadcrumbSegments);

						DCanvas canvas = ((DDiagramEditor) activeEditor)
								.getCanvas();
						if (canvas == null) {
							monitor.done();
							return Status.CANCEL_STATUS;
						}

						// The selected path is converted to its elaboration form to find the live
						// instance.
						ELInstance instanceFor = elManager.getMemory()
								.instanceFor(selectedInstance.toElaborationForm());
						if(instanceFor == null) {
							monitor.done();
							return Status.CANCEL_STATUS;
						}
						
						// elementPath is valid
						IRfInstanceElement instance = instanceFor.getDescription();
						if (instance == null) {
							monitor.done();
							return Status.CANCEL_STATUS;
						}

						DDiagramEditorInput diagramInput = ((DDiagramEditor) activeEditor)
								.getInput();
						if (diagramInput == null) {
							monitor.done();
							return Status.CANCEL_STATUS;
						}
						DDiagram diagram = diagramInput.getDiagram();
						// Only top-path diagrams are reopened for another instance.
						if (!(diagram instanceof DTopPathDiagram)) {
							monitor.done();
							return Status.CANCEL_STATUS;
						}

						// Copies the default configuration and attaches a fresh breadcrumb input
						// built from the same segments.
						NLConfig config = new NLConfig(
								DDesignEditorFactory.getInstance()
										.getDefaultNLConfiguration());
						config.setBreadcrumbInput(new BreadcrumbInput(project,
								breadcrumbSegments, DiagramBreadcrumbUtils
										.getInstance().getBreadcrumbSerializer()));

						// syncExec runs the editor opening on the display thread and blocks the
						// job until it returns; a top-path diagram of none of the three kinds
						// still ends with OK without opening anything.
						if (diagram instanceof DBlockDiagram) {
							canvas.getDisplay()
									.syncExec(
											() -> DDesignEditorFactory
													.getInstance()
													.newBlockDiagram(
															instance,
															config,
															breadcrumbInput
																	.getElementPath()).openEditor());
						}
						if (diagram instanceof DFlowDiagram) {
							canvas.getDisplay()
									.syncExec(
											() -> DDesignEditorFactory
													.getInstance()
													.newFlowDiagram(
															instance,
															config,
															breadcrumbInput
																	.getElementPath()).openEditor());
						}
						if (diagram instanceof DSchematicDiagram) {
							canvas.getDisplay()
									.syncExec(
											() -> DDesignEditorFactory
													.getInstance()
													.newSchematicDiagram(
															instance,
															config,
															breadcrumbInput
																	.getElementPath()).openEditor());
						}
						monitor.done();
						return Status.OK_STATUS;
					}
				}
				monitor.done();
				return Status.CANCEL_STATUS;
			}

		};

		// A user job with the project as rule, so it does not run alongside other jobs holding
		// that project.
		job.setSystem(false);
		job.setRule(activeEditor.getProject());
		job.schedule(0);
		try {
			// Joining makes the cache update below see the reset breadcrumb; an interruption is
			// logged and the refresh still runs.
			job.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// The reset input is cached for the host and the viewer's non-GUI part is refreshed from
		// it.
		activeEditor.setBCCache(breadcrumbInput, DHBreadcrumbViewer.class);
		activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class)
				.updateNonGUIPart(DHBreadcrumbViewer.class, null, true);

	}
}
