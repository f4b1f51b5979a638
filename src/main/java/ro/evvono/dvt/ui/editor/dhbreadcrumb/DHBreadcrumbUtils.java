/*
 * Builds the breadcrumb input for a design-hierarchy breadcrumb in a text editor and tells the
 * user when the shown design element has several instances, or when the file declares several
 * design elements. computeTextEditorBreadcrumbInput gets the input for the current region. It may
 * then schedule a background job that resolves the element in elaboration memory and shows a
 * notification on the display thread. After that it clears the viewer's notification flag, so
 * later calls skip notifications while the flag stays false. The static helpers refresh labels in
 * visible DVT editors and look up power-format info for a breadcrumb path, and inhibitDPMUpdate
 * marks the editor's file with a session property.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

public abstract class DHBreadcrumbUtils extends DHBreadcrumbUtilsCommon {
	private static final String SHOW_NOTIF_JOB = "Show Breadcrumb Notification";
	private static final String BC_NOTIFICATION_MULTIPLE_INSTANCES = "BC_NOTIFICATION_MULTIPLE_INSTANCES";
	private static final String BC_NOTIFICATION_MULTIPLE_DESIGN_ELEMENTS = "BC_NOTIFICATION_MULTIPLE_DESIGN_ELEMENTS";
	

	@Override
	protected BreadcrumbInput computeTextEditorBreadcrumbInput(final IDVTBreadcrumbTextHost activeEditor,
			final DHBreadcrumbConfiguration configuration, boolean showNotifications) {

		// A missing configuration or editor yields null, the same result as a region with no
		// input.
		if (configuration == null || activeEditor == null) {
			return null;
		}

		BreadcrumbInput input = computeCurrentRegionInput(activeEditor, configuration);

		if (input == null) {
			return null;
		}

		// The two sentinel inputs go back unchanged, with no notification check and no change to
		// the viewer's notification flag.
		if (input == BreadcrumbInput.NO_ELAB_ELEM_AT_CURSOR || input == BreadcrumbInput.NO_ELAB_ELEM_IN_FILE ) {
			return input;
		}

		// A forced update skips the multiple-instances check, so a forced refresh never schedules
		// that notification.
		if (!configuration.isForceUpdate()){
			computeAndShowMultipleInstancesNotification(input.getElementPath(), activeEditor, showNotifications);
		}
		AbstractBreadcrumbViewer viewer = activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
		if (!(viewer instanceof DHBreadcrumbViewer)) {
			return input;
		}
		DHBreadcrumbViewer bcViewer = (DHBreadcrumbViewer) viewer;
		// The flag is cleared even when no job was scheduled. The job reads the flag synchronously
		// before this line, so clearing it here only affects later calls.
		bcViewer.setNotificationsVisibility(false);
		return input;
	}

	private void computeAndShowMultipleInstancesNotification(ElementPath path,
			final IDVTBreadcrumbHost activeEditor, boolean showNotifications) {
		if (!showNotifications) {
			return;
		}
		IProject project = activeEditor.getProject();
		if (project == null) {
			return;
		}
		// Without an elaboration manager for the project there is no memory to query, so no
		// notification is possible.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null)
			return;
		
		AbstractBreadcrumbViewer viewer = activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
		if (!(viewer instanceof DHBreadcrumbViewer)) {
			return;
		}
		DHBreadcrumbViewer bcViewer = (DHBreadcrumbViewer) viewer;
		if (!bcViewer.getNotificationsVisibility()) {
			return;
		}
		
		// The memory and path are captured as finals because the job runs later on a worker
		// thread, after this method has returned.
		final IELMemory memory = elManager.getMemory();

		final ElementPath bcPath = path;
		Job showNotifJob = new Job(SHOW_NOTIF_JOB) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IRfNamedElement res = memory.bindingFor(bcPath.toElaborationForm(), false);
				// A binding that is absent or is not a design element ends the job quietly with OK
				// status.
				if (!(res instanceof IRfDesignElement)) {
					return Status.OK_STATUS;
				}
		
				boolean hasMultipleInstances = memory.hasInstancesFor(res, false, 2);
				if (!hasMultipleInstances) {
					return Status.OK_STATUS;
				}
				final IRfNamedElement binding = res;
				// SWT widgets must be built on the display thread. syncExec makes the job wait
				// until the notification exists.
				Display.getDefault().syncExec(() -> {
					new SimpleDVTNotification(activeEditor, SWT.HORIZONTAL, BC_NOTIFICATION_MULTIPLE_INSTANCES)
							.setText("There are multiple instances of "
									+ getCurrentDesignElementName((IRfDesignElement) binding)
									+ " in the Design Hierarchy. Use 'Select Instance' button to change.")
							.setShowPreferenceKey("show.breadcrumb.notifications").create();
					// The objection is cleared only after a notification was actually created. A
					// job that returns early leaves it untouched.
					ObjectionManager.getInstance().clear(Objection.DESIGN_BC_NOTIFICATION);
				});

				return Status.OK_STATUS;
			}
		};
		// As a system job it does not appear in the workbench progress UI.
		showNotifJob.setSystem(true);
		showNotifJob.schedule();
	}

	@Override
	protected void showNotifications(final IDVTBreadcrumbHost activeEditor, boolean hasMultipleDesignElements,
			final IRfDesignElement currentDesignElement, boolean hasMultipleInstances, boolean showNotifications) {
		if (!showNotifications) {
			return;
		}
		AbstractBreadcrumbViewer viewer = activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
		if (!(viewer instanceof DHBreadcrumbViewer)) {
			return;
		}
		DHBreadcrumbViewer bcViewer = (DHBreadcrumbViewer) viewer;
		if (!bcViewer.getNotificationsVisibility()) {
			return;
		}

		// Both notifications can be queued. asyncExec returns at once, so the flag below is
		// cleared before either notification is shown.
		if (hasMultipleDesignElements) {
			Display.getDefault().asyncExec(() -> new SimpleDVTNotification(activeEditor, SWT.HORIZONTAL,
					BC_NOTIFICATION_MULTIPLE_DESIGN_ELEMENTS)
							.setText("There are several design elements (module, entity, ...) declared in this file. "
									+ "Showing breadcrumb for " + getCurrentDesignElementName(currentDesignElement))
							.setShowPreferenceKey("show.breadcrumb.notifications").create());
		}
		
		if (hasMultipleInstances) {
			Display.getDefault().asyncExec(() -> new SimpleDVTNotification(activeEditor, SWT.HORIZONTAL,
					BC_NOTIFICATION_MULTIPLE_INSTANCES).setText("There are multiple instances of "
							+ getCurrentDesignElementName(currentDesignElement) + " in the Design Hierarchy. "
							+ "Use 'Select Instance' button to change.")
							.setShowPreferenceKey("show.breadcrumb.notifications").create());
		}
		bcViewer.setNotificationsVisibility(false);
	}
	
	/**
	 * For a VHDL architecture named rtl whose entity is top, this returns the kind name followed
	 * by " 'rtl' of 'top'". Any other kind, or an architecture without an entity, stops after the
	 * quoted name.
	 */
	private String getCurrentDesignElementName(IRfDesignElement currentDesignElement) {
		StringBuilder sb = new StringBuilder(currentDesignElement.getKindName());
		sb.append(" '").append(currentDesignElement.getName()).append("'");
		
		if (currentDesignElement.getKind() != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			return sb.toString();
		}
		
		// The cast relies on every VHDL_ARCHITECTURE element being an IRfBlockElement.
		IRfDesignElement architectureEntity = ((IRfBlockElement) currentDesignElement).getEntity();
		if (architectureEntity == null) {
			return sb.toString();
		}
		sb.append(" of '").append(architectureEntity.getName()).append("'");
		return sb.toString();
	}

	/**
	 * Updates the breadcrumb labels of every visible DVT editor.
	 */
	public static void updateBreadcrumbLabels() {
		// Any throwable, even from a single editor, ends the whole loop and is only logged.
		try {
			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}
			for (IEditorReference ref : Utils.getCurrentlyOpenEditorReferences()) {
				// getPart(false) does not restore editors that were never instantiated. It returns
				// null for them, and the instanceof test skips null.
				IWorkbenchPart editor = ref.getPart(false);
				if (editor instanceof DVTEditor && window.getActivePage().isPartVisible(editor)) {
					((DVTEditor) editor).updateBreadcrumbLabels(DHBreadcrumbViewer.class);
				}
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public static DVTPFInfo getPFInfo(DHBreadcrumbViewer viewer,
			ElementPath elementPath) {
		// Each missing piece along the chain, from path to input, project, model and info, makes
		// the method return null instead of failing.
		if (elementPath == null || elementPath.isEmpty()) {
			return null;
		}
		BreadcrumbInput input = viewer.getInput();
		if (input == null || input.isEmpty()) {
			return null;
		}
		// The power-format lookup uses the path that the viewer's input returns for elementPath,
		// not elementPath itself.
		ElementPath pathUpTo = input.getElementPathUpTo(elementPath);
		if (pathUpTo == null) {
			return null;
		}
		
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(input.getProject(), false);
		if (rfProject == null)
			return null;
		DVTPFModel pfModel = rfProject.getPFModel();
		if (pfModel == null)
			return null;
		// The lookup key is the elaboration form of that path, the same form the notification job
		// uses for bindings.
		return pfModel.getPDInfoForInstance(pathUpTo.toElaborationForm());
	}

	@Override
	public void inhibitDPMUpdate(DVTEditor dvtEditor, boolean inhibitDPMUpdate) {
		try{
			// Only true has an effect. Passing false does not remove a property set earlier.
			if (!inhibitDPMUpdate) {
				return;
			}
			
			IEditorInput editorInput = dvtEditor.getEditorInput();
			if (editorInput == null) {
				return;
			}
			// Inputs that do not adapt to a workspace file, such as external files, are ignored.
			IResource resource = editorInput.getAdapter(IResource.class);
			if (!(resource instanceof IFile)) {
				return;
			}

			IFile file = (IFile) resource;
			// Eclipse session properties are kept in memory only and are not persisted across
			// workspace sessions.
			file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
