/*
 * Provides a filesystem breadcrumb on top of SlimBreadcrumbViewer, with FS-specific items,
 * providers and a right-click menu on both breadcrumb items and drop-down rows that offers "Copy
 * Full Path" and, for directories, "Open Terminal". Choosing a file in a drop-down opens it in an
 * editor. Choosing a directory closes the drop-down, rebuilds the breadcrumb from that directory
 * through updateNonGUIPart, and records a pending state. The next refresh uses that state to
 * reopen the drop-down of the following item. computeDropdownElements fills the shared
 * fDropdownElements list, and disposeDropDownModel clears it.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.TerminalHandler;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbStateHandler;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.SlimBreadcrumbViewer;
import ro.evvono.dvt.utils.Utils;

public class FSBreadcrumbViewer extends SlimBreadcrumbViewer {

	private static final String COPY_FULL_PATH = "Copy Full Path";
	private static final String OPEN_TERMINAL = "Open Terminal";

	/**
	 * Index of the breadcrumb item whose drop-down refresh should reopen, or -1 for none; it is
	 * set to the clicked item's index plus one.
	 */
	int dropdownItemIndex = -1;
	/**
	 * True from choosing a directory in a drop-down until the refresh that reopens the next
	 * drop-down.
	 */
	boolean isIntermediateState;
	/**
	 * Passed to FSBreadcrumbUtils.getChildren when drop-down children are computed; the open
	 * listener resets it to false for any real entry.
	 */
	boolean computeAllDDChildren;

	/**
	 * True only when the computed child list has exactly 100 entries.
	 */
	boolean exceedsDropdownThreshold;

	//          ================================        CONSTRUCTORS       ================================
	public FSBreadcrumbViewer(IDVTBreadcrumbHost editor, Composite topContainer) {
		super(editor, topContainer);
	}

	//          ================================        OVERRIDEN METHODS       ================================

	@Override
	public void createListeners() {
		super.createListeners();
		// Builds a new menu on each request, from the first selected element, and only when that
		// element is an FSBCResourceWrapper.
		fContextMenuListener = e -> {

			final ISelection selection = getSelection();

			if (!(selection instanceof IStructuredSelection)) {

				return;
			}

			final Object bcElement = ((IStructuredSelection) selection).getFirstElement();

			if (!(bcElement instanceof FSBCResourceWrapper)) {

				return;
			}

			// The menu may hold only the copy entry, since addOpenTerminal skips files and runs
			// without a terminal handler.
			final Menu contextMenu = new Menu(getContainer());

			addCopyFullPath((FSBCResourceWrapper) bcElement, contextMenu);
			addOpenTerminal((FSBCResourceWrapper) bcElement, contextMenu);
			contextMenu.setLocation(e.x, e.y);
			contextMenu.setVisible(true);
		};

		// Checks run in a fixed order: the show-all row is handled before the dummy test, and
		// filtered rows are rejected only after computeAllDDChildren has been reset.
		fOpenFromDropDownListener = new IOpenListener() {
			@Override
			public void open(OpenEvent event) {

				Object eventSource = event.getSource();

				if (!(eventSource instanceof FSBreadcrumbViewer)) {

					return;
				}

				ISelection selection = event.getSelection();

				if (!(selection instanceof StructuredSelection)) {

					return;
				}

				final FSBreadcrumbViewer breadcrumbViewer = (FSBreadcrumbViewer) eventSource;
				final IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();

				if (editor == null) {

					return;
				}

				final Object selectedElement = ((StructuredSelection) selection).getFirstElement();

				if (!(selectedElement instanceof FSBCResourceWrapper)) {

					return;
				}
				
				// fSelectedItem is the item whose drop-down is open; both the show-all expansion
				// and the index of the next item depend on it.
				if (fSelectedItem == null) {

					return;
				}

				final FSBCResourceWrapper selectedWrapper = (FSBCResourceWrapper) selectedElement;

				// The placeholder row expands the current drop-down in place instead of
				// navigating.
				if (isShowAllItem(selectedWrapper)) {

					((FSBreadcrumbItem) fSelectedItem).showAllDropdownChildren();
					return;
				}

				/* Real item was selected */
				if (selectedWrapper.isDummy()) {

					return;
				}

				// Makes the next computeDropdownElements pass false to getChildren.
				computeAllDDChildren = false;

				if (selectedWrapper.isFiltered()) {

					return;
				}
				
				// Files end the navigation: the pending state is cleared and the editor opens.
				if ((!selectedWrapper.isDirectory())) {
					
					isIntermediateState = false;
					selectedWrapper.openEditor();
					return;
				} 
				
				// Directories set the pending state consumed in refresh; for example, clicking in
				// the drop-down of item 2 makes refresh reopen item 3.
				isIntermediateState = true;
				dropdownItemIndex = getIndexOfItem(fSelectedItem) + 1;
				fSelectedItem.closeDropDownMenu();

				final FSBreadcrumbConfiguration config = new FSBreadcrumbConfiguration(selectedWrapper);

				updateNonGUIPart(FSBreadcrumbViewer.class, config, true);
			}

			// Matches a row only when it is a dummy and its name equals the exact placeholder
			// label.
			private boolean isShowAllItem(FSBCResourceWrapper selectedWrapper) {

				if (selectedWrapper.isDummy() && "Showing 100. Search or click for more".equals(selectedWrapper.getName())) {

					return true;
				}

				return false;
			}
		};
	}

	/**
	 * Clears and drops the drop-down list; a second call returns at the null check.
	 */
	public void disposeDropDownModel() {

		if (fDropdownElements == null) {

			return;
		}

		fDropdownElements.clear();
		fDropdownElements = null;
	}

	@Override
	public void updateGuiPart(boolean enabled, BreadcrumbInput bcInput) {
		super.updateGuiPart(enabled, bcInput);

		// forceUpdate triggers a full refresh after the superclass update.
		if (forceUpdate) {

			refresh();
		}
	}

	@Override
	public void refresh() {

		// Hides the breadcrumb when breadcrumbs are off globally or filesystem mode is disabled.
		if (!BreadcrumbStateHandler.isBreadcrumbEnabled() || !BreadcrumbMode.FILESYSTEM.isEnabled()) {

			hideBreadcrumb();
			return;
		}

		// A disposed viewer is rebuilt from the stored input instead of being refreshed.
		if (isDisposed()) {

			super.updateGuiPart(true, fBreadcrumbInput);
			return;
		}

		super.refresh();

		List<AbstractBreadcrumbItem> breadcrumbItems = getItems();

		if (breadcrumbItems == null) {

			return;
		}

		// The bounds check guards against the item count shrinking after the rebuild; the state is
		// cleared so the drop-down reopens only once.
		if (isIntermediateState && dropdownItemIndex >= 0 && dropdownItemIndex < breadcrumbItems.size()) {

			getItem(dropdownItemIndex).openDropDownMenu();
			isIntermediateState = false;
			dropdownItemIndex = -1;
		}
	}

	//          ================================        SPECIFIC METHODS       ================================

	//          -----------------------------------------------------------
	//                               Item Related Actions
	//          -----------------------------------------------------------
	private void addCopyFullPath(final FSBCResourceWrapper bcElement, final Menu contextMenu) {

		MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
		mi.setText(COPY_FULL_PATH);
		mi.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (bcElement == null) {

					return;
				}

				final String fullPath = bcElement.getFullPath();

				if (fullPath == null) {

					return;
				}

				// Trims the path and puts it on both the clipboard and the selection clipboard.
				Utils.copyToClipboard(fullPath.trim(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				// Default selection (for example, Enter) behaves like a normal selection.
				widgetSelected(e);
			}
		});
	}

	private void addOpenTerminal(final FSBCResourceWrapper bcElement, final Menu contextMenu) {

		// The entry is added only when a terminal handler exists and the element is a directory.
		if (!TerminalHandler.hasHandler()) {

			return;
		}

		if (!bcElement.isDirectory()) {

			return;
		}

		MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
		mi.setText(OPEN_TERMINAL);
		mi.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Failures opening the terminal are logged and not propagated; a null path adds no
				// terminal.
				try {
					IPath path = bcElement.getPath();
					if (path == null) {
						return;
					}

					TerminalHandler.openTerminal(path);

				} catch (final Exception ex) {

					DVTLogger.INSTANCE.logError(ex);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				widgetSelected(e);
			}
		});
	}

	//          ================================        INIT METHODS       ================================

	@Override
	public void createBreadcrumbDropDownProviders() {
		
		// Only the label provider is shared; the drop-down content provider is made per viewer in
		// configureDropDownViewer.
		fDropDownLabelProvider = new FSBCDropdownLabelProvider();
	}

	@Override
	public void createBreadcrumbInputProviders() {
		
		// If a constructor throws, the error is logged and the providers not yet assigned keep
		// their earlier values.
		try {
			
			fInputContentProvider = new FSBCInputContentProvider();
			fInputTooltipProvider = new FSBCToolTipProvider();
			fInputLabelProvider = new FSBCInputLabelProvider();

		} catch (Exception e) {
			
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected void filterItem(AbstractBreadcrumbItem item, Object element) {
		if (item == null || !(element instanceof FSBCResourceWrapper)) {
			return;
		}
		// Filtered elements are grayed out; the open listener also ignores them.
		item.setGrayedOut(((FSBCResourceWrapper) element).isFiltered());
	}

	@Override
	protected int getWidthOfExtraWidgets() {
		
		return 0;
	}

	@Override
	protected AbstractBreadcrumbItem createItem() {
		
		// Each breadcrumb item is an FSBreadcrumbItem, which the open listener relies on for
		// showAllDropdownChildren.
		return new FSBreadcrumbItem(this, getContainer());
	}

	@Override
	public void configureDropDownViewer(ColumnViewer viewer, Object input) {

		// Only a TableViewer with model input is configured; any other viewer is left without
		// content or label providers.
		if (!(viewer instanceof TableViewer) || !(input instanceof IRfBreadcrumbElement)) {

			return;
		}

		((TableViewer) viewer).getTable().addMenuDetectListener(e -> {

			final ISelection selection = viewer.getSelection();

			if (!(selection instanceof IStructuredSelection)) {

				return;
			}

			final Object bcElement = ((IStructuredSelection) selection).getFirstElement();

			if (!(bcElement instanceof FSBCResourceWrapper)) {

				return;
			}

			// Unlike the breadcrumb menu, this one also requires an active editor.
			if (fActiveEditor == null) {

				return;
			}

			final Menu contextMenu = new Menu(getContainer());

			addCopyFullPath((FSBCResourceWrapper) bcElement, contextMenu);
			addOpenTerminal((FSBCResourceWrapper) bcElement, contextMenu);
			contextMenu.setLocation(e.x, e.y);
			contextMenu.setVisible(true);
		});

		// The lazy content provider is bound to this table and viewer; hash lookup speeds
		// element-to-row mapping.
		fDropDownContentProvider = new FSBCLazyDropdownContentProvider((TableViewer) viewer, this);
		viewer.setContentProvider(fDropDownContentProvider);
		viewer.setUseHashlookup(true);
		viewer.setLabelProvider(fDropDownLabelProvider);
	}

	@Override
	public void computeDropdownElements(Object input) {

		// On a non-wrapper input, no editor, or null children, the method returns early and the
		// previous fDropdownElements stays in place.
		if (!(input instanceof FSBCResourceWrapper)) {

			return;
		}

		if (fActiveEditor == null) {

			return;
		}

		final List<Object> children = FSBreadcrumbUtils.getInstance().getChildren((FSBCResourceWrapper) input, computeAllDDChildren);

		if (children == null) {

			return;
		}

		fDropdownElements = children;
		// For example, 100 children gives true and 99 gives false.
		exceedsDropdownThreshold = children.size() == 100;
	}

	//          ================================        TEST METHODS       ================================

	public IOpenListener testGetClickFromDropDownListener() {

		// Exposes the open listener to tests.
		return fOpenFromDropDownListener;
	}
}
