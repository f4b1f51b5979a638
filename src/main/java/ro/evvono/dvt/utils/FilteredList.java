package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A list of elements, shown by their labels (sorted), that shows only the elements matching a
 * filter. By default an element matches when its label starts with the filter text (wildcards
 * '*' and '?' allowed); a {@link FilterMatcher} can change that. Each table item holds its element
 * as data.
 */
public class FilteredList extends Composite {

	/**
	 * Decides which elements match the filter.
	 */
	public interface FilterMatcher {
		/**
		 * Sets the filter text; called before {@link #match(Object)} for a new filter.
		 */
		void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards);

		boolean match(Object element);
	}

	private final class DefaultFilterMatcher implements FilterMatcher {
		private StringMatcher fMatcher;

		@Override
		public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
			// The trailing '*' makes the default a prefix match, so filter "ab" matches "abc".
			fMatcher = new StringMatcher(pattern + '*', ignoreCase, ignoreWildCards);
		}

		@Override
		public boolean match(Object element) {
			return fMatcher.match(getLabel(element));
		}
	}

	private final Table fTable;

	private ILabelProvider fLabelProvider;

	private final boolean fIgnoreCase;

	private final boolean fMatchEmptyString;

	private FilterMatcher fFilterMatcher = new DefaultFilterMatcher();

	private Object[] fElements = new Object[0];

	/** the shown elements, in table order */
	private final List<Object> fShown = new ArrayList<>();

	private String fFilter = ""; //$NON-NLS-1$

	/**
	 * @param style
	 *            table style bits (e.g. SWT.SINGLE or SWT.MULTI)
	 * @param matchEmptyString
	 *            whether an empty filter shows all elements (else none)
	 */
	public FilteredList(Composite parent, int style, ILabelProvider labelProvider, boolean ignoreCase,
			boolean matchEmptyString) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		fTable = new Table(this, style);
		fLabelProvider = labelProvider;
		fIgnoreCase = ignoreCase;
		fMatchEmptyString = matchEmptyString;
	}

	private String getLabel(Object element) {
		String label = fLabelProvider.getText(element);
		return label == null ? "" : label; //$NON-NLS-1$
	}

	public ILabelProvider getLabelProvider() {
		return fLabelProvider;
	}

	/**
	 * Sets the elements, sorted by their labels, and shows those that match the filter.
	 */
	public void setElements(Object[] elements) {
		// A copy, so sorting does not reorder the caller's array. Null counts as no elements.
		fElements = elements == null ? new Object[0] : elements.clone();
		// Case-insensitive label order. It is also the table order, since filtering keeps it.
		Comparator<Object> byLabel = (a, b) -> getLabel(a).compareToIgnoreCase(getLabel(b));
		Arrays.sort(fElements, byLabel);
		updateList();
	}

	public void setFilterMatcher(FilterMatcher filterMatcher) {
		fFilterMatcher = filterMatcher;
		updateList();
	}

	public void setFilter(String filter) {
		fFilter = filter == null ? "" : filter; //$NON-NLS-1$
		updateList();
	}

	public String getFilter() {
		return fFilter;
	}

	private void updateList() {
		if (fTable.isDisposed()) {
			return;
		}
		fShown.clear();
		// An empty filter shows nothing unless matchEmptyString is set, and the matcher is then
		// not called.
		if (!fFilter.isEmpty() || fMatchEmptyString) {
			fFilterMatcher.setFilter(fFilter, fIgnoreCase, false);
			for (Object element : fElements) {
				if (fFilterMatcher.match(element)) {
					fShown.add(element);
				}
			}
		}
		// No redraw while the items are rebuilt one by one.
		fTable.setRedraw(false);
		fTable.removeAll();
		for (Object element : fShown) {
			TableItem item = new TableItem(fTable, SWT.NONE);
			item.setText(getLabel(element));
			item.setImage(fLabelProvider.getImage(element));
			item.setData(element);
		}
		fTable.setRedraw(true);
		// The first shown element is selected after each refill. Listeners hear of it, with a null
		// item when nothing is shown.
		if (!fShown.isEmpty()) {
			fTable.setSelection(0);
		}
		notifySelectionListeners();
	}

	private void notifySelectionListeners() {
		Event event = new Event();
		TableItem[] selected = fTable.getSelection();
		event.item = selected.length > 0 ? selected[0] : null;
		fTable.notifyListeners(SWT.Selection, event);
	}

	/**
	 * @return true if no element is shown
	 */
	public boolean isEmpty() {
		return fShown.isEmpty();
	}

	public void addSelectionListener(SelectionListener listener) {
		fTable.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		fTable.removeSelectionListener(listener);
	}

	/**
	 * Selects the shown elements at the indices.
	 */
	public void setSelection(int[] indices) {
		fTable.setSelection(indices);
		notifySelectionListeners();
	}

	/**
	 * Selects the given elements where they are shown.
	 */
	public void setSelection(Object[] elements) {
		if (elements == null) {
			return;
		}
		List<Integer> indices = new ArrayList<>();
		for (Object element : elements) {
			// List.indexOf goes by equals, so only the first equal shown element is selected.
			// Elements not shown are skipped, and if none is shown the selection stays.
			int index = fShown.indexOf(element);
			if (index >= 0) {
				indices.add(index);
			}
		}
		if (indices.isEmpty()) {
			return;
		}
		setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
	}

	public int[] getSelectionIndices() {
		return fTable.getSelectionIndices();
	}

	public int getSelectionIndex() {
		return fTable.getSelectionIndex();
	}

	/**
	 * @return the selected elements
	 */
	public Object[] getSelection() {
		int[] indices = fTable.getSelectionIndices();
		Object[] selection = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// Table indices are valid in fShown because updateList fills both in the same order.
			selection[i] = fShown.get(indices[i]);
		}
		return selection;
	}

	/**
	 * @return the labels of all the elements (shown or not)
	 */
	String[] getAllLabels() {
		String[] labels = new String[fElements.length];
		for (int i = 0; i < fElements.length; i++) {
			labels[i] = getLabel(fElements[i]);
		}
		return labels;
	}

	@Override
	public boolean setFocus() {
		return fTable.setFocus();
	}
}
