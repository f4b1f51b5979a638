/*
 * Singleton status-bar widget placed in the workbench trim toolbar: a pin button plus a label
 * naming the file of the current waveform viewer. init() builds the widgets and registers the
 * instance with the wave factory, the workspace and the selection manager, and disposing the trim
 * toolbar unregisters it. Wave changes, resource selection changes and project opens all end in
 * notifyCurrentWaveChanged, which rewrites the label and tooltips and lays out the toolbar again.
 * init() must have created the widgets before any notification arrives, since the handlers use
 * label and button without null checks.
 */
package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.diagrams.wave.AbstractWaveformDiagramEditorInput;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveformDiagramEmptyEditorInput;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 * Waveform Viewer status bar indicator. Indicates current waveform viewer file. 
 */
public enum CurrentWaveStatusBarIndicator implements ICurrentWaveListener, IResourceChangeListener, IResourceSelectionChangeListener {
	/**
	 * The enum's single constant makes this a JVM-wide singleton, so its widget fields are shared
	 * by every caller.
	 */
	INSTANCE;

	/**
	 * Placeholder text shown when there is no waveform viewer file to name.
	 */
	public static final String N_A = "N/A";

	private Label label;
	private Button button;

	private Composite trimToolbar;
	
	private Composite waveStatusComposite;
	
	public void init() {
		trimToolbar = DVTUiUtils.getTrimToolbarParent(DVTUiUtils.getActiveWorkbenchShell());
		// If the trim toolbar is missing, init returns before creating widgets or registering
		// listeners, leaving label and button null.
		if (trimToolbar == null) {
			DVTLogger.INSTANCE.logError("Current wave status bar not initialized. Trim toolbar could not be found.");
			return;
		}

		waveStatusComposite = new Composite(trimToolbar, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 0).margins(2, 0).applyTo(waveStatusComposite);

		button = new Button(waveStatusComposite, SWT.NONE);
		button.setImage(DVTImages.imageCache.getImage(DVTImages.WAVE_FILE_PIN));
		// Starts disabled and is enabled only when a notification finds a viewer to reveal.
		button.setEnabled(false);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(button);

		label = new Label(waveStatusComposite, SWT.NONE);
		label.setToolTipText("No current waveform viewer");
		label.setText(N_A);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(label);

		// when the button is clicked, activate the waveform viewer
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The viewer is looked up by the last selected project, the same key the selection
				// refresh uses.
				IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
				if (project == null) {
					return;
				}
				
				WaveDiagramEditor wde = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project);
				if (wde == null) {
					return;
				}

				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if (page == null) {
					return;
				}
				
				page.activate(wde);
			}
		});
		
		// Registers for current-wave changes, workspace resource changes and resource selection
		// changes; dispose removes the same three.
		DVTWaveViewIDEFactory.getInstance().addCurrentWaveListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(Utils.getActiveWorkbenchWindow(), this);
		
		// Tying cleanup to the toolbar's disposal keeps the listeners from outliving the widgets
		// they update.
		trimToolbar.addDisposeListener(e -> dispose());
		trimToolbar.layout();
	}
	
	private void dispose() {
		DVTWaveViewIDEFactory.getInstance().removeCurrentWaveListener(this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		DVTPlugin.getSelectionManager().removeResourceSelectionChangeListener(Utils.getActiveWorkbenchWindow(), this);
	}

	/**
	 * Called by {@link DVTWaveViewIDEFactory}, when the current waveform viewer changes.
	 * 
	 * The label is changed to show the current waveform viewer's file or N/A if none exists.
	 * The tooltip is kept in sync.
	 */
	@Override
	public void notifyCurrentWaveChanged(WaveDiagramEditor waveEditor) {
		// A null editor or an input that is not a waveform input yields null here, which falls
		// into the N/A branch below.
		AbstractWaveformDiagramEditorInput input = computeEditorInput(waveEditor);
		
		// The finally block lays out the toolbar even if a widget update throws, so a changed
		// label width is still applied.
		try {
			if (input instanceof WaveformDiagramEmptyEditorInput) {
				// waveform editor not tied to a file
				label.setToolTipText("Waveform Viewer");
				label.setText("Waveform Viewer");
				button.setToolTipText("Waveform Viewer");
				button.setEnabled(true);
				
			} else {
				// waveform editor tied to a file
				final String labelTooltipText = input == null ? null : "Current waveform viewer: " + input.getToolTipText();
				final IFile inputFile = input == null ? null : input.getFile();
				final IPath inputFilePath = inputFile == null ? null : inputFile.getLocation();
				
				// Both the tooltip text and a file location are needed; no input, no file or a
				// null location shows N/A with the button disabled.
				if (labelTooltipText != null && inputFilePath != null) {
					label.setToolTipText(labelTooltipText);
					// Only the last path segment, the file name, is shown, while the tooltip
					// carries the full text.
					label.setText(inputFilePath.lastSegment());
					button.setToolTipText(labelTooltipText + " (click to reveal)");
					button.setEnabled(true);
				} else {
					label.setToolTipText("No current waveform viewer");
					label.setText(N_A);
					button.setToolTipText("No current waveform viewer");
					button.setEnabled(false);
				}
			}
		} finally {
			if (trimToolbar != null) {
				trimToolbar.layout();
			}
		}
	}

	/**
	 * 
	 * @param waveEditor
	 * @return the editor input for waveEditor or null if there is no editor input
	 * available (e.g. because the editor has been disposed)
	 */
	private AbstractWaveformDiagramEditorInput computeEditorInput(final WaveDiagramEditor waveEditor) {
		if (waveEditor == null) {
			return null;
		}

		final IEditorInput editorInput = waveEditor.getEditorInput();
		if (!(editorInput instanceof AbstractWaveformDiagramEditorInput)) {
			return null;
		}

		return (AbstractWaveformDiagramEditorInput) editorInput;
	}
	
	/**
	 * Asynchronously runs {@link #notifyCurrentWaveChanged(WaveDiagramEditor)}
	 */
	private void asyncRefresh(IProject project) {
		// The lookup and the update run later on the UI thread, so callers on any thread can
		// trigger a refresh.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> notifyCurrentWaveChanged(DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project)));
	}
	
	@Override
	public void resourceSelectionChanged(IResource res) {
		// Non-project resources are mapped to their project; for example, selecting a file
		// refreshes for that file's project.
		if (res != null && !(res instanceof IProject)) {
			res = res.getProject();
		}
		
		// Also covers a null resource or one whose getProject() is null, such as the workspace
		// root.
		if (!(res instanceof IProject)) {
			// null resource or no project for resource
			return;
		}
		
		asyncRefresh((IProject) res);
	}
	
	@Override
    public void resourceChanged(IResourceChangeEvent event) {
        try {
            if(event.getDelta() == null)
                return;

            event.getDelta().accept(new IResourceDeltaVisitor() {
				@Override
                public boolean visit(IResourceDelta delta) throws CoreException {
                    if(delta == null)
                        return false;

                    // Only project-level deltas are inspected, and returning false stops descent
                    // into their children.
                    if (delta.getResource() instanceof IProject) {
                    	// The flags must equal OPEN exactly, so a delta combining OPEN with other
                    	// flags triggers no refresh.
                    	if (delta.getFlags() == IResourceDelta.OPEN) {
                    		asyncRefresh((IProject) delta.getResource());
                    		return false;
                    	} else {
                    		return false;
                    	}
                    }
                        
                    // The root returns true so the visitor reaches its child projects.
                    if(delta.getResource() instanceof IWorkspaceRoot)
                        return true;

                    return false;
                }
            });
        }
        catch(Exception ex) {
            // Any exception from the traversal is logged rather than rethrown.
            DVTLogger.INSTANCE.logError(ex);
        }
    }

	public Composite getWaveStatusComposite() {
		return waveStatusComposite;
	}
	
}
