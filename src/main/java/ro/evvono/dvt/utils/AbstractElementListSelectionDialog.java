package ro.evvono.dvt.utils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * Dialog to pick elements from a list filtered by the text typed above it. Subclasses build the
 * dialog area with {@link #createMessageArea(Composite)}, {@link #createFilterText(Composite)} and
 * {@link #createFilteredList(Composite)}, then fill it with {@link #setListElements(Object[])}.
 */
public abstract class AbstractElementListSelectionDialog extends SelectionStatusDialog {

	private static final int LIST_WIDTH_CHARS = 60;

	private static final int LIST_HEIGHT_LINES = 18;

	private final ILabelProvider fRenderer;

	private boolean fIsMultipleSelection = false;

	private boolean fAutoResizeable = false;

	protected FilteredList fFilteredList;

	private Text fFilterText;

	protected AbstractElementListSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent);
		fRenderer = renderer;
		// Adds resizing to the default shell style, so the user can enlarge the list.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setMultipleSelection(boolean multipleSelection) {
		// Read only when the list is created, so set it before createFilteredList; later changes
		// leave the list style as it is.
		fIsMultipleSelection = multipleSelection;
	}

	/**
	 * With true, {@link #autoResize()} widens the list to fit the longest label.
	 */
	public void setAutoResizeable(boolean autoResizeable) {
		fAutoResizeable = autoResizeable;
	}

	protected Text createFilterText(Composite parent) {
		fFilterText = new Text(parent, SWT.BORDER | SWT.SEARCH);
		fFilterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fFilterText.addModifyListener(e -> {
			// The filter text may exist before the list; typing then does nothing until the list
			// is made.
			if (fFilteredList != null) {
				fFilteredList.setFilter(fFilterText.getText());
			}
		});
		fFilterText.addListener(SWT.KeyDown, e -> {
			// Down arrow moves focus into the list, so a match can be picked without the mouse.
			if (e.keyCode == SWT.ARROW_DOWN && fFilteredList != null) {
				fFilteredList.setFocus();
			}
		});
		return fFilterText;
	}

	/**
	 * Makes the list (see {@link #newFilteredList(Composite, int)}) and hooks its selection to the
	 * OK button and a double click (default selection) to {@link #handleDefaultSelected()}.
	 */
	protected FilteredList createFilteredList(Composite parent) {
		int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (fIsMultipleSelection ? SWT.MULTI : SWT.SINGLE);
		FilteredList list = newFilteredList(parent, style);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The GC measures the parent's font and is disposed even if measuring fails.
		GC gc = new GC(parent);
		try {
			// Example: an average character width of 7 pixels gives 420 pixels; a width of 0 falls
			// back to 400.
			data.widthHint = gc.getFontMetrics().getAverageCharacterWidth() > 0
					? (int) (gc.getFontMetrics().getAverageCharacterWidth() * LIST_WIDTH_CHARS)
					: 400;
			// Example: a 15 pixel line height gives 270 pixels for 18 lines.
			data.heightHint = gc.getFontMetrics().getHeight() * LIST_HEIGHT_LINES;
		} finally {
			gc.dispose();
		}
		list.setLayoutData(data);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSelectionChanged();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleDefaultSelected();
			}
		});
		fFilteredList = list;
		return list;
	}

	/**
	 * Makes the list widget of {@link #createFilteredList(Composite)}.
	 */
	FilteredList newFilteredList(Composite parent, int style) {
		return new FilteredList(parent, style, fRenderer, true, true);
	}

	ILabelProvider getRenderer() {
		return fRenderer;
	}

	/**
	 * Double click or Enter in the list: accepts the selection as OK would.
	 */
	protected void handleDefaultSelected() {
		if (validateCurrentSelection()) {
			buttonPressed(org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
		}
	}

	protected void handleSelectionChanged() {
		validateCurrentSelection();
	}

	/**
	 * Enables OK only while something is selected.
	 */
	protected boolean validateCurrentSelection() {
		// Before the buttons exist getOkButton is null, and only the result is computed.
		boolean valid = fFilteredList != null && fFilteredList.getSelectionIndices().length > 0;
		if (getOkButton() != null) {
			getOkButton().setEnabled(valid);
		}
		return valid;
	}

	protected void setListElements(Object[] elements) {
		if (fFilteredList != null) {
			fFilteredList.setElements(elements);
			if (fFilterText != null) {
				// Reapplies the current filter text so that new elements are filtered at once.
				fFilteredList.setFilter(fFilterText.getText());
			}
		}
	}

	protected void setSelection(Object[] selection) {
		if (fFilteredList != null) {
			fFilteredList.setSelection(selection);
		}
	}

	protected Object[] getSelectedElements() {
		// An empty array, never null, when the list was not created.
		return fFilteredList == null ? new Object[0] : fFilteredList.getSelection();
	}

	/**
	 * If auto resizing is on, widens the list so that the longest label fits (up to most of the
	 * screen width).
	 */
	protected void autoResize() {
		if (!fAutoResizeable || fFilteredList == null) {
			return;
		}
		GC gc = new GC(fFilteredList);
		int width = 0;
		try {
			// Measured with the list's own font, which the GC takes from the control.
			for (String label : fFilteredList.getAllLabels()) {
				width = Math.max(width, gc.textExtent(label).x);
			}
		} finally {
			gc.dispose();
		}
		// room for the icon, the margins and the scroll bar
		width += 64;
		Rectangle screen = fFilteredList.getDisplay().getPrimaryMonitor().getClientArea();
		// Example: a 1920 pixel wide client area caps the width at 1536.
		width = Math.min(width, screen.width * 4 / 5);
		// Assumes the GridData set in createFilteredList is still the layout data.
		GridData data = (GridData) fFilteredList.getLayoutData();
		// Only ever widens; the new hint takes effect at the next layout of the dialog.
		if (width > data.widthHint) {
			data.widthHint = width;
		}
	}

	@Override
	public void create() {
		super.create();
		// After super.create the buttons exist, so OK starts disabled unless something is
		// selected.
		validateCurrentSelection();
		if (fFilterText != null) {
			fFilterText.setFocus();
		}
	}
}
