/*
 * Shows a project's naming conventions in a checkable, sorted table and saves the project-local
 * ones when the page is applied or confirmed. createContents loads a global list and a local list
 * through ConventionStoreUtil and merges them into fAllConventionList, which is the table input.
 * Add, duplicate, edit, remove and check-box changes alter the local list and the merged list and
 * set fConvensionChanged. performApply and performOk write only the local list and send a rebuild
 * notification through RebuildOnNameChecksChangeDialog. Global rows are drawn gray and cannot be
 * checked, edited or removed from the buttons, and a single selected row is previewed as aligned
 * "key: value" lines.
 */
package ro.evvono.dvt.ui.properties;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * The workbench passes the page's element through setElement, and createContents reads the project
 * from that element, so setElement must be called before the page's contents are created.
 */
public class NamingConventionsPrefPage extends PreferencePage implements IWorkbenchPropertyPage {

	/**
	 * Column width used by formatPreviewText to align values. A key shorter than this is padded
	 * with spaces after its colon, so "Name" (4 characters) gets 11 spaces. A key of 15 or more
	 * characters gets no padding.
	 */
	private static final int MAX_FORMAT_TOKEN_LENGTH = 15;
	
	/**
	 * Splits on either a newline or a colon, so text made of "key:value" lines yields alternating
	 * key and value tokens.
	 */
	private static final Pattern TOKEN_SEPARATOR_PATTERN = Pattern.compile("[\\n:]");
	
	/** The current local project for these settings, or <code>null</code>. */
	private IProject fProject;

	/** True if a project specific setting is shown. */
	protected boolean fPerProject = false;

	/** The global conventions list */
	protected List<Convention> fGlobalConventionList;

	/** The local conventions list */
	private List<Convention> fLocalConventionList;

	/** All conventions from global + local only enabled are marked */
	private List<Convention> fAllConventionList;

	// Table component
	/** The table viewer */
	private CheckboxTableViewer fTableViewer;
	/** The Add Button */
	private Button fAddButton;
	/** The Edit Button */
	private Button fEditButton;
	/** The Duplicate Button */
	private Button fDuplicateButton;
	/** The Remove Button */
	private Button fRemoveButton;

	// Pattern viewer
	/** The pattern viewer */
	private SourceViewer fPatternViewer;
	/** The element */
	private IAdaptable fElement;
	/** The booliean value to see if any checker table have changed. */
	private boolean fConvensionChanged;

	/** If the user selected Apply, than ok, the names need to be recompiled. */
	private boolean fPerformedApply;

	/**
	 * fPerProject is set to true here, so setVisible always shows the project title. The three
	 * lists start empty and are filled only in createContents.
	 */
	public NamingConventionsPrefPage() {
		setMessage(NamingConventionsEditorMessages.RulePreferencePage_title_prj);
		setDescription(NamingConventionsEditorMessages.RulePreferencePage_message);
		fPerProject = true;
		fGlobalConventionList = new ArrayList<>();
		fLocalConventionList = new ArrayList<>();
		fAllConventionList = new ArrayList<>();
		fConvensionChanged = false;
		fPerformedApply = false;
	}

	/**
	 * Each of the five table columns gets its own instance. The cell's column index picks which
	 * Convention field is shown, and any index of 4 or above shows getLocation(false).
	 */
	static class NameCheckerLabelProvider extends StyledCellLabelProvider {
		private NameCheckerLabelProvider() {
		}

		public String getColumnText(Object element, int column) {
			Convention elem = (Convention) element;
			switch (column) {
			case 0:
				return elem.getLanguage();
			case 1:
				return elem.getName();
			case 2:
				return elem.getKind();
			case 3:
				return elem.getMatch();
			default:
				return elem.getLocation(false);
			}
		}

		@Override
		public void update(ViewerCell cell) {
			// Rebuilds the cell text on every update: the styler is applied over the whole text,
			// and only global conventions receive a foreground colour, so local ones keep the
			// table's default colour.
			Object element = cell.getElement();
			int index = cell.getColumnIndex();
			String text = getColumnText(element, index);

			StyledString styledString = new StyledString(text);
			StyledString.Styler grayStyler = new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					if (((Convention) element).isGlobal()) {
						textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
					}
				}
			};
			// Styling the range 0..length covers the whole text. An empty text gives an empty
			// range.
			styledString.setStyle(0, text.length(), grayStyler);

			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());
			// The image is cleared so no image is left over from an earlier render of the cell.
			cell.setImage(null);
		}
	}

	static class NameCheckerContentProvider implements IStructuredContentProvider {
		/**
		 * The input must be a List of Convention objects. Conventions whose getDeleted() is true
		 * are left out, and the rest are returned in list order before the viewer's sorter
		 * reorders them.
		 */
		public Object[] getElements(Object input) {
			List inputList = (List) input;
			List<Convention> allElements = new ArrayList<>();

			for (int i = 0; i < inputList.size(); i++) {
				Convention convention = (Convention) inputList.get(i);
				if (convention.getDeleted()) {
					continue;
				} else {
					allElements.add(convention);
				}
			}

			return allElements.toArray(new Convention[allElements.size()]);
		}

		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		}
	}

	@Override
	protected Control createContents(Composite container) {
		// The project may be null if the element does not adapt to IProject. That null is passed
		// on to the loaders and to EditNamingConventionsRuleDialog.
		fProject = getElement().getAdapter(IProject.class);

		try {
			// Load failures are only logged, and the page is still built with whatever the lists
			// hold at that point.
			ConventionStoreUtil.loadGlobal(fGlobalConventionList, fProject);
			ConventionStoreUtil.loadLocal(fLocalConventionList, fProject);

			// The merged list holds the global conventions first, then the local ones added
			// through ConventionStoreUtil.addAll. This list is the only input the table viewer
			// sees.
			fAllConventionList.clear();
			fAllConventionList.addAll(fGlobalConventionList);
			ConventionStoreUtil.addAll(fAllConventionList, fLocalConventionList);

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		Composite composite = new Composite(container, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Composite tableComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tableComposite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		tableComposite.setLayoutData(gd);

		// //////////////////////////////Making the table///////////////////////////////////////
		final Table table = new Table(tableComposite, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		// The width hint is a fixed pixel value, while the height hint is about ten text lines in
		// the current font.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 360;
		data.heightHint = convertHeightInCharsToPixels(10);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		fTableViewer = new CheckboxTableViewer(table);

		TableViewerColumn newTVC = new TableViewerColumn(fTableViewer, SWT.NONE);
		newTVC.setLabelProvider(new NameCheckerLabelProvider());
		newTVC.getColumn().setText(NamingConventionsEditorMessages.RulePreferencePage_column_language);

		newTVC = new TableViewerColumn(fTableViewer, SWT.NONE);
		newTVC.setLabelProvider(new NameCheckerLabelProvider());
		newTVC.getColumn().setText(NamingConventionsEditorMessages.RulePreferencePage_column_name);

		newTVC = new TableViewerColumn(fTableViewer, SWT.NONE);
		newTVC.setLabelProvider(new NameCheckerLabelProvider());
		newTVC.getColumn().setText(NamingConventionsEditorMessages.RulePreferencePage_column_context);

		newTVC = new TableViewerColumn(fTableViewer, SWT.NONE);
		newTVC.setLabelProvider(new NameCheckerLabelProvider());
		newTVC.getColumn().setText(NamingConventionsEditorMessages.RulePreferencePage_column_match);

		newTVC = new TableViewerColumn(fTableViewer, SWT.NONE);
		newTVC.setLabelProvider(new NameCheckerLabelProvider());
		newTVC.getColumn().setText(NamingConventionsEditorMessages.RulePreferencePage_column_location);

		// If the user selects a global convention from the table he is not able to modify, delete, or activate/deactivate it.
		table.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// SWT has already toggled the item's check box when this Selection event with
				// detail CHECK arrives. For a global row the event is vetoed and the check is
				// flipped back, so the box keeps its state. Redraw is suspended while the box is
				// flipped back and restored in finally.
				if (event.detail == SWT.CHECK && ((Convention) event.item.getData()).isGlobal()) {
					event.detail = SWT.NONE;
					event.type = SWT.NONE;
					event.doit = false;

					try {
						table.setRedraw(false);
						TableItem item = (TableItem) event.item;

						item.setChecked(!item.getChecked());
					} finally {
						table.setRedraw(true);
					}
				}
			}
		});

		fTableViewer.setContentProvider(new NameCheckerContentProvider());
		// Sorts by language and then by name, both ignoring case. Anything that is not a
		// Convention falls back to the default comparison. isSorterProperty returning true makes
		// every property update re-sort the table.
		fTableViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object o1, Object o2) {
				if (o1 instanceof Convention && o2 instanceof Convention) {
					Convention convention1 = (Convention) o1;
					Convention convention2 = (Convention) o2;

					int result = convention1.getLanguage().compareToIgnoreCase(convention2.getLanguage());
					if (result == 0)
						return convention1.getName().compareToIgnoreCase(convention2.getName());
					return result;
				}

				return super.compare(viewer, o1, o2);
			}

			@Override
			public boolean isSorterProperty(Object element, String property) {
				return true;
			}
		});

		// If the user pressed a double click on a global convention, he cannot edit it.
		fTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is checked. For a global one nothing happens,
				// and edit() itself does nothing unless exactly one row is selected.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Convention convention = (Convention) selection.getFirstElement();
				if (convention.isGlobal())
					return;
				else
					edit();
			}
		});

		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				onSelectionChanged();
			}
		});

		fTableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// For local conventions, the element's enabled flag follows the check box and the
				// page is marked changed. Global rows are ignored here, and their check toggles
				// are already reverted by the table's Selection listener.
				Convention d = (Convention) event.getElement();
				if (d.isGlobal())
					return;
				else {
					d.setEnabled(event.getChecked());
					convensionsChanged();
				}

			}
		});
		// //////////////////////////////End making the table///////////////////////////////////////

		Composite buttonComposite = new Composite(tableComposite, SWT.NULL);
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);

		fAddButton = new Button(buttonComposite, SWT.PUSH);
		fAddButton.setText(NamingConventionsEditorMessages.RulePreferencePage_new);
		fAddButton.setLayoutData(getButtonGridData());
		fAddButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				add();
			}
		});

		fDuplicateButton = new Button(buttonComposite, SWT.PUSH);
		fDuplicateButton.setText(NamingConventionsEditorMessages.RulePreferencePage_duplicate);
		fDuplicateButton.setLayoutData(getButtonGridData());
		fDuplicateButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				// Duplicate is enabled for any single selection, including a global row, so a
				// global convention can be copied into the local list through add(Convention).
				if (!(fTableViewer.getSelection() instanceof StructuredSelection))
					return;

				StructuredSelection selection = (StructuredSelection) fTableViewer.getSelection();
				if (!(selection.getFirstElement() instanceof Convention))
					return;

				Convention convention = (Convention) selection.getFirstElement();

				add(convention);
			}
		});

		fEditButton = new Button(buttonComposite, SWT.PUSH);
		fEditButton.setText(NamingConventionsEditorMessages.RulePreferencePage_edit);
		fEditButton.setLayoutData(getButtonGridData());
		fEditButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				edit();
			}
		});

		fRemoveButton = new Button(buttonComposite, SWT.PUSH);
		fRemoveButton.setText(NamingConventionsEditorMessages.RulePreferencePage_remove);
		fRemoveButton.setLayoutData(getButtonGridData());
		fRemoveButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				remove();
			}
		});

		createSeparator(buttonComposite);

		Label font_description_note = new Label(composite, SWT.NONE);
		font_description_note.setText(NamingConventionsEditorMessages.RulePreferencePage_font_description_note);
		data = new GridData();
		data.horizontalSpan = 2;
		font_description_note.setLayoutData(data);

		fPatternViewer = doCreateViewer(composite);

		Label case_sensitivity_note = new Label(composite, SWT.NONE);
		case_sensitivity_note.setText(NamingConventionsEditorMessages.RulePreferencePage_case_sensitivity_note);
		data = new GridData();
		data.horizontalSpan = 2;
		case_sensitivity_note.setLayoutData(data);

		// The input is set after the preview viewer exists, because setting it can raise selection
		// events whose handlers use fPatternViewer.
		fTableViewer.setInput(fAllConventionList);

		// getEnabledConventions reads the table items, so it only works once setInput has created
		// them. All checks are cleared first, so only enabled conventions end up checked.
		fTableViewer.setAllChecked(false);
		fTableViewer.setCheckedElements(getEnabledConventions());

		updateButtons();

		configureTableResizing(table);

		Dialog.applyDialogFont(composite);

		// The scroll bar is shown at the start. After that the resize listener shows or hides it
		// by comparing the column total with the client width.
		table.getHorizontalBar().setVisible(true);

		return composite;
	}

	private Label createSeparator(Composite buttonComposite) {
		Label separator = new Label(buttonComposite, SWT.NONE);
		separator.setVisible(false);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.heightHint = 4;
		separator.setLayoutData(gd);
		return separator;
	}

	/**
	 * Keeps the five column widths in proportion when the table is resized. fWidths holds the
	 * widths last set by this listener, starting at a sum of 440. When the table width becomes
	 * 540, diff is 100 and columns are scaled from right to left: 120+27, 40+9, 40+9 and 190+43.
	 * The leftmost column takes the remaining 12 to reach 62, so the total is exactly 540. Widths
	 * set by dragging a single column are not recorded in fWidths.
	 */
	private static void configureTableResizing(final Table table) {
		ControlAdapter resizer = new ControlAdapter() {
			private boolean fIsResizing = false;
			private int[] fWidths = new int[] { 50, 190, 40, 40, 120 };
			private int fSum = 50 + 190 + 40 + 40 + 120;

			@Override
			public void controlResized(ControlEvent e) {
				// setWidth on a column fires that column's own resize event, which re-enters this
				// listener. The flag makes those nested calls return at once.
				if (fIsResizing)
					return;
				try {
					fIsResizing = true;
					int tableWidth = 0;
					int width = table.getClientArea().width;

					if (e.widget == table) {
						TableColumn[] tableColumns = table.getColumns();

						int[] orig = new int[] { 70, 140, 70, 70, 90 };
						// Each column's floor is the smaller of its current width and its orig
						// value. A clamped column can make the total exceed newWidth, and then the
						// horizontal bar is shown.
						int[] min = new int[tableColumns.length];
						int sumMin = 0;
						for (int i = 0; i < tableColumns.length; i++) {
							min[i] = Math.min(fWidths[i], orig[i]);
							sumMin += min[i];
						}

						int newWidth;
						// When the current total is smaller than the client width, the table grows
						// to fill it. Otherwise it shrinks, but never below the sum of the floors.
						if (fSum < width)
							newWidth = width;
						else
							newWidth = Math.max(width, sumMin);

						int diff = newWidth - fSum;
						int rightDiff = diff;
						// When diff is 0, no width is changed and tableWidth stays 0, so the
						// horizontal bar is hidden.
						if (diff != 0) {
							// The first column receives the remainder of the distribution
							int[] order = new int[] { 4, 3, 2, 1, 0 };
							for (int i = 0; i < order.length; i++) {
								int col = order[i];
								int colWidth = fWidths[col];
								int newColWidth;
								if (fSum > 0) {
									int colDiff;
									if (i == order.length - 1) {
										colDiff = rightDiff;
									} else {
										// Integer division truncates toward zero. The leftmost
										// column therefore takes rightDiff, which absorbs the
										// rounding error of the other four columns.
										colDiff = colWidth * diff / fSum;
									}
									rightDiff -= colDiff;
									newColWidth = Math.max(min[col], colWidth + colDiff);
								} else {
									newColWidth = orig[col] * diff / 280;
								}
								tableColumns[col].setWidth(newColWidth);
								fWidths[col] = newColWidth;
								tableWidth += newColWidth;
							}
							fSum = tableWidth;
						}
						table.getHorizontalBar().setVisible(tableWidth > width);
					}
				} finally {
					fIsResizing = false;
					table.redraw();
				}
			}
		};
		table.addControlListener(resizer);
		TableColumn[] tableColumns = table.getColumns();
		for (int i = 0; i < tableColumns.length; i++) {
			tableColumns[i].addControlListener(resizer);
		}
	}

	/**
	 * Returns an array of the enabled elements shown in the table.
	 *
	 * @return the elements
	 */

	private Convention[] getEnabledConventions() {
		// Reads the rows currently in the table, not the lists, so deleted conventions are never
		// included. It returns an empty array until the viewer has been given its input.
		List<Convention> res = new ArrayList<>();
		for (TableItem item : fTableViewer.getTable().getItems()) {
			Convention element = (Convention) item.getData();
			if (element.getEnabled()) {
				res.add(element);
			}
		}

		return res.toArray(new Convention[res.size()]);
	}

	/**
	 * Creates the viewer to show the pattern and format of the selected Convention element.
	 *
	 * @param parent The parent composite
	 * @return the input viewer
	 */
	private SourceViewer doCreateViewer(Composite parent) {

		// The label and the read-only viewer each span both grid columns. The viewer uses the
		// JFace text font, which keeps the padded preview aligned when that font is fixed-width.
		Label label = new Label(parent, SWT.NONE);
		label.setText(NamingConventionsEditorMessages.RulePreferencePage_preview);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		SourceViewer viewer = createViewer(parent);
		viewer.setEditable(false);
		Control control = viewer.getControl();
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.heightHint = convertHeightInCharsToPixels(5);
		control.setLayoutData(data);
		Font font = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(font);
		return viewer;
	}

	/**
	 * Creates the source code viewer to show the selected Convention elements.
	 *
	 * @param parent The parent composite
	 * @return the source viewer
	 */
	protected SourceViewer createViewer(Composite parent) {
		// The viewer has no vertical ruler and uses a default configuration. An empty Document is
		// attached here because updateViewerInput writes through getDocument().
		SourceViewer viewer = new SourceViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		SourceViewerConfiguration configuration = new SourceViewerConfiguration();
		viewer.configure(configuration);
		IDocument document = new Document();
		viewer.setDocument(document);
		return viewer;
	}

	/**
	 * Returns a new button grid data.
	 *
	 * @return the button grid data
	 */
	private static GridData getButtonGridData() {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		return data;
	}

	/**
	 * Handles selection changed in viewer. Updates the preview and the buttons.
	 */
	private void onSelectionChanged() {
		// Updating the preview first and then the buttons keeps both in step with the same
		// selection.
		updateViewerInput();
		updateButtons();
	}

	/**
	 * Update the pattern viewer input.
	 */
	protected void updateViewerInput() {

		// Only a selection of exactly one row is previewed, using the convention's toString passed
		// through formatPreviewText. Any other selection size clears the preview.
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();

		if (selection.size() == 1) {
			Convention convention = (Convention) selection.getFirstElement();
			fPatternViewer.getDocument().set(formatPreviewText(convention.toString()));
		} else
			fPatternViewer.getDocument().set("");
	}

	/**
	 * Update the buttons in this pane
	 */
	protected void updateButtons() {
		// On an empty selection, data is null. Because the size tests come first in each
		// expression, isGlobal() is never called on it. Edit and Remove look only at the first
		// selected element to decide whether the selection is global.
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();

		if (selection == null)
			return;

		int selectionSize = selection.size();
		int elementSize = fTableViewer.getTable().getItemCount();
		Convention data = (Convention) selection.getFirstElement();

		fDuplicateButton.setEnabled(selectionSize == 1);
		fEditButton.setEnabled(selectionSize == 1 && !data.isGlobal());
		fRemoveButton.setEnabled(selectionSize > 0 && selectionSize <= elementSize && !data.isGlobal());
	}

	/**
	 * Opens a edit pattern dialog to add a pattern.
	 */
	private void add(Convention convention) {
		// The dialog is opened in add mode. On OK, the result is added to both the local list and
		// the merged list, the table is refreshed, the row is checked according to its enabled
		// flag and selected, and the page is marked changed. On cancel, nothing changes.
		Convention newConvention = editConvention(convention, false, true);
		if (newConvention != null) {
			ConventionStoreUtil.add(fLocalConventionList, newConvention);
			ConventionStoreUtil.add(fAllConventionList, newConvention);
			fTableViewer.refresh();
			fTableViewer.setChecked(newConvention, newConvention.getEnabled());
			fTableViewer.setSelection(new StructuredSelection(newConvention));
			convensionsChanged();
		}
	}

	private void add() {
		// Add starts the dialog from a blank convention, whose text fields are all empty strings.
		add(new Convention("", "", "", "", "", "", true));
	}

	/**
	 * Opens a dialog to edit (or add) an pattern. The result opened dialog is returned.
	 *
	 * @param convention The initial convention
	 * @param edit <code>true</code> if an existing pattern is edited, false if a new pattern is added.
	 * @param isNameModifiable whether the name is modifiable in the dialog
	 * @return the resulting convention, or <code>null</code> if the dialog was not confirmed
	 */
	protected Convention editConvention(Convention convention, boolean edit, boolean isNameModifiable) {
		// Returns the dialog's convention after OK, or null for any other return code from open().
		EditNamingConventionsRuleDialog dialog = new EditNamingConventionsRuleDialog(getShell(), convention, edit,
				isNameModifiable, fProject);
		if (dialog.open() == Window.OK) {
			Convention newConvention = dialog.getConvention();

			return newConvention;
		}
		return null;
	}

	/**
	 * Opens a edit pattern dialog to edit a pattern.
	 */
	private void edit() {
		// Does nothing unless exactly one row is selected.
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		Object[] objects = selection.toArray();
		if (objects == null || objects.length != 1) {
			return;
		}

		Convention data = (Convention) selection.getFirstElement();
		// Global conventions should never get in here.
		edit(data);
	}

	/**
	 * Opens a edit pattern dialo to edit a pattern.
	 *
	 * @param convention The Convention to edit
	 */
	private void edit(Convention convention) {
		// When the name changes, the user is asked whether to create a new entry. Yes adds the
		// result as a separate local convention and leaves the original untouched. No falls
		// through and renames the original in place. An unchanged name also updates in place.
		Convention newConvention = editConvention(convention, true, true);
		if (newConvention != null) {
			if (!newConvention.getName().equals(convention.getName())) {
				if (MessageDialog.openQuestion(getShell(),
						NamingConventionsEditorMessages.RulePreferencePage_question_create_new_title,
						NamingConventionsEditorMessages.RulePreferencePage_question_create_new_message)) {
					ConventionStoreUtil.add(fLocalConventionList, newConvention);
					convensionsChanged();
					ConventionStoreUtil.add(fAllConventionList, newConvention);
					fTableViewer.refresh();
					fTableViewer.setSelection(new StructuredSelection(newConvention));
					fTableViewer.setChecked(newConvention, newConvention.getEnabled());
					fTableViewer.refresh();

					onSelectionChanged();
					return;
				}
			}

			// Fields are copied into the existing object rather than replacing it, so the same
			// instance stays in both lists and in the table. The page is marked changed only when
			// the result differs under equals.
			if (!convention.equals(newConvention)) {
				convensionsChanged();
			}

			convention.setName(newConvention.getName());
			convention.setKind(newConvention.getKind());
			convention.setDescription(newConvention.getDescription());
			convention.setPatternString(newConvention.getPatternString());
			convention.setMatch(newConvention.getMatch());
			convention.setEnabled(newConvention.getEnabled());

			fTableViewer.refresh(convention);
			fTableViewer.setSelection(new StructuredSelection(convention));
			fTableViewer.setChecked(convention, convention.getEnabled());
			fTableViewer.refresh();

			onSelectionChanged();
			return;
		}

	}

	/**
	 * Formats a message with one argument.
	 *
	 * @param message the message
	 * @param binding the binding parameter
	 *
	 * @return the formated message
	 */
	public static String messageFormat(String message, Object binding) {
		// MessageFormat replaces {0} in the message with the binding.
		return MessageFormat.format(message, binding);
	}

	/**
	 * Removes the patterns selected in the list.
	 */
	private void remove() {
		// Each selected convention is passed to ConventionStoreUtil.delete without a global check
		// here, which relies on the Remove button being disabled for global selections. The
		// refresh re-runs the content provider, which leaves out conventions reporting
		// getDeleted().
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Convention convention = (Convention) iter.next();

			ConventionStoreUtil.delete(convention);
		}

		// The page is marked changed even when the selection was empty.
		convensionsChanged();
		fTableViewer.refresh();
	}

	/**
	 * Overrides to initialize the title based on preference scope.
	 *
	 * @param visibility <code>true</code> if visible, <code>false</code> if invisible
	 */
	@Override
	public void setVisible(boolean visibility) {
		// The title is refreshed each time the page becomes visible, chosen by fPerProject.
		super.setVisible(visibility);

		if (visibility == true) {
			if (fPerProject) {
				setTitle(NamingConventionsEditorMessages.RulePreferencePage_title_prj);
			} else {
				setTitle(NamingConventionsEditorMessages.RulePreferencePage_title_glb);
			}
		}
	}

	/**
	 * Open an error dialog about a problem saving Conventions.
	 */
	private void openWriteErrorDialog() {
		String title = NamingConventionsEditorMessages.RulePreferencePage_error_write_title;
		String message = NamingConventionsEditorMessages.RulePreferencePage_error_write_message;

		MessageDialog.openError(getShell(), title, message);
	}

	/**
	 * Returns the viewer used to display the preview of the selected convention.
	 *
	 * @return the Viewer
	 */
	protected SourceViewer getViewer() {
		return fPatternViewer;
	}

	/**
	 * Returns the <code>CheckboxTableViewer</code> used to display the list of conventions.
	 *
	 * @return the CheckboxTableViewer
	 */
	protected TableViewer getTableViewer() {
		return fTableViewer;
	}

	public IAdaptable getElement() {
		return fElement;
	}

	public void setElement(IAdaptable element) {
		fElement = element;
	}

	@Override
	public void performApply() {

		// With no changes, the superclass's performOk is called and nothing is saved or reloaded.
		if (!fConvensionChanged) {
			super.performOk();
			return;
		}

		try {
			// Only the local list is written. The project's ".dvt" member is then refreshed one
			// level deep so that the workspace picks up the written files.
			ConventionStoreUtil.save(fLocalConventionList, fProject);

			IResource dvtDirectory = fProject.findMember(".dvt");
			dvtDirectory.refreshLocal(IResource.DEPTH_ONE, null);
			// Records that a save happened, so that performCancel still sends the rebuild
			// notification for changes already on disk.
			fPerformedApply = true;
		} catch (IOException e) {
			// A write failure shows the error dialog and returns before the reload, so the user's
			// unsaved edits stay in the lists.
			openWriteErrorDialog();
			return;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// The lists are cleared and reloaded from the store so the table shows what was actually
		// saved. fConvensionChanged stays true, so a later OK saves and notifies again.
		fLocalConventionList.clear();
		fGlobalConventionList.clear();
		fAllConventionList.clear();

		try {
			ConventionStoreUtil.loadGlobal(fGlobalConventionList, fProject);
			ConventionStoreUtil.loadLocal(fLocalConventionList, fProject);
			fAllConventionList.addAll(fGlobalConventionList);
			ConventionStoreUtil.addAll(fAllConventionList, fLocalConventionList);
		} catch (IOException | CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		fTableViewer.refresh();
		// The check states are recomputed because the lists now hold the reloaded conventions, not
		// the objects the old checks referred to.
		fTableViewer.setCheckedElements(getEnabledConventions());
		fTableViewer.refresh();

		super.performOk();
	}

	@Override
	public boolean performCancel() {
		// Cancel after a successful Apply still sends the rebuild notification, because those
		// saved changes are not rolled back.
		if (fPerformedApply && fProject != null) {
			RebuildOnNameChecksChangeDialog.getInstance().setChanged(RebuildOnNameChecksChangeDialog.CHANGED_PATH, fProject);
			RebuildOnNameChecksChangeDialog.getInstance().sendNotification();
		}

		return super.performCancel();
	}

	@Override
	public boolean performOk() {
		// With no changes, nothing is saved and no notification is sent.
		if (!fConvensionChanged) {
			return super.performOk();
		}

		// The notification is sent before saving, and only when there is a project.
		if (fConvensionChanged && fProject != null) {
			RebuildOnNameChecksChangeDialog.getInstance().setChanged(RebuildOnNameChecksChangeDialog.CHANGED_PATH, fProject);
			RebuildOnNameChecksChangeDialog.getInstance().sendNotification();
		}

		try {
			ConventionStoreUtil.save(fLocalConventionList, fProject);

			// With no project, the save is still attempted with a null project, but no workspace
			// refresh is done.
			if (fProject != null) {
				IResource dvtDirectory = fProject.findMember(".dvt");
				dvtDirectory.refreshLocal(IResource.DEPTH_ONE, null);
			}

		} catch (IOException e) {
			// A write failure shows the error dialog, and execution still goes on to the
			// superclass's performOk.
			openWriteErrorDialog();
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return super.performOk();
	}

	/**
	 * Within this class the flag is set to false only in the constructor. Once any change sets it,
	 * it stays true for the life of the page.
	 */
	public void convensionsChanged() {
		this.fConvensionChanged = true;
	}

	private String formatPreviewText(String pattern) {

		StringBuilder result = new StringBuilder();

		// For an input of "Name:abc\nKind:x", split yields [Name, abc, Kind, x], and the result is
		// "Name:" with 11 spaces, then "abc\n", then "Kind:" with 11 spaces, then "x\n".
		String[] tokens = DVTStringUtil.split(TOKEN_SEPARATOR_PATTERN, pattern);

		// Tokens are consumed in key/value pairs. A trailing token with no partner is dropped,
		// because the loop stops before the last index.
		for (int i = 0; i < tokens.length - 1; i += 2) {

			result.append(tokens[i]).append(":"); 
			for (int j = tokens[i].length(); j < MAX_FORMAT_TOKEN_LENGTH; j++) {
				result.append(" "); 
			}

			result.append(tokens[i + 1]).append("\n"); 

		}

		return result.toString();

	}
}
