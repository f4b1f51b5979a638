/*
 * Runs a connection trace as a user-visible workspace job: it finds the elaborated instances of
 * the traced design element, can narrow them by a partial instance path, and hands one instance
 * path to the trace engine. With no candidate it shows a message and ends as canceled. With
 * exactly one, it traces inside the job. With several, it posts a selection dialog to the UI
 * thread, and the chosen instance is traced in a second workspace job under the same project rule.
 * The dialog reads the instancesList field that runTrace filled in, and shows each entry through a
 * label provider built on the elaboration memory.
 */
package ro.evvono.dvt.ui.trace.connections;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.utils.ElementListSelectionDialog;
import ro.evvono.dvt.utils.FilteredList;
import ro.evvono.dvt.utils.StringMatcher;

public class TCJob extends WorkspaceJob {

	private IRfNamedElement tracedModule;
	/**
	 * Set to true when the job framework requests cancellation, and reset to false at the start of
	 * each run.
	 */
	private boolean isCanceled;

	protected IRfNamedElement tracedConn;
	protected TCOperation traceOperation;
	protected boolean forceDiagramAll;
	private IProject project;
	/**
	 * Candidate paths from the latest runTrace. The selection dialog reads them later on the UI
	 * thread, so they must still be held after runTrace returns.
	 */
	private List<ElementPath> instancesList;
	private ElementPath partialInstancePath;
	/**
	 * When true, candidates are kept if they start with partialInstancePath; when false, they are
	 * kept if they end with it.
	 */
	private boolean matchPrefix;

	public TCJob(IRfNamedElement tracedConn, IRfNamedElement tracedModule, ElementPath partialInstancePath,
			boolean matchPrefix, boolean forceDiagramAll, IProject project, TCOperation traceOperation) {

		super(TCViewMessages.fJobText);

		setUser(true);
		setSystem(false);
		// Using the project as the scheduling rule keeps this job from running at the same time as
		// jobs holding a conflicting rule; the follow-up job in the dialog uses the same rule.
		setRule(project);

		this.tracedConn = tracedConn;
		this.tracedModule = tracedModule;
		this.partialInstancePath = partialInstancePath;
		this.matchPrefix = matchPrefix;
		this.forceDiagramAll = forceDiagramAll;
		this.project = project;
		this.traceOperation = traceOperation;
	}

	public IStatus runInWorkspace(IProgressMonitor monitor) {

		isCanceled = false;

		monitor.subTask(TCViewMessages.fJobTaskSearchInstancesText);

		// Without a traced element or its project there is nothing to search, so the job ends as
		// canceled without showing any dialog.
		if (tracedModule == null) {
			return Status.CANCEL_STATUS;
		}

		IRfSingleLangProject rfProject = tracedModule.getRfProject();
		if (rfProject == null) {
			return Status.CANCEL_STATUS;
		}

		return runTrace(monitor);

	}

	protected IStatus runTrace(IProgressMonitor monitor) {

		instancesList = getInstancesForTracedModule(tracedModule);
		// Narrowing happens before the count check, so a partial path that matches exactly one
		// candidate lets the trace run directly, with no dialog.
		instancesList = filterInstanceListElabMode(instancesList, matchPrefix);
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		monitor.subTask(""); //$NON-NLS-1$

		if (instancesList == null || instancesList.isEmpty()) {
			popNoInstanceFoundDialog();
			return Status.CANCEL_STATUS;
		} else if (instancesList.size() > 1) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			Display d = workbench.getDisplay();
			// several candidates: let the user pick one on the UI thread
			d.asyncExec(() -> {
				new SelectInstanceDialog(tracedModule).open();
			});
		} else {
			try {
				if (!traceConnectionOperation(tracedConn, instancesList.get(0), forceDiagramAll, traceOperation,
						monitor)) {
					TCViewUtils.popDialog(1, TCViewMessages.fFailedTraceOperationMessage);
				}
				monitor.done();
			} catch (CanceledTraceException e) {
				return Status.CANCEL_STATUS;
			}
		}
		// In the several-candidates branch this status is returned before the user has chosen
		// anything. In the single branch it is also returned when the trace fails, because failure
		// only shows a dialog.
		return Status.OK_STATUS;

	}

	protected void popNoInstanceFoundDialog() {
		String fTraceModuleName = tracedModule.getName();
		String designName = TCViewUtilsCommon.getDesignKindText(tracedModule);
		Object[] args = new Object[] { fTraceModuleName, designName };
		String customText = MessageFormat.format(TCViewMessages.fNoInstancesFoundMessageParam, args);
		TCViewUtils.popDialog(2, customText);
	}

	private List<ElementPath> filterInstanceListElabMode(List<ElementPath> list, boolean matchPrefix) {

		// With no filter path or nothing to filter, the input is returned unchanged, and it may be
		// null.
		if (partialInstancePath == null || partialInstancePath.isEmpty() || list == null || list.isEmpty())
			return list;

		// filter the list of found instances using the INPUT instance path
		List<ElementPath> listOfInstances = new ArrayList<>(list);
		// The removals act on a copy, so the list passed in stays whole for the fallback at the
		// end.
		Iterator<ElementPath> iterator = listOfInstances.iterator();
		ElementPath potential = null;
		while (iterator.hasNext()) {
			potential = iterator.next();
			if (matchPrefix) {
				if (!potential.startsWith(partialInstancePath))
					iterator.remove();
			} else {
				if (!potential.endsWith(partialInstancePath)) {
					iterator.remove();
				}
			}
		}
		// If no candidate matches, the filter is dropped and the full list comes back. For
		// example, three candidates that all fail the match give all three again, so the user gets
		// the selection dialog instead of the no-instance message.
		return !listOfInstances.isEmpty() ? listOfInstances : list;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Calls the framework's own cancel handling first, then records the request in the flag.
	 */
	@Override
	protected void canceling() {
		super.canceling();
		isCanceled = true;
	}

	/**
	 * Checks for cancellation before the engine runs; both callers turn CanceledTraceException
	 * into CANCEL_STATUS. The engine's false result is passed up, and both callers show the
	 * failure dialog for it.
	 */
	protected boolean traceConnectionOperation(IRfNamedElement tracedConn, ElementPath instancePathElement,
			boolean forceDiagramAll, TCOperation traceOperation, IProgressMonitor monitor)
			throws CanceledTraceException {

		// cancel button was hit by user
		if (monitor.isCanceled())
			throw new CanceledTraceException();

		// choose operation to run based on input
		if (!TCEngine.INSTANCE.runFromEditor(traceOperation, tracedConn, instancePathElement, forceDiagramAll,
				monitor)) {
			return false;
		}

		return true;
	}

	private List<ElementPath> getInstancesForTracedModule(IRfNamedElement tracedModule) {

		// DHViewUtils adds matches to this list, and Integer.MAX_VALUE sets no practical cap on
		// how many are collected.
		List<ElementPath> foundInstances = new ArrayList<>();

		// if elaborated mode is used
		DHViewUtils.findInstancesForDesignElementElabMode(project, tracedModule, foundInstances, Integer.MAX_VALUE);
		return foundInstances;
	}

	private void cleanTrace() {
		project = null;
		tracedConn = null;
		tracedModule = null;

		if (instancesList != null)
			instancesList.clear();

		instancesList = null;
	}

	/**
	 * Labels the paths in the selection dialog. The dialog's filter also matches typed text
	 * against getText, so the filter works on each path's string form.
	 */
	private final DVTBaseLabelProvider labelProvider = new DVTBaseLabelProvider() {

		@Override
		public String getText(Object element) {
			if (element instanceof ElementPath)
				return ((ElementPath) element).toString();

			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			// Resolves the path to an instance in the traced connection's elaboration memory. For
			// a DummyInstance description, its binding stands in as the element. The image then
			// comes from the design hierarchy label provider, with the binding as instance type.
			// It returns null when that provider is absent, and otherwise falls back to the base
			// image.
			if (element instanceof ElementPath && tracedConn != null) {
				ELManager elManager = tracedConn.getRfProject().getELManager();

				ELInstance elInstance = elManager.getMemory().instanceFor((ElementPath) element);

				IRfNamedElement elementFromElInstance = (elInstance.getDescription() instanceof DummyInstance)
						? elInstance.getBinding(true)
						: elInstance.getDescription();
				if (elementFromElInstance != null) {
					IDHLabelProvider dhLabelProvider = DHViewUtils.getLabelProvider();
					if (dhLabelProvider == null) {
						return null;
					}

					BasicElementWrapper elementWrapper = new BasicElementWrapper(elementFromElInstance);
					elementWrapper.setInstanceType((IRfDesignElement) elInstance.getBinding(true));

					return dhLabelProvider.getImage(elementWrapper);

				}
			}

			return super.getImage(element);
		}
	};

	/**
	 * Built and opened on the UI thread through asyncExec; the constructor configures the dialog
	 * and open() fills it and traces the choice.
	 */
	private class SelectInstanceDialog {

		private ElementListSelectionDialog dialog;

		public SelectInstanceDialog(IRfNamedElement tracedModule) {
			dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					labelProvider) {

				@Override
				protected FilteredList createFilteredList(Composite parent) {
					FilteredList list = super.createFilteredList(parent);

					// Replaces the default filtering: typed text becomes a camel-case or regex
					// matcher, which is tested against each entry's label text.
					list.setFilterMatcher(new FilteredList.FilterMatcher() {

						private StringMatcher localMatcher;

						@Override
						public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
							// A new matcher is made each time the pattern changes, and match
							// always uses the latest one.
							localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(pattern, ignoreCase,
									ignoreWildCards);
						}

						@Override
						public boolean match(Object element) {
							return ViewsUtils.matchCamelCaseOrRegex(localMatcher,
									fFilteredList.getLabelProvider().getText(element));
						}
					});
					return list;
				}
			};
			String title = "Select Instance"; //$NON-NLS-1$
			String tracedModuleName = (tracedModule != null) ? tracedModule.getName() : ""; //$NON-NLS-1$
			String tracedConnName = (tracedConn != null) ? tracedConn.getName() : ""; //$NON-NLS-1$
			// Placeholder 0 receives the module name and placeholder 1 the connection name;
			// missing elements give empty strings.
			Object[] args = new Object[] { "", "" }; //$NON-NLS-1$ //$NON-NLS-2$
			if (tracedModuleName != null) {
				args[0] = tracedModuleName;
				args[1] = tracedConnName;
			}
			String message = MessageFormat.format(TCViewMessages.fSelectInstanceViewMessage, args);

			dialog.setAutoResizeable(true);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// Single selection matches open(), which traces only getFirstResult.
			dialog.setMultipleSelection(false);
			dialog.setHelpAvailable(false);

		}

		private void open() {

			// Does nothing unless there are still several candidates to choose from.
			if (instancesList == null || instancesList.size() <= 1 || dialog == null)
				return;

			dialog.setElements(instancesList.toArray());

			// A return of Window.OK means the dialog was confirmed, and only then is the first
			// selected element traced.
			if (dialog.open() == Window.OK) {
				Object result = dialog.getFirstResult();
				if (!(result instanceof ElementPath))
					return;

				final ElementPath selectedInstance = (ElementPath) result;
				// open() runs on the UI thread after the first job has already returned, so the
				// chosen trace runs in its own background job.
				WorkspaceJob job = new WorkspaceJob(TCViewMessages.fJobText) {

					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

						// The total work is unknown because the engine reports its progress
						// through the same monitor.
						monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						try {
							if (!traceConnectionOperation(tracedConn, selectedInstance, forceDiagramAll,
									traceOperation, monitor)) {
								TCViewUtils.popDialog(1, TCViewMessages.fFailedTraceOperationMessage);
							}
						} catch (CanceledTraceException e) {
							// On cancellation this returns before monitor.done is called.
							return Status.CANCEL_STATUS;
						}
						monitor.done();
						return Status.OK_STATUS;

					}
				};
				job.setSystem(false);
				job.setRule(project);
				job.schedule();
			}
		}

	}

}
