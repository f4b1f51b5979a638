/*
 * Lets the user pick a different instance path for an editor's verification hierarchy breadcrumb.
 * The constructor fetches the VH breadcrumb utilities, records the Verification Hierarchy view's
 * first root unless the host is a CHDiagram, and builds a single-selection list dialog with
 * camel-case or regex filtering. open() computes every instance path from the breadcrumb's root to
 * its leaf in a background job, sorts the view's root to the front and hands the array to
 * populateDialog on the display thread. setBreadcrumb applies the chosen path in a workspace job,
 * waits for it, then refreshes the editor's breadcrumb cache and viewer. In test mode jobs and
 * display calls run synchronously and the choice comes from an index instead of the dialog.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePath;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePathsResult;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.ElementListSelectionDialog;
import ro.evvono.dvt.utils.FilteredList;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The "Select Other Verification Hierarchy Breadcrumb Instance" dialog, which
 * presents a popup dialog where the instance to be displayed
 * in the breadcrumb can be selected.
 */
public class SelectOtherVHInstanceDialog extends SOIDialog {
  
  /**
   * The dialog title.
   */
  public static final String TITLE = "Select Breadcrumb Instance";

  /**
   * The associated dialog editor.
   */
  private IDVTBreadcrumbHost activeEditor;
  
  /**
   * The top-most item in the Verification Hierarchy view.
   */
  private IRfVHBreadcrumbElement vhTop;
  
  /**
   * Utilities of the host's VH breadcrumb viewer, fetched once in the constructor; they supply
   * labels and images for the list, compute the instance paths and open the selected element.
   */
  private VHBreadcrumbUtils breadcrumbUtils;

  /**
   * This comparator moves the Verification Hierarchy View root instance
   * to the top of the list (if it is present).
   */
  private final Comparator<VHBreadcrumbInstancePath> VH_TOP_COMPARATOR = (o1, o2) -> {
	// Only paths whose top matches vhTop move ahead; every other pair compares equal, and because
	// Arrays.sort on objects is stable, those paths keep the order in which they were computed.
	boolean o1isVhTop =  isVhViewTop(o1);
	boolean o2isVhTop =  isVhViewTop(o2);
	if (o1isVhTop && o2isVhTop)
		return 0;
	if (o1isVhTop)
		return -1;
	if (o2isVhTop)
		return 1;
	return 0;
  };
  
  /**
   * Compares the named elements by identity, not equals; always false when vhTop stayed null, as
   * for CHDiagram hosts or when the view is not open.
   */
  private boolean isVhViewTop(VHBreadcrumbInstancePath instancePath){
	  if (vhTop==null)
		  return false;
	  if (vhTop.getNamedElement()==instancePath.getTop().getNamedElement())
		  return true;
	  return false;
  }

  /**
   * The label provider for the dialog list.
   */
  private final DVTBaseLabelProvider labelProvider = new DVTBaseLabelProvider() {

    // Builds "top.elem1.elem2": plain tops give their VH label, IXXVMComponent tops give their SV
    // type, and CHUVMComponent tops give nothing, so their leading dot is removed below. Example:
    // a CHUVMComponent top with path [env, agent] yields ".env.agent", which becomes "env.agent".
    @Override
    public String getText(final Object element) {
      if (!(element instanceof VHBreadcrumbInstancePath)) {
        return super.getText(element);
      }

      final VHBreadcrumbInstancePath instancePath = ((VHBreadcrumbInstancePath) element);

      final IRfVHBreadcrumbElement top = instancePath.getTop();
      IVHLabelProvider vhLabelProvider = breadcrumbUtils.getVHLabelProvider();

      final StringBuilder result = new StringBuilder();
      
      if (!(top instanceof CHUVMComponent) && !(top instanceof IXXVMComponent)) {
        result.append(vhLabelProvider.getText(new BasicElementWrapper(top)));
      }
      
      if (top instanceof IXXVMComponent) {
        result.append(((IXXVMComponent) top).getSVType());
      }

      final List<IRfVHBreadcrumbElement> path = instancePath.getPath();
      // A null path returns only the top's text, without the VH top marker.
      if (path == null) {
        return result.toString();
      }

      for (final IRfVHBreadcrumbElement bcElem : path) {
        result.append(".");
        // IXXVMComponent segments are named through BreadcrumbInput.getXXVMName rather than their
        // plain name.
        if (bcElem instanceof IXXVMComponent) {
        	result.append(BreadcrumbInput.getXXVMName((IXXVMComponent)bcElem));
        }else{
        	result.append(bcElem.getName());
        }
      }

      // For a CHUVMComponent top nothing precedes the first separator, so the first character is
      // always that dot.
      if ((top instanceof CHUVMComponent) && (result.length() > 0)) {
        result.deleteCharAt(0);
      }
      
      // The marker goes after the full path, so it is also part of the text the filter matches
      // against.
      if (isVhViewTop(instancePath)) {
        result.append(" [VH View top]");
      }

      return result.toString();
    }

    // CHUVMComponent tops show their diagram image; otherwise the image of the first path element
    // is used, or of the top when the path is empty, from the XXVM or VH label provider.
    @Override
    public Image getImage(final Object element) {
      if (!(element instanceof VHBreadcrumbInstancePath)) {
        return super.getImage(element);
      }
      final VHBreadcrumbInstancePath instancePath = ((VHBreadcrumbInstancePath) element);
      
      final IRfVHBreadcrumbElement top = instancePath.getTop();
      if (top instanceof CHUVMComponent) {
        return breadcrumbUtils.getCHGDiagramImage((CHUVMComponent) top, true);
      }
      
      IVHLabelProvider vhLabelProvider = top instanceof IXXVMComponent ? breadcrumbUtils.getXxvmLabelProvider() : breadcrumbUtils.getVHLabelProvider();
      // No label provider means no image rather than a failure.
      if (vhLabelProvider == null) {
        return null;
      }

      final List<IRfVHBreadcrumbElement> path = instancePath.getPath();

      if (path.isEmpty()) {
        return vhLabelProvider.getImage(new BasicElementWrapper(instancePath.getTop()));
      }

      BasicElementWrapper elementWrapper = new BasicElementWrapper(path.get(0));
      return vhLabelProvider.getImage(elementWrapper);
    }

  };

  /**
   * Instantiates a new "Select Other Verification Hierarchy Breadcrumb Instance" dialog
   * for the given editor.
   *
   */
  public SelectOtherVHInstanceDialog(final IDVTBreadcrumbHost editor) {
	breadcrumbUtils = (VHBreadcrumbUtils) editor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
	// CHDiagram hosts skip the view lookup, so no path is marked or moved to the front.
	if (!(editor instanceof CHDiagram)) {
		computeVHTop();
	}
	
   // The anonymous subclass sets the shell title and replaces the list's filter with camel-case or
   // regex matching.
   dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        labelProvider) {
      @Override
      public void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(TITLE);
      }

      @Override
      protected FilteredList createFilteredList(final Composite parent) {
        final FilteredList list = super.createFilteredList(parent);
        list.setFilterMatcher(new FilteredList.FilterMatcher() {
          private StringMatcher localMatcher;

          @Override
          public void setFilter(final String pattern, final boolean ignoreCase, final boolean ignoreWildCards) {
            // The matcher is rebuilt on every filter change and kept per list.
            localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(pattern, ignoreCase, ignoreWildCards);

          }

          @Override
          public boolean match(final Object element) {
            // Matches against the list's label text, which is the string from getText above,
            // including the " [VH View top]" suffix.
            return ViewsUtils.matchCamelCaseOrRegex(localMatcher, fFilteredList.getLabelProvider().getText(element));
          }
        });

        return list;
      }

    };

    String message = "Select an instance to be displayed in the breadcrumb";
    dialog.setAutoResizeable(true);
    dialog.setTitle(TITLE);
    dialog.setMessage(message);
    dialog.setMultipleSelection(false);
    dialog.setHelpAvailable(false);
    // Stored last; the job and setBreadcrumb read it later, not the constructor.
    this.activeEditor = editor;
  }

  /**
   * Walks window, page and view by id; any missing step leaves vhTop null, which disables the
   * marker and the reordering. Only the first root is considered.
   */
  private void computeVHTop() {
    final IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
    if (activeWorkbenchWindow == null) {
      return;
    }

    final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
    if (activePage == null) {
      return;
    }

    final VerificationHierarchyView view = (VerificationHierarchyView) activePage
        .findView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
    if (view == null) {
      return;
    }
    
    @SuppressWarnings("unchecked")
	final ArrayList<IDVTElementWrapper> roots = (ArrayList<IDVTElementWrapper>) view.getRoot();
    if ((roots == null) || roots.isEmpty()) {
      return;
    }
    
    final Object rootWrapper = roots.get(0);
    // The list is cast unchecked, so each element's type is still checked before use.
    if (!(rootWrapper instanceof IDVTElementWrapper)) {
      return;
    }
    vhTop = ((IDVTElementWrapper) rootWrapper).getRfElement(IRfVHBreadcrumbElement.class);
  }

  /**
   * Opens the dialog.
   *
   * @param instanceIndex
   *          the instance index
   * @see SOIDialog#open(int)
   */
  @Override
  public void open(final int instanceIndex) {
    try {
      // Runs the path computation off the display thread because it takes a progress monitor and
      // may be slow.
      final Job computeInstances = new Job("Computing Other Instances...") {
        @Override
        protected IStatus run(final IProgressMonitor monitor) {
          final BreadcrumbInput breadcrumbInput = AbstractBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class,
              activeEditor);
          // Without an input or a VH leaf there is nothing to compute, so the job ends without
          // showing the dialog.
          if (breadcrumbInput == null) {
            return Status.CANCEL_STATUS;
          }

          final IRfBreadcrumbElement leafElement = breadcrumbInput.getLeafSegment();
          if (!(leafElement instanceof IRfVHBreadcrumbElement)) {
            return Status.CANCEL_STATUS;
          }

          Collection<VHBreadcrumbInstancePath> instancePaths = null;
          VHBreadcrumbInstancePathsResult computeInstancePathsResult = breadcrumbUtils.computeVHBreadcrumbInstancePaths(
              breadcrumbInput.getRootElement(), (IRfVHBreadcrumbElement) leafElement, Integer.MAX_VALUE,
              monitor);
          if (computeInstancePathsResult!=null){
        	  instancePaths = computeInstancePathsResult.instancePaths;  
          }

          // With fewer than two paths there is no other instance to choose, so the dialog is not
          // opened.
          if ((instancePaths == null) || (instancePaths.size() <= 1) || (dialog == null)) {
            return Status.CANCEL_STATUS;
          }

          final VHBreadcrumbInstancePath[] input = instancePaths
              .toArray(new VHBreadcrumbInstancePath[instancePaths.size()]);
          // Sorting happens before the array reaches the dialog, so the test index in
          // populateDialog refers to this sorted order.
          Arrays.sort(input, VH_TOP_COMPARATOR);

          final Runnable runnable = () -> populateDialog(input, instanceIndex);
          // In test mode syncExec plus the join below make open() return only after the selection
          // was applied; otherwise asyncExec keeps the worker from blocking on the UI.
          if (TestHelper.isTestMode()) {
            Display.getDefault().syncExec(runnable);
          } else {
            Display.getDefault().asyncExec(runnable);
          }

          return Status.OK_STATUS;
        }
      };
      
      if (TestHelper.isTestMode()) {
        computeInstances.schedule(0);
        computeInstances.join();
      } else {
        computeInstances.schedule();
      }
    } catch (final InterruptedException e) {
      // Only join can raise this, so it occurs only in test mode.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Runs on the display thread. In test mode -1 means no selection and any other index is taken
   * from the sorted array; otherwise the modal dialog blocks until closed and cancelling leaves
   * result null.
   */
  private void populateDialog(final VHBreadcrumbInstancePath[] input, final int instanceIndex) {
    try {
      Object result = null;
      if (TestHelper.isTestMode()) {
        if (instanceIndex == -1) {
          return;
        }
        result = input[instanceIndex];
      } else {
        dialog.setElements(input);
        if (dialog.open() == Window.OK) {
          result = dialog.getFirstResult();
        }
      }

      // A null or foreign result leaves the breadcrumb unchanged.
      if (!(result instanceof VHBreadcrumbInstancePath)) {
        return;
      }

      setBreadcrumb((VHBreadcrumbInstancePath) result);
    } catch (final Throwable t) {
      // Catches Throwable so a failure is logged instead of escaping the display runnable.
      DVTLogger.INSTANCE.logError(t);
    }
  }

  /**
   * Applies the selection in a workspace job scheduled on the editor's project, then waits for it
   * before updating cache and viewer on the calling thread.
   */
  private void setBreadcrumb(final VHBreadcrumbInstancePath selectedInstance) {
    final WorkspaceJob job = new WorkspaceJob("Selecting Other Verification Instance...") {
      @Override
      public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
        monitor.beginTask("", IProgressMonitor.UNKNOWN);
        // Each missing precondition cancels the job before the input is touched.
        if (!activeEditor.hasBreadcrumb(VHBreadcrumbViewer.class)) {
          return Status.CANCEL_STATUS;
        }

        final AbstractBreadcrumbViewer breadcrumbViewer = activeEditor
            .getBreadcrumbViewer(VHBreadcrumbViewer.class);
        if (!(breadcrumbViewer instanceof VHBreadcrumbViewer)) {
          return Status.CANCEL_STATUS;
        }

        final BreadcrumbInput input = breadcrumbViewer.getInput();
        if (input == null) {
          return Status.CANCEL_STATUS;
        }

        final IProject project = activeEditor.getProject();
        if (project == null) {
          return Status.CANCEL_STATUS;
        }

        // A fresh input is built from the selected path, but only its segments are copied into the
        // viewer's existing input via reset, so the viewer keeps the same input object.
        BreadcrumbInput newInput = VHBreadcrumbUtils.toBreadcrumbInput(
                project, 
                selectedInstance, 
                activeEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class));
        List<BreadcrumbSegment> segments = newInput.getInputSegments();
        
        input.reset(segments);
        
        // Diagram editors also open the leaf element; openElement runs on the canvas display
        // thread through syncExec.
        if (activeEditor instanceof DDiagramEditor) {
          final DCanvas canvas = ((DDiagramEditor) activeEditor).getCanvas();
          if (canvas == null) {
            return Status.CANCEL_STATUS;
          }

          final IRfVHBreadcrumbElement instance = selectedInstance.getLeaf();
          if (instance == null) {
            return Status.CANCEL_STATUS;
          }

          canvas.getDisplay().syncExec(() -> breadcrumbUtils.openElement(activeEditor, project, instance, newInput));
        }

        // Clears the breadcrumb objection once the new input is in place.
        ObjectionManager.getInstance().clear(Objection.VERIFICATION_BC);

        monitor.done();
        return Status.OK_STATUS;
      }
    };
    job.setSystem(false);
    // The project as scheduling rule keeps this job from running alongside other jobs holding
    // conflicting rules on that project.
    job.setRule(activeEditor.getProject());
    job.schedule(0);
    try {
      // Joins so the breadcrumb cache and viewer update below see the reset input. Since this runs
      // on the display thread, the job's syncExec only proceeds because the workbench's
      // synchronizer runs syncExec calls from job threads while the display thread waits in join.
      job.join();
    } catch (final InterruptedException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // The viewer is fetched again after the job, and the cache is filled from its current, already
    // reset input before the viewer is updated.
    final AbstractBreadcrumbViewer breadcrumbViewer = activeEditor.getBreadcrumbViewer(VHBreadcrumbViewer.class);
    if (!(breadcrumbViewer instanceof VHBreadcrumbViewer) ) {
      return;
    }

    final VHBreadcrumbViewer viewer = (VHBreadcrumbViewer) breadcrumbViewer;
    activeEditor.setBCCache(viewer.getInput(), VHBreadcrumbViewer.class);
	viewer.updateNonGUIPart(VHBreadcrumbViewer.class, null, true);
  }
}
