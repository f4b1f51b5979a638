package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;

public class InspectViewSelectionListener extends InspectViewSelectionListenerCommon {

  private static InspectViewSelectionListener INSTANCE;

  /**
   * Delay in milliseconds before the update job runs; a newer selection within this window
   * replaces the pending one.
   */
  private static final long fTriggerJobDelay = 300;

  @Override
  protected boolean isDisplayAccesible() {
    Shell shell = DVTUiUtils.getActiveWorkbenchShell();
    if (shell == null) {
      return false;
    }
    Display display = shell.getDisplay();
    if (display == null) {
      return false;
    }
    return true;
  }

  /***
   * Lock used when creating the singleton instance.
   */
  private static final Object SYNC_OBJECT = new Object();

  /**
   * Double-checked lazy creation guarded by SYNC_OBJECT, so concurrent first calls create one
   * instance.
   */
  public static InspectViewSelectionListener getInstance() {
    if (INSTANCE == null) {
      synchronized (SYNC_OBJECT) {
        if (INSTANCE == null) {
          INSTANCE = new InspectViewSelectionListener();
        }
      }
    }
    return INSTANCE;
  }


  /**
   * Registers this listener for workbench post-selection changes and for diagram editor selection changes.
   */
  public void init() {
    // Register addPostSelectionListener to update the Inspect View
    ISelectionService service = DVTPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
    // Post-selection events arrive after the selection settles, unlike plain selection events.
    if (service != null) {
      service.addPostSelectionListener(this);
    }

    DDiagramEditor.addStaticSelectionChangedListener(this);
  }



  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Only Project Explorer selections are handled here; editor selections come through
    // resourceSelectionChanged.
    if (part instanceof ProjectExplorer) {
      triggerInspectViewJob(Trigger.SELECTION_IN_TREE, selection);
    }

  }

  @Override
  protected HistoryItem handleSelectionInTree(Object triggerEvent, IProgressMonitor monitor) {
    if (!(triggerEvent instanceof TreeSelection)) {
      return null;
    }
    TreeSelection treeSelection = (TreeSelection) triggerEvent;
    if (!(treeSelection.getFirstElement() instanceof IResource)) {
      return null;
    }
    IResource resource = (IResource) treeSelection.getFirstElement();

    // Checked after reading the selection so a cancelled job builds no event.
    if (monitor.isCanceled()) {
      return null;
    }

    // Files, projects and folders each map to an update event; any other resource type yields no
    // update.
    if (resource instanceof IFile) {
      return new InspectViewUpdateEvent((IFile) resource, InspectViewUpdateEventCommon.TYPE.FILE);
    }
    else if (resource instanceof IProject) {
      return new InspectViewUpdateEvent((IProject) resource);
    }
    else if (resource instanceof IFolder) {
      return new InspectViewUpdateEvent((IFolder) resource);
    }
    return null;
  }

  /**
   * Trigger for Inspect View update job:
   * - before starting the job - cancel it
   * - delay the start with 300 ms - so that the view is not updated on each selection change,
   * for example for each typed character.
   * 
   * @param trigger
   * @param triggerEvent
   */
  protected void triggerInspectViewJob(Trigger trigger, Object triggerEvent) {
    if (isInspectViewDisabled()) {
      return;
    }
    // Cancelling first keeps only the latest trigger and event; the single shared job is then
    // rescheduled with them.
    fTriggerInspectView.cancel();
    fTriggerInspectView.setTrigger(trigger);
    fTriggerInspectView.setTriggerEvent(triggerEvent);
    fTriggerInspectView.schedule(fTriggerJobDelay);
  }

  @Override
  protected boolean isInspectViewDisabled() {
    /*
    If this is set, then we do not update the Code Inspect View.
    */
    if (System.getenv("DISABLE_INSPECT_VIEW") != null) {
      return true;
    }
    return false;
  }

  /**
   * Diagram editor selections and user selections in DVT views trigger an Inspect View update.
   */
  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // Diagram editor events take precedence; other providers count only when they send a DVT event
    // marked as a user event.
    if (event.getSelectionProvider() instanceof DDiagramEditor) {
      triggerInspectViewJob(Trigger.SELECTION_IN_DIAGRAM, event);
    }
    else if (event instanceof DVTSelectionChangedEvent && ((DVTSelectionChangedEvent) event).isUserEvent()) {
      triggerInspectViewJob(Trigger.SELECTION_IN_VIEW, event);
    }
  }

  public void resourceSelectionChanged(ISelection selection) {
    triggerInspectViewJob(Trigger.SELECTION_IN_EDITOR, selection);
  }

}
