/*
 * Runs the drop-down list of a file-system breadcrumb segment. It opens a shell holding a virtual
 * table, fills it from the parent item's drop-down elements and refilters it as the quick-filter
 * text changes. When the element list is null or holds exactly DROPDOWN_ELEMENT_THRESHOLD entries,
 * a background system Job recomputes the children through the viewer, filters them off the UI
 * thread and posts only the table refresh back to it. The latest job is kept in fDropdownJob, and
 * each new one cancels the one before; placeholder rows such as "Searching..." or "Updating..."
 * fill the table while work is pending.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownTableViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbItemDropdown;

public class FSBreadcrumbItemDropDown extends SlimBreadcrumbItemDropdown {

	/**
	 * Last element list read from the parent item; it is reassigned on every show or filter call,
	 * including from inside the background jobs.
	 */
	private List<?> fDropdownElements;

	/**
	 * Simple Constructor.
	 * 
	 * @param parentItem
	 *          the parent breadcrumb item
	 * @param parentComposite
	 *          the breadcrumb viewer
	 */
	public FSBreadcrumbItemDropDown(AbstractBreadcrumbItem parentItem,
			Composite parentComposite) {
		super(parentItem, parentComposite);
	}

	/**
	 * Shows all the children of the parent item, computing them if needed.
	 */
	public void showAllChildren() {
		if (fDropDownViewer == null || fParent == null)
			return;
		fDropdownElements = fParent.getDropDownElements(); // Get the elements
		// The cast requires the viewer's content provider to be an
		// FSBCLazyDropdownContentProvider; showComputedElements checks this with instanceof
		// instead.
		final FSBCLazyDropdownContentProvider provider = (FSBCLazyDropdownContentProvider) fDropDownViewer
				.getContentProvider();
		if (provider == null) {
			return;
		}
		// A null list, or one of exactly DROPDOWN_ELEMENT_THRESHOLD (100) elements, goes to the
		// background recomputation; any other size, e.g. 37, is filtered at once with no prefix.
		if (fDropdownElements != null
				&& fDropdownElements.size() != FSBreadcrumbUtils.DROPDOWN_ELEMENT_THRESHOLD) {
			// Filter
			final Object[] tableInputElements = provider.filterInput(
					fDropdownElements, true, null);
			refreshTable(tableInputElements);
		} else {
			// The item data is read on the calling thread before scheduling, so the job computes
			// children for the item as it was at that moment.
			final Object data = fParent.getData();
			if (fDropdownJob != null) {
				fDropdownJob.cancel();
			}
			fDropdownJob = new Job("Computing dropdown elements for "
					+ fParent.getText()) {

				protected IStatus run(IProgressMonitor monitor) {
					((FSBreadcrumbViewer) fParent.getViewer()).computeAllDDChildren = true;
					fParent.getViewer().computeDropdownElements(data); // Compute
					// dropdown elements
					fDropdownElements = fParent.getDropDownElements(); // Get the
					// elements
					// Filter
					final Object[] tableInputElements = provider.filterInput(
							fDropdownElements, true, null);
					// Filtering stays on the job thread; only the widget update is handed to the
					// display thread, since SWT widgets may only be touched there.
					runOnGUIThread(() -> refreshTable(tableInputElements));

					ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
					return Status.OK_STATUS;
				}

			};
			// A system job is not shown in the progress UI.
			fDropdownJob.setSystem(true);
			fDropdownJob.schedule();
		}
	}

	@Override
	public void updateDropDownViewer(final String text) {
		if (fDropDownViewer == null || fParent == null)
			return;
		fDropdownElements = fParent.getDropDownElements(); // Get the elements
		if (fDropdownElements == null) {
			return;
		}
		// No text from quick filter
		if (text == null || "".equals(text)) {
			// A null or empty filter restores the unfiltered list and resets the provider's
			// prefix.
			showComputedElements();
			return;
		} // else -> need to compute more elements
		/*
		 * Do the search in a separate job to first compute the elements and then
		 * filter them later
		 */
		FSBCResourceWrapper dummyItem = FSBreadcrumbUtils.createDummyItem(FSBreadcrumbUtils.SEARCH);
		// The "Searching..." placeholder is replaced at once in the filter branch, but stays
		// visible until the job posts its results in the recompute branch.
		setDummyInput(dummyItem); // Set the dummy input
		FSBCLazyDropdownContentProvider contentProvider = (FSBCLazyDropdownContentProvider) fDropDownViewer
				.getContentProvider();
		if (contentProvider == null)
			return;
		// The prefix is kept on the provider so lazily materialized rows see it;
		// showComputedElements sets it back to "".
		contentProvider.setPrefix(text);
		// Null was already rejected above, so only a list of exactly DROPDOWN_ELEMENT_THRESHOLD
		// elements triggers recomputation; e.g. 100 elements with text "ab" are recomputed in
		// full, then filtered by "ab".
		if (fDropdownElements.size() != FSBreadcrumbUtils.DROPDOWN_ELEMENT_THRESHOLD) {
			// Filter
			final Object[] tableInputElements = contentProvider.filterInput(
					fDropdownElements, false, text);
			refreshTable(tableInputElements);
		} else {
			// Full recomputation
			final Object data = fParent.getData();
			if (fDropdownJob != null) {
				fDropdownJob.cancel();
			}
			fDropdownJob = new Job("Computing dropdown elements for "
					+ fParent.getText()) {

				protected IStatus run(IProgressMonitor monitor) {
					((FSBreadcrumbViewer) fParent.getViewer()).computeAllDDChildren = true;
					fParent.getViewer().computeDropdownElements(data);
					// Set the
					// computed elements
					fDropdownElements = fParent.getDropDownElements();
					// Filter
					final Object[] tableInputElements = contentProvider.filterInput(
							fDropdownElements, false, text);
					runOnGUIThread(() -> refreshTable(tableInputElements));
					ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
					return Status.OK_STATUS;
				}

			};
			fDropdownJob.setSystem(true);
			fDropdownJob.schedule();
		}
	}

	/**
	 * Shows the computed elements without any filter prefix.
	 */
	private void showComputedElements() {
		if (fDropDownViewer == null || fParent == null)
			return;
		fDropdownElements = fParent.getDropDownElements(); // Get the elements
		if (fDropdownElements == null) {
			return;
		}
		// Returns silently when the viewer has no lazy provider, leaving the table as it is.
		IContentProvider provider = fDropDownViewer.getContentProvider();
		if (!(provider instanceof FSBCLazyDropdownContentProvider)) {
			return;
		}
		final FSBCLazyDropdownContentProvider lazyProvider = (FSBCLazyDropdownContentProvider) provider;
		lazyProvider.setPrefix("");
		Object[] tableInputElements = lazyProvider.filterInput(fDropdownElements,
				false, "");
		refreshTable(tableInputElements);
	}

	/**
	 * Sets a dummy input to the viewer.
	 * 
	 * @param dummyWrapper
	 *          the dummy input
	 */
	public void setDummyInput(FSBCResourceWrapper dummyWrapper) {
		refreshTable(new Object[] { dummyWrapper });
	}

	/**
	 * Refresh the viewer between modes of displaying elements.
	 * 
	 * @param elements
	 *          The elements to refresh the viewer with. Note: {@code null} means
	 *          don't set any input.
	 */
	private void refreshTable(Object[] elements) {
		// Skipped once the shell is disposed, which covers refreshes posted by a job after the
		// drop-down has closed.
		if (fDropDownViewer == null || elements == null || fShell.isDisposed())
			return;
		// The table is SWT.VIRTUAL, so rows are created on demand; setItemCount tells it how many
		// rows exist for the new input.
		fDropDownViewer.setInput(elements);
		((TableViewer) fDropDownViewer).setItemCount(elements.length);
		final Table table = ((TableViewer) fDropDownViewer).getTable();
		if (table == null) {
			return;
		}
		table.update();
		fDropDownViewer.refresh();
		// An empty result leaves no selection; otherwise the first row is selected so keyboard
		// navigation starts at the top.
		if (table.getItemCount() == 0) {
			return;
		}
		TableItem item = table.getItem(0);
		table.setSelection(item);
	}

	@Override
	public Composite getDropDownViewerComposite() {
		// Null until internalShowMenu has created the table viewer.
		if (!(fDropDownViewer instanceof TableViewer)) {
			return null;
		}
		return ((TableViewer) fDropDownViewer).getTable();
	}

	/**
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbItemDropdown#setDropDownViewerData(Composite)
	 */
	@Override
	public void setDropDownViewerData(Composite dropDownViewer) {
		super.setDropDownViewerData(dropDownViewer);
		// Bounds are computed only after the superclass has attached the viewer data, because
		// shell.pack() measures the filled table.
		setShellBounds(fShell);
	}

	/**
	 * Width is clamped to 250..500 and height to at most getMaxHeight() but never below 200, since
	 * the max is applied last; e.g. a packed size of 800x90 gives 500x200. The top edge is placed
	 * height pixels above the parent composite, and x starts right of the arrow label, shifted by
	 * width for right-to-left layouts.
	 */
	@Override
	public void setShellBounds(final Shell shell) {
		// Location of the parent composite
		Rectangle rect = fParentComposite.getBounds();
		// Location of the toolbar
		Rectangle toolbarBounds = arrowLabel.getBounds();
		shell.pack();
		Point size = shell.getSize();
		// Maximum height for the shell
		final int height = Math.max(Math.min(size.y, getMaxHeight()), 200);
		// Maximum width for the shell
		final int width = Math.max(Math.min(size.x, 500), 250);
		Rectangle trim = fShell.computeTrim(0, 0, width, height);

		int x = toolbarBounds.x + toolbarBounds.width + trim.x;
		if (!isLTR()) { // RTL -> adjust so we don't go off the screen
			x += width;
		}

		// The coordinates of the left top corner
		Point pt = new Point(
				x,
				rect.y - height);
		pt = fParentComposite.toDisplay(pt);

		// Check if we're on monitor bounds
		final Rectangle monitor = getClosestMonitor(shell.getDisplay(), pt).getClientArea();
		// Example: monitor x=0, width=1920, pt.x=1700, width=500 gives overlap 280, so pt.x
		// becomes 1420; a result left of the monitor is then pinned to its left edge.
		int overlap = (pt.x + width) - (monitor.x + monitor.width);
		if (overlap > 0) {
			pt.x -= overlap;
		}
		if (pt.x < monitor.x) {
			pt.x = monitor.x;
		}
		shell.setLocation(pt);
		shell.setSize(width, height);
	}

	@Override
	public void openElement(Object data) {
		// Null selections are ignored; other data is forwarded to the viewer as a menu selection.
		if (data == null) {
			return;
		}
		fParent.getViewer().fireMenuSelection(data);
	}

	@Override
	public void showMenu() {
		if (fParent == null) {
			return;
		}
		final FSBreadcrumbViewer viewer = (FSBreadcrumbViewer) fParent.getViewer();
		if (viewer == null) {
			return;
		}
		// Takes the last breadcrumb segment, so the viewer must hold at least one item.
		FSBCResourceWrapper segment = (FSBCResourceWrapper) viewer.getItem(
				viewer.getItemCount() - 1).getData();
		final Object data = fParent.getData();
		// For a directory as the last segment, the first call does not open the menu: it marks the
		// viewer intermediate, records this item's index and rebuilds the breadcrumb around this
		// item's data. While the flag stays set, a later call skips this branch and opens the
		// menu.
		if (segment.isDirectory() && !viewer.isIntermediateState) {
			viewer.isIntermediateState = true;
			viewer.dropdownItemIndex = viewer.getIndexOfItem(fParent);
			FSBreadcrumbConfiguration currentConfig = new FSBreadcrumbConfiguration(
					(FSBCResourceWrapper) data);
			viewer.updateNonGUIPart(FSBreadcrumbViewer.class, currentConfig, true);
			ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
			return;
		}

		// The shell opens first with an "Updating..." row, and the job then fills in the computed
		// children.
		internalShowMenu();
		setDummyInput(FSBreadcrumbUtils.createDummyItem(FSBreadcrumbUtils.UPDATE));
		if (fDropdownJob != null) {
			fDropdownJob.cancel();
		}
		fDropdownJob = new Job("Computing dropdown elements for " //$NON-NLS-1$
				+ fParent.getText()) {

			protected IStatus run(IProgressMonitor monitor) {
				viewer.computeDropdownElements(data);
				// Refresh, focus and clearing the objection all run on the UI thread, in that
				// order.
				runOnGUIThread(() -> {
					showComputedElements();
					setFocus();
					ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
				});
				return Status.OK_STATUS;
			}
		};
		fDropdownJob.setSystem(true);
		fDropdownJob.schedule();
	}

	@Override
	protected void internalShowMenu() {
		Composite menuComposite = createMenuComposite();
		// Without a menu composite, nothing opens and no shell listener is added.
		if (menuComposite == null) {
			return;
		}
		fShell.addShellListener(new ShellListener() {

			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}

			@Override
			public void shellClosed(ShellEvent e) {
				if (fParent == null || !(fParent.getViewer() instanceof FSBreadcrumbViewer)) {
					return;
				}
				FSBreadcrumbViewer viewer = (FSBreadcrumbViewer) fParent.getViewer();
				// Closing during the intermediate state keeps the breadcrumb as is; otherwise it
				// is rebuilt from a configuration on null, for which FSBreadcrumbUtils.getFileURI
				// falls back to the editor's own file.
				if (viewer.isIntermediateState) {
					return;
				}
				FSBreadcrumbConfiguration currentConfig = new FSBreadcrumbConfiguration(null);
				viewer.updateNonGUIPart(FSBreadcrumbViewer.class, currentConfig, true);
			}
		});
		fDropDownViewer = new BCDropDownTableViewer(this, menuComposite, SWT.SINGLE
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);
		// Hash lookup speeds mapping elements to rows in the virtual table.
		fDropDownViewer.setUseHashlookup(true);
		ColumnViewerToolTipSupport.enableFor(fDropDownViewer,
				ToolTip.NO_RECREATE);
		fDropdownElements = fParent.getDropDownElements();
		Table table = (Table) fDropDownViewer.getControl();
		setDropDownViewerData(table);
		addListenersAndFilter(table);
		addTableListeners(table);
		int index = fParent.getViewer().getIndexOfItem(fParent);
		fParent.getViewer().selectItem(fParent, true);
		// The first row is selected and scrolled to only when this item is not the last segment.
		if (index < fParent.getViewer().getItemCount() - 1) {
			table.setSelection(0);
			table.setTopIndex(0);
		}
		// The shell is made visible only after setDropDownViewerData has sized and placed it.
		fShell.setVisible(true);
		installCloser(fShell);
	}

	public void setTooltip(String text) {
		if (arrowLabel == null) {
			return;
		}
		arrowLabel.setToolTipText(text);
	}

	private static void runOnGUIThread(Runnable r) {
		Display display = Display.getDefault();
		// In test mode syncExec blocks the job until the runnable finishes, so tests see the
		// refreshed table before the job returns; otherwise the runnable is queued with asyncExec.
		if (TestHelper.isTestMode()) {
			display.syncExec(r);
		} else {
			display.asyncExec(r);
		}
	}

	@Override
	protected void clearObjection() {
		// Clears the FILESYSTEM_BC objection, not the BREADCRUMB_DROPDOWN one that the jobs clear.
		ObjectionManager.getInstance().clear(Objection.FILESYSTEM_BC);
	}

}
