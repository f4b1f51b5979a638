package ro.evvono.dvt.diagrams.uml.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A list of elements shown through a label provider, narrowed by a filter typed by the user.<br>
 * The filter matches the start of the labels; '*' stands for any text and '?' for any character.
 */
public class FilteredList extends Composite {

	protected final Table fList;

	private LabelProvider labelProvider;
	private final boolean ignoreCase;
	private final boolean allowDuplicates;
	private final boolean matchEmptyString;
	/**
	 * UML type lists are shown sorted by label
	 */
	private final boolean isUML;
	/**
	 * Whether elements with the same label are shown as one row
	 */
	private boolean textUnique;
	private String filter = "";
	/**
	 * The array passed in is kept, not copied, so later changes to it show at the next update;
	 * getElements returns a copy.
	 */
	private Object[] elements = new Object[0];
	/**
	 * The elements of each shown row, in row order
	 */
	private final List<List<Object>> rows = new ArrayList<>();

	/**
	 * @param style             the style of the list (SWT.SINGLE or SWT.MULTI, SWT.BORDER)
	 * @param allowDuplicates   whether an element given twice is shown twice
	 * @param matchEmptyString  whether an empty filter shows every element, or none
	 * @param isUML             whether the elements are shown sorted by label
	 */
	public FilteredList(Composite parent, int style, LabelProvider labelProvider, boolean ignoreCase,
			boolean allowDuplicates, boolean matchEmptyString, boolean isUML) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		fList = new Table(this, style);
		fList.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.labelProvider = labelProvider;
		this.ignoreCase = ignoreCase;
		this.allowDuplicates = allowDuplicates;
		this.matchEmptyString = matchEmptyString;
		this.isUML = isUML;
	}

	public LabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		updateList();
	}

	public void setTextUnique(boolean textUnique) {
		this.textUnique = textUnique;
		updateList();
	}

	public void setElements(Object[] elements) {
		this.elements = elements != null ? elements : new Object[0];
		updateList();
	}

	/**
	 * @return all the elements, shown or not
	 */
	public Object[] getElements() {
		return elements.clone();
	}

	public void setFilter(String filter) {
		this.filter = filter != null ? filter : "";
		updateList();
	}

	public String getFilter() {
		return filter;
	}

	public void addSelectionListener(SelectionListener listener) {
		fList.addSelectionListener(listener);
	}

	/**
	 * @return the elements of the selected rows
	 */
	public Object[] getSelection() {
		List<Object> selection = new ArrayList<>();
		for (int index : fList.getSelectionIndices()) {
			// Indices beyond the rows yield nothing.
			if (index < rows.size()) {
				selection.addAll(rows.get(index));
			}
		}
		return selection.toArray();
	}

	/**
	 * Selects the rows of the given elements.
	 */
	public void setSelection(Object[] selection) {
		List<Integer> indices = new ArrayList<>();
		List<Object> selected = Arrays.asList(selection != null ? selection : new Object[0]);
		for (int i = 0; i < rows.size(); i++) {
			for (Object element : rows.get(i)) {
				// Elements are matched with equals, and a row is selected when any of its elements
				// is in the selection.
				if (selected.contains(element)) {
					indices.add(i);
					break;
				}
			}
		}
		fList.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * Selects the rows at the given indices; indices past the end are ignored.
	 */
	public void setSelection(int[] indices) {
		fList.setSelection(indices);
	}

	private String labelOf(Object element) {
		// Without a label provider, a null element is labelled "null"; a null label becomes empty,
		// so filtering and sorting never see null.
		String text = labelProvider != null ? labelProvider.getText(element) : String.valueOf(element);
		return text != null ? text : "";
	}

	private void updateList() {
		// After disposal, the setters still store their values, but the table is left untouched.
		if (fList.isDisposed()) {
			return;
		}
		Pattern pattern = filterPattern();
		Map<String, List<Object>> byText = new LinkedHashMap<>();
		List<List<Object>> shown = new ArrayList<>();
		List<Object> seen = new ArrayList<>();
		for (Object element : elements) {
			// Duplicates are found with equals, and only the first occurrence is kept. The check
			// happens before filtering, so a dropped duplicate never shows, even under another
			// label.
			if (!allowDuplicates && seen.contains(element)) {
				continue;
			}
			seen.add(element);
			String text = labelOf(element);
			// The pattern must match the whole label, but its trailing ".*" makes it a prefix
			// match: "ab" matches "abc" but not "xab", while "*ab" matches both.
			if (pattern == null || !pattern.matcher(text).matches()) {
				continue;
			}
			// Elements with the same label join the row of the first one, and selecting that row
			// returns all of them.
			if (textUnique) {
				List<Object> row = byText.get(text);
				if (row != null) {
					row.add(element);
					continue;
				}
				row = new ArrayList<>(1);
				row.add(element);
				byText.put(text, row);
				shown.add(row);
			} else {
				List<Object> row = new ArrayList<>(1);
				row.add(element);
				shown.add(row);
			}
		}
		// Rows are ordered by the label of their first element, ignoring case; List.sort is
		// stable, so equal labels keep their element order.
		if (isUML) {
			Comparator<List<Object>> byLabel = Comparator.comparing(row -> labelOf(row.get(0)),
					String.CASE_INSENSITIVE_ORDER);
			shown.sort(byLabel);
		}
		rows.clear();
		rows.addAll(shown);
		// Rebuilding the items drops the current selection.
		fList.removeAll();
		for (List<Object> row : rows) {
			TableItem item = new TableItem(fList, SWT.NONE);
			item.setText(labelOf(row.get(0)));
			if (labelProvider != null) {
				item.setImage(labelProvider.getImage(row.get(0)));
			}
			// The item data holds only the first element; getSelection goes through rows to return
			// them all.
			item.setData(row.get(0));
		}
	}

	/**
	 * @return the pattern the shown labels match, or null when nothing is shown
	 */
	private Pattern filterPattern() {
		// An empty filter with matchEmptyString gives the pattern ".*", which shows every element.
		if (filter.isEmpty() && !matchEmptyString) {
			return null;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : filter.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				// Each character is quoted, so characters such as '.' or '(' match themselves.
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		regex.append(".*");
		// DOTALL lets '*' and '?' match line breaks in labels too.
		return Pattern.compile(regex.toString(), (ignoreCase ? Pattern.CASE_INSENSITIVE : 0) | Pattern.DOTALL);
	}
}
