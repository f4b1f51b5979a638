/*
 * Eclipse-side waveform viewer helpers, kept as a lazily created singleton that fills the common
 * hooks with workbench, preference, license and SWT display access. The static addSignalsAction
 * overloads resolve a WCanvas and its viewport, pick or create the target group in the signals
 * table, add the requested signals and re-render. Dialogs, zoom restoration and table updates are
 * posted with Display.asyncExec, so they run on the UI thread after the caller returns. Editor
 * lookups walk every window, page and editor reference, using getEditor(false) so no editor is
 * restored just to be inspected.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.diagrams.wave.DWaveformEditorFactory;
import ro.evvono.dvt.diagrams.wave.WaveformViewerExternalConversionScriptErrorDialog;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.WaveformViewerLogViewerAction;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.logviewer.ILogViewerContributor;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;

public class DVTVCDUtils extends DVTVCDUtilsCommon{

	private static final String WAVEFORM_VIEWER_PREFERENCE_PAGE_ID = "ro.evvono.dvt.WaveformViewerPreferencePage";
	
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static DVTVCDUtils fInstance;
	
	public static DVTVCDUtils getInstance() {
		if(fInstance == null) {
			fInstance = new DVTVCDUtils();
		}
		return fInstance;
	}
	
	public static WSignalsTableGroup addSignalsAction(WCanvas canvas, WSignalsTableGroup group, 
													WaveViewerSignalTableView signalsView, Set<String> signalsToAddVCDIds) {
		
		// A null group means the "default" group, which the main overload creates when it is not
		// yet in the table.
		return addSignalsAction(canvas, group == null ? "default" : group.getName(), signalsView, signalsToAddVCDIds);
	}

	public static WSignalsTableGroup addSignalsAction(WaveDiagramEditor diagram, String groupName, Set<String> signalsToAddVCDIds) {
		Canvas canvas = diagram.getCanvas();
		// Only a WCanvas carries the parser provider and viewport; for any other canvas nothing is
		// added and null is returned.
		if(!(canvas instanceof WCanvas)) {
			return null;
		}
		
		return addSignalsAction((WCanvas)canvas, groupName, diagram.getSignalsTable(), signalsToAddVCDIds);
	}

	public static WSignalsTableGroup addSignalsAction(WCanvas canvas, String groupName,
			WaveViewerSignalTableView signalsTable, Set<String> signalsToAddVCDIds) {
		
		// One-element array so the lambda posted to asyncExec below can read the group picked
		// here, which a reassigned local variable could not offer.
		WSignalsTableGroup[] selectedGroupInTable = new WSignalsTableGroup[1];
		// Step1: Fetch needed parameters
		DVTVCDParser vcdParser = canvas.getProvider();
		DVTVCDModel vcdModel = vcdParser.getVcdModel();
		LinkedHashMap<String, DVTVCDSignalWrapper> signalsById = vcdModel.getSignalsByModelId();
		WViewport viewport = canvas.getViewport();
		TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();

		// Step2: Determine the group where to append new signals
		WSignalsTableGroup existingGroup = getExistingGroup(groupName, signalsTableNodes);
		selectedGroupInTable[0] = existingGroup;
		// Only the "default" name creates a missing group; any other name with no matching group
		// leaves the slot null, and the method returns null below without adding signals.
		if("default".equals(groupName) && (existingGroup == null)) {
			selectedGroupInTable[0] = createNewDefaultGroup(signalsTableNodes, canvas);
			// A new group with no tree path is hung under the top dummy path, and path and element
			// are linked both ways so the lazy tree can find the group from its path.
			if(selectedGroupInTable[0].getTreePath() == null) {
				TreePath child = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, selectedGroupInTable[0].getName(),
						selectedGroupInTable[0].getId(), CHILDREN_COMPARATOR);
				selectedGroupInTable[0].setTreePath(child);
				child.setElement(selectedGroupInTable[0]);
			}
			
			
			// Posted to the UI queue, so the selection runs after this method has added the group
			// to the viewport and refreshed the table, when its tree path is already shown.
			Display.getDefault().asyncExec(() -> {
				TreePath groupTreePath = selectedGroupInTable[0].getTreePath();
				/*
				 * Select newly added group
				 */
				MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) signalsTable.getLazyTree().
						getTreeIterator();
				// Start path, selection list and last selection all point at the group, so the
				// iterator state matches the single-item selection the action then applies.
				ArrayList<TreePath> selection = new ArrayList<>();
				selection.add(groupTreePath);
				treeIterator.setStartTreePath(groupTreePath);
				treeIterator.setSelections(selection);
				treeIterator.setLastSelection(groupTreePath);
				signalsTable.getLazyTree().doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, 
						new LazyTreeSetMultipleSelectionActionArguments(selection, null));
			});
			
		}
		
		// Null here only when a non-default group name was not found.
		if(selectedGroupInTable[0] == null) {
			return selectedGroupInTable[0];
		}
		
		// Step3: Add signals into group
		addAllSignals(selectedGroupInTable[0], signalsById, signalsToAddVCDIds, vcdParser.getProject());
		
		// Step4: Add group in the SignalsTable and render the wave
		// at this point tree paths to all newly added signals are established and they can be selected 
		viewport.addSignalsTableNode(selectedGroupInTable[0]);
		// Table values are read at the primary cursor time, so with no cursor only the refresh
		// below runs.
		if(viewport.getPrimaryCursor() != null) {
			viewport.renderAndUpdateTableValues();
		}
		refreshWaveViewer(signalsTable, canvas);
		
		return selectedGroupInTable[0];
	}
	
	// update breadcrumb of the active editor to the signal's parent instance
	public static void updateBreadcrumbForEditor(WSignalElementPath signalVCDPath, DVTOpenMode openMode) {
		// In connection mode the breadcrumb moves one level higher than the signal's parent
		// instance, via ELUtils.upperPathOf.
		ElementPath path = signalVCDPath.getParentInstancePath();
		if (openMode == DVTOpenMode.CONNECTION) {
			path = ELUtils.upperPathOf(path);
		}
		IDesignPathProvider.updatePathManagerForActiveEditor(path);
	}
	
	@Override
	public IProject getLastSelectedProject() {
		return DVTPlugin.getSelectionManager().getLastSelectedProject();
	}

	@Override
	public void restoreTimeOnImportConfig(long from, long to, WCanvas canvas) {
		// Returns early without zooming when the canvas has no viewport or no signals table;
		// otherwise the zoom to the saved time range and the table update run later on the UI
		// thread.
		WViewport viewport = canvas.getViewport();
		if(viewport == null) {
			return;
		}
		
		WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();
		if(signalsTableView == null) {
			return;
		}
		
		Display.getDefault().asyncExec(() -> {
			viewport.zoomToFitTimes(from, to);
			signalsTableView.update();
		});				
	}
	
	@Override
	public void displayWarning(String title, String message) {
		Display.getDefault().asyncExec(() -> {
			Shell activeShell = Display.getDefault().getActiveShell();
			MessageDialog.openWarning(activeShell, title, message);
		});		
	}
	
	@Override
	public void displayInfo(String title, String message) {
		Display.getDefault().asyncExec(() -> {
			Shell activeShell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(activeShell, title, message);
		});		
	}
	
	@Override
	public boolean hasLicense(Canvas canvas) {
		// When unlicensed, a WCanvas is also redrawn before false is returned.
		if(DVTPlugin.getDefault().collect().isLicensed()) {
			return true;
		}
		if (canvas instanceof WCanvas) {
			refreshWaveDiagram((WCanvas)canvas);
		}
		return false;
	}
	
	@Override
	public int getTreeItemHeight(LazyTree lazyTree) {
		// A cached height in LazyTreeUtils wins; otherwise the SWT tree's own height is used, with
		// 18 pixels when there is no tree or it reports 0.
		if (LazyTreeUtils.treeItemHeight != 0)
			return LazyTreeUtils.treeItemHeight;
		
		Tree tree = lazyTree.getTree();
		if (tree == null)
			return 18;
			
		int itemHeight = tree.getItemHeight();
		if (itemHeight != 0)
			return itemHeight;
		
		return 18;
	}
	
	public void updateLogViewerActionButton(WCanvas canvas) {
		WViewport viewport = canvas.getViewport();
		if (viewport == null)
			return;
		
		// Only the canvas of the editor tied to the last selected project can enable the button;
		// every other canvas gets it disabled with the plain tooltip.
		WaveDiagramEditor currentWave = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(this.getLastSelectedProject());
		if (currentWave != null && currentWave.getCanvas().equals(canvas)) {
			ILogViewerContributor contributor = LogViewerContributorUtils.get();
			// Enabling needs both a log viewer with a current log and a placed cursor; the tooltip
			// names whichever condition is missing.
			if (contributor != null && contributor.isLogViewerSet()) {
				if (this.isCursorPlaced(canvas)) {
					viewport.setToolBarActionEnabled(WaveformViewerLogViewerAction.class, true);
					viewport.setToolBarActionTooltip(WaveformViewerLogViewerAction.class, "Jump To Time in Log Viewer");
				} else {
					viewport.setToolBarActionEnabled(WaveformViewerLogViewerAction.class, false);
					viewport.setToolBarActionTooltip(WaveformViewerLogViewerAction.class, "Jump To Time in Log Viewer (No cursor placed)");
				}
			} else {
				viewport.setToolBarActionEnabled(WaveformViewerLogViewerAction.class, false);
				viewport.setToolBarActionTooltip(WaveformViewerLogViewerAction.class, "Jump To Time in Log Viewer (No current log file)");
			}
		} else {
			viewport.setToolBarActionEnabled(WaveformViewerLogViewerAction.class, false);
			viewport.setToolBarActionTooltip(WaveformViewerLogViewerAction.class, "Jump To Time in Log Viewer");
		}
	}


	/**
	 * The waveform colors follow the waveform viewer theme preference; "Synced with theme" (or an
	 * unknown value) follows the theme of the workbench.
	 */
	public boolean isDarkTheme() {
		// DARK and LIGHT override the workbench; for example LIGHT returns false even under a dark
		// workbench, while any other value asks DVTThemeUtils.
		WaveformViewerThemes theme = WaveformViewerThemes.fromValue(PrefConst.getWaveformViewerTheme());
		if (theme == WaveformViewerThemes.DARK) {
			return true;
		}
		if (theme == WaveformViewerThemes.LIGHT) {
			return false;
		}
		return DVTThemeUtils.isDarkUI();
	}

	/**
	 * @return the background of the waveform canvas for the current waveform viewer theme
	 */
	public RGB getBackgroundColor(WCanvas canvas) {
		// Same answer for every canvas; only the current theme preference chooses between the two
		// colors.
		return isDarkTheme() ? BLACK : WHITE;
	}

	/**
	 * Renders again every open waveform viewer (canvas and signals table), e.g. after its theme
	 * changed.
	 */
	public void rerenderAllWaveformViewerEditors() {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					IEditorPart editor = reference.getEditor(false);
					// Editors not yet restored come back null from getEditor(false) and fail the
					// instanceof test, so they are skipped rather than loaded.
					if (editor instanceof WaveDiagramEditor && ((WaveDiagramEditor) editor).getCanvas() instanceof WCanvas) {
						WCanvas canvas = (WCanvas) ((WaveDiagramEditor) editor).getCanvas();
						if (canvas.isDisposed()) {
							continue;
						}
						// With a signals table both table and wave are refreshed; without one only
						// the diagram is redrawn.
						if (canvas.getSignalsTableView() != null) {
							refreshWaveViewer(canvas.getSignalsTableView(), canvas);
						} else {
							refreshWaveDiagram(canvas);
						}
					}
				}
			}
		}
	}

	/**
	 * Tells the views listening to the editor of the canvas that its primary cursor moved.
	 */
	public void notifyCursorPositionListeners(WCanvas canvas) {
		WaveDiagramEditor editor = getEditor(canvas.getProvider());
		if (editor != null) {
			editor.notifyCursorPositionListeners();
		}
	}

	/**
	 * Refreshes the workspace files at the given file system path, so a file written by the waveform
	 * viewer (converted dump, configuration) shows up in the workspace.
	 */
	public static void refreshFile(String path) {
		if (path == null) {
			return;
		}
		// One file system location can map to several workspace files, each refreshed in turn; the
		// array is empty when the path lies outside the workspace.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(path).toURI());
		for (IFile file : files) {
			try {
				// DEPTH_ZERO refreshes only the file itself; a failure is logged and the loop goes
				// on with the other files.
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	@Override
	public void displayConversionFailedError(String fileExtension, String errorMessage, WaveDiagramEditor inputWaveEditor) {
		Display.getDefault().asyncExec(() -> WaveformViewerExternalConversionScriptErrorDialog
				.show(Display.getDefault().getActiveShell(), fileExtension, errorMessage));
	}

	/**
	 * The message may hold a link (&lt;a&gt;) that opens the waveform viewer preference page, where the
	 * conversions are configured.
	 */
	@Override
	public void displayConversionConfigurationNotFoundError(String errorTitle, String errorMessage) {
		Display.getDefault().asyncExec(() -> {
			Shell activeShell = Display.getDefault().getActiveShell();
			// The dialog's own message is null so the text shows once, in the Link of the custom
			// area, where an <a> tag becomes clickable.
			new MessageDialog(activeShell, errorTitle, null, null, MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL) {
				@Override
				protected Control createCustomArea(Composite parent) {
					Link link = new Link(parent, SWT.WRAP);
					link.setText(errorMessage);
					link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
						// The error dialog closes before the preference dialog opens, both
						// parented to the shell captured when the error was shown.
						close();
						PreferencesUtil.createPreferenceDialogOn(activeShell, WAVEFORM_VIEWER_PREFERENCE_PAGE_ID, null, null).open();
					}));
					return link;
				}
			}.open();
		});
	}

	@Override
	public void updateTableValues(WViewport viewport, WCanvas canvas, Set<String> signalsToAddVCDIds) {
		Display.getDefault().asyncExec(() -> {
			// The canvas may be disposed by the time this runs, for instance when its editor was
			// closed, so rendering is skipped then.
			if (!canvas.isDisposed()) {
				viewport.renderAndUpdateTableValues();
			}
		});
	}

	@Override
	protected void openWaveformViewerFromParser(final String existingFilePath, final IProject project, final FSTReader parser) {
		// Opening is deferred to the UI thread and done by the factory from the file path and
		// project alone.
		Display.getDefault().asyncExec(() -> DWaveformEditorFactory.openFromRunAll(existingFilePath, project));
	}

	/**
	 * @return the command configured in the preferences for converting files with the extension, or
	 *         null
	 */
	@Override
	public String getExternalConversionCommand(String fileExtension) {
		return PrefConst.getExtensionConversionCommand(fileExtension);
	}

	/**
	 * @return the open waveform viewer editor that shows the data of the parser, or null
	 */
	@Override
	public WaveDiagramEditor getEditor(DVTVCDParser parser) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					IEditorPart editor = reference.getEditor(false);
					if (editor instanceof WaveDiagramEditor && ((WaveDiagramEditor) editor).getCanvas() instanceof WCanvas
							&& ((WCanvas) ((WaveDiagramEditor) editor).getCanvas()).getProvider() == parser) {
						return (WaveDiagramEditor) editor;
					}
				}
			}
		}
		return null;
	}
}
