/*
 * Builds a breadcrumb bar inside a bordered stack composite and refreshes it from a background
 * job. updateNonGUIPart cancels any pending job and schedules a system job that computes a
 * BreadcrumbInput off the UI thread, stores it and marks the model ready. Unless the job is
 * cancelled, it then switches to the display thread to run updateGuiPart and changeReadOnlyState.
 * In read-only mode no job runs; only the enabled state of the items and the
 * select-other-instances button is refreshed. The test helpers walk the widget tree and call the
 * selected item's listeners directly.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public abstract class ThickBreadcrumbViewer extends AbstractBreadcrumbViewer {

	/**
	 * Only the accessor pair below reads or writes this flag.
	 */
	private boolean showNotifications = true;
	/***************************************************** Visual Widgets *****************************************************/
	/*** The select other instance buttons ***/
	protected Button selectOtherInstanceButton; // when this button is pressed a drop down with Other instances appears

	protected SOIDialog soiDialog;
	/*** The Composite holding the stacked breadcrumb host ***/
	protected Composite fStackComposite;
	/*** The StackLayout for fTopComposite ***/
	protected StackLayout fStackLayout;
	/*** The Composite that will include all the Breadcrumbs + Select other instance button ***/
	protected Composite fBreadcrumbViewerComposite;

	/*** Traverse Listener for the Breadcrumb Window ***/
	private TraverseListener fTraversalListener;

	protected ThickBreadcrumbViewer(IDVTBreadcrumbHost activeEditor, Composite topContainer) {
		super(activeEditor, topContainer);
	}

	public void setNotificationsVisibility(boolean visible) {
		showNotifications = visible;

	}

	public boolean getNotificationsVisibility() {
		return showNotifications;
	}

	/*** Enables or disables all the items and buttons according to the read-only state. ***/
	public void changeReadOnlyState() {
		// syncExec runs the block on the UI thread and blocks the caller until it finishes, so the
		// update job's thread can call this method. The isDisposed check covers widgets torn down
		// before the block runs.
		Display.getDefault().syncExec(() -> {
			if (isDisposed()) {
				return;
			}

			List<AbstractBreadcrumbItem> items = getItems();
			// Items and the button are enabled exactly when the breadcrumb is not read-only.
			boolean enabledState = !isReadOnly();
			for (AbstractBreadcrumbItem item : items) {
				item.setEnabled(enabledState);
			}

			setSelectOtherInstancesButtonEnable(enabledState);
		});
	}

	@Override
	public void updateNonGUIPart(Class<?> breadcrumbType, AbstractBreadcrumbConfiguration configuration, boolean enabled) {
		// The pending job is cancelled and dropped so its result never reaches the GUI; only the
		// enabled state is refreshed.
		if (isReadOnly()) { // Short circuit if breadcrumb is set to read-only
			if (fUpdateJob != null) { // Cancel update job (if any)
				fUpdateJob.cancel();
				fUpdateJob = null;
			}

			changeReadOnlyState();
		} else { // Normal behavior for breadcrumb
			// Cancelling makes the old job stop at one of its monitor checks, so only the newest
			// request updates the widgets.
			if (fUpdateJob != null) { // Cancel update job (if any)
				fUpdateJob.cancel();
			}

			if (fActiveEditor == null) {
				return;
			}

			// Search for current breadcrumb utils
			final AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor.getBreadcrumbUtils(breadcrumbType);
			if (breadcrumbUtils == null) {
				return;
			}

			fUpdateJob = new Job(new StringBuilder("Computing ").append(breadcrumbUtils.getBCType()).append("Breadcrumb Input for ").append(getActiveEditorName()).append("...").toString()) {

				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						// The editor and utils are read again at run time because the job starts
						// only after the scheduling delay.
						if (fActiveEditor == null) {
							return Status.CANCEL_STATUS;
						}

						AbstractBreadcrumbUtils bcUtils = fActiveEditor.getBreadcrumbUtils(breadcrumbType);
						if (bcUtils == null) {
							return Status.CANCEL_STATUS;
						}
						// The model is marked ready as soon as the input is computed, even if a
						// cancel check below then stops the GUI update.
						fBreadcrumbInput = bcUtils.computeBreadcrumbInput(fActiveEditor, configuration, enabled);
						setModelReady(true);

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						// A local copy makes the GUI step use this run's input even if a later job
						// overwrites fBreadcrumbInput first.
						final BreadcrumbInput bcInput = fBreadcrumbInput;
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {

								try {
									// A job cancelled while it waits for the UI thread skips the
									// GUI update, but the finally block still clears the
									// objection.
									if (monitor.isCanceled()) {
										return;
									}

									updateGuiPart(enabled, bcInput);
									changeReadOnlyState();
								} catch (Throwable t) {
									DVTLogger.INSTANCE.logError(t);
								} finally {
									// Clearing in finally releases the objection for this
									// breadcrumb type whether the update succeeded, threw or was
									// cancelled.
									clearObjection(breadcrumbType);
								}
							}

							// Maps the viewer class to its objection: DHBreadcrumbViewer to
							// DESIGN_BC, VHBreadcrumbViewer to VERIFICATION_BC and
							// ScopeBreadcrumbViewer to SCOPE_BC; any other class clears nothing.
							private void clearObjection(Class<?> breadcrumbType) {
								if (breadcrumbType == DHBreadcrumbViewer.class) {
									ObjectionManager.getInstance().clear(Objection.DESIGN_BC);
								} else if (breadcrumbType == VHBreadcrumbViewer.class) {
									ObjectionManager.getInstance().clear((Objection.VERIFICATION_BC));
								} else if (breadcrumbType == ScopeBreadcrumbViewer.class) {
									ObjectionManager.getInstance().clear((Objection.SCOPE_BC));
								}
							}
						});

						return Status.OK_STATUS;

					} catch (Throwable t) {
						DVTLogger.INSTANCE.logError(t);
						return Status.CANCEL_STATUS;
					}

				}
			};

			fUpdateJob.setSystem(true);
			// Job.schedule takes milliseconds: 0 when there is no configuration, otherwise the
			// configuration's update delay.
			fUpdateJob.schedule(configuration == null ? 0 : configuration.getUpdateDelay());
		}
	}

	@Override
	public void updateGuiPart(boolean enabled, BreadcrumbInput bcInput) {
		if (fTopContainer == null || fTopContainer.isDisposed()) {
			return;
		}

		// forceUpdate stays false on every path except the one that shows a leaf segment.
		forceUpdate = false;

		// An enabled update on a disposed viewer first rebuilds the widgets.
		if (enabled && isDisposed()) {
			initBreadcrumb();
		}

		if (enabled && !isDisposed()) {
			// Subclasses may show a replacement composite; when they do, only the layout is
			// refreshed, and neither the content provider nor the input is updated.
			if (setNoElabComposite(bcInput)) {
				fStackComposite.layout();
				fStackComposite.getParent().layout();
				return;
			}
		}
		// set the values for the input content provider
		if (fInputContentProvider != null) {
			fInputContentProvider.setBCInput(bcInput);
		}

		// The host is made the top control before the input decides whether the breadcrumb is
		// hidden or shown.
		updateStackComposite();

		// A null input, the REMOVE_BREADCRUMB sentinel (compared by identity) and a missing leaf
		// all hide the breadcrumb. A disabled update with a usable input leaves the current
		// breadcrumb as it is.
		if (bcInput == null) {
			hideBreadcrumb();
		} else if (BreadcrumbInput.REMOVE_BREADCRUMB == bcInput) {
			hideBreadcrumb();
		} else if (!enabled) {
			return;
		} else { // compose the breadcrumb starting from the leaf segment
			IRfBreadcrumbElement leafSegment= bcInput.getLeafSegment();
			if(leafSegment == null) {
				hideBreadcrumb();
			} else {
				// The path is built from the leaf upward. The other-instances job is scheduled
				// next, then the host and the stack's parent are laid out.
				setInput(leafSegment);
				scheduleComputeOtherInstancesJob();
				forceUpdate = true;
				fBreadcrumbHostComposite.layout();
				fStackComposite.getParent().layout();
			}
		}
	}

	/**
	 * Hook for subclasses; returning true makes updateGuiPart stop after a relayout.
	 */
	protected boolean setNoElabComposite(BreadcrumbInput bcInput) {
		return false;
	}

	@Override
	protected void internalRefresh(Object element) {
		// While read-only, refreshes are ignored so the items keep their current content.
		if (isReadOnly()) {
			return;
		}
		super.internalRefresh(element);
	}

	public void updateStackComposite() {
		if (isDisposed()) {
			return;
		}

		this.fStackLayout.topControl = fBreadcrumbHostComposite;
		this.fStackComposite.layout();
	}

	/**
	 * Widget tree: topContainer holds fStackComposite (stack layout, also used as fTopComposite).
	 * That holds fBreadcrumbHostComposite (two-column grid), which holds
	 * fBreadcrumbViewerComposite, returned by getComponentsParent as the parent of the items.
	 */
	@Override
	public void createBreadcrumbSWTComponents(Composite topContainer) {
		// Create the Stack Layout Composite
		fStackComposite = new Composite(topContainer, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fStackComposite);

		fTopComposite = fStackComposite;

		fStackLayout = new StackLayout();
		fStackComposite.setLayout(fStackLayout);

		// Create the breadcrumb host composite
		fBreadcrumbHostComposite = new Composite(fStackComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fBreadcrumbHostComposite);
		// Two columns with zero margins and spacing, so the children sit flush against each other.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 0).applyTo(fBreadcrumbHostComposite);

		fBreadcrumbViewerComposite = new Composite(fBreadcrumbHostComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fBreadcrumbViewerComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).applyTo(fBreadcrumbViewerComposite);

		// After we are done creating the Breadcrumb Composites, place them in the right order
		AbstractBreadcrumbUtils.orderBreadcrumbs(fTopContainer, fActiveEditor);
	}

	@Override
	public void createListeners() {
		super.createListeners();
		// Setting doit to true lets traversal keys perform their default traversal out of the
		// container.
		fTraversalListener = e -> e.doit = true;
	}

	@Override
	protected void addBreadcrumbListeners() {
		super.addBreadcrumbListeners();

		// The listener exists only after createListeners has run and is attached only when the
		// container exists.
		if (fTraversalListener != null && fBreadcrumbContainer != null) {
			fBreadcrumbContainer.addTraverseListener(fTraversalListener);
		}
	}


	@Override
	protected Composite getComponentsParent() {
		return fBreadcrumbViewerComposite;
	}

	@Override
	public void dispose() {
		// The listener is removed only from a live container; the widgets are then disposed and
		// their fields nulled before the superclass disposes the rest.
		if (fTraversalListener != null && fBreadcrumbContainer != null && !fBreadcrumbContainer.isDisposed()) {
			fBreadcrumbContainer.removeTraverseListener(fTraversalListener);
		}

		if (fBreadcrumbViewerComposite != null) {
			fBreadcrumbViewerComposite.dispose();
		}
		if (selectOtherInstanceButton != null) {
			selectOtherInstanceButton.dispose();
		}
		if (fStackComposite != null) {
			fStackComposite.dispose();
		}

		fTraversalListener = null;
		selectOtherInstanceButton = null;
		fBreadcrumbViewerComposite = null;
		fStackComposite = null;
		fStackLayout = null;

		super.dispose();
	}


	public abstract void scheduleComputeOtherInstancesJob();

	protected abstract AbstractBreadcrumbUtils getUtils();

	/**
	 * Marks whether the breadcrumb model has been computed.
	 * 
	 * @param readOnly
	 */
	public abstract void setModelReady(boolean readOnly);

	/******************************************* Methods Used for Breadcrumb Integration tests *******************************************/

	public abstract boolean isReadOnly();

	/**
	 * Returns the stack layout of the breadcrumb host composite.
	 * 
	 * @return The stack layout of the breadcrumb host composite.
	 */
	public StackLayout testGetBreadcrumbLayout() {
		return this.fStackLayout;
	}

	public Composite testGetBreadcrumbHostComposite() {
		return this.fStackComposite;
	}

	public String testGetMessageFromTopComposite() {
		// Reads the first child of the top control. A Link yields its text; a composite is treated
		// as the item row. Each item contributes the first word of the tooltip on its control
		// three levels down, joined with dots. Example: tooltips "top module" and "u1 instance"
		// give "top.u1". At least one item is expected.
		Composite topControl = (Composite) this.fStackLayout.topControl;

		Control styledText = topControl.getChildren()[0];
		if (!(styledText instanceof Composite)) {
			return null;
		}

		Composite childrenController = (Composite) styledText;

		Control control = childrenController.getChildren()[0];

		if (control instanceof Link) {
			return ((Link) control).getText();
		} else if (!(control instanceof Composite)) {
			return null;
		} else { // it is the breadcrumb
			StringBuilder breadcrumbPath = new StringBuilder();
			for (Control child : ((Composite) control).getChildren()) {
				control = ((Composite) ((Composite) ((Composite) child).getChildren()[0]).getChildren()[0]).getChildren()[0];
				String[] split = control.getToolTipText().split(" ");
				breadcrumbPath.append(split[0]).append(".");
			}
			breadcrumbPath.deleteCharAt(breadcrumbPath.lastIndexOf("."));
			return breadcrumbPath.toString();
		}
	}

	/**
	 * Sends a Selection event carrying the index in its data field to the button's listeners, as
	 * if an instance had been picked.
	 */
	public void testNotifySelectOtherInstance(int index) {
		Event event = new Event();
		event.data = index;
		selectOtherInstanceButton.notifyListeners(SWT.Selection, event);
	}

	public AbstractBreadcrumbItem testGetSelectedElement() {
		return fSelectedItem;
	}

	/**
	 * Calls the selected item's first Traverse listener directly, bypassing SWT dispatch. That
	 * listener must be a TypedListener that wraps a TraverseListener.
	 */
	public void testTriggerTraverse(int detail) {
		if (fSelectedItem == null) {
			return;
		}

		Listener[] listeners = ((ThickBreadcrumbItem) fSelectedItem).testGetListeners(SWT.Traverse);

		Event event = new Event();
		event.widget = fBreadcrumbContainer;
		TraverseEvent e = new TraverseEvent(event);
		e.detail = detail;

		TypedListener typedListener = (TypedListener) listeners[0];
		((TraverseListener) typedListener.getEventListener()).keyTraversed(e);
	}

	/**
	 * Same direct call as testTriggerTraverse, but for the first KeyDown listener, with keyCode
	 * set to the given key.
	 */
	public void testTriggerKeyPress(int key) {
		if (fSelectedItem == null) {
			return;
		}

		Listener[] listeners = ((ThickBreadcrumbItem) fSelectedItem).testGetListeners(SWT.KeyDown);

		Event event = new Event();
		event.widget = fBreadcrumbContainer;
		KeyEvent e = new KeyEvent(event);
		e.keyCode = key;

		TypedListener typedListener = (TypedListener) listeners[0];
		((KeyListener) typedListener.getEventListener()).keyPressed(e);
	}

	public abstract Button testGetSelectOtherInstanceButton();

	public abstract MenuDetectListener testGetMenuDetectListener();
}
