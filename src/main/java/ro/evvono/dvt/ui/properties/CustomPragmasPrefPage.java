package ro.evvono.dvt.ui.properties;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.swt.graphics.GC;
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
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaStoreUtil;

public class CustomPragmasPrefPage extends PreferencePage implements IWorkbenchPropertyPage {

	/**
	 * Project adapted from the page element in createContents; performOk and performCancel check
	 * it for null before using it.
	 */
	private IProject fProject;

	protected List<CustomPragma> fGlobalCustomPragmasList;

	private List<CustomPragma> fLocalCustomPragmasList;

	private List<CustomPragma> fAllCustomPragmasList;


	private CheckboxTableViewer fTableViewer;

	private Button fAddButton;

	private Button fEditButton;

	private Button fDuplicateButton;

	private Button fRemoveButton;

	private SourceViewer fPatternViewer;

	private IAdaptable fElement;

	/**
	 * Dirty flag set only by customPragmasChanged and never cleared in this class, so once set
	 * every later apply or OK saves again.
	 */
	private boolean fCustomPragmasChanged;
	/**
	 * Set only after a successful save and folder refresh in performApply, so that performCancel
	 * still triggers the rebuild notification for data that is already on disk.
	 */
	private boolean fPerformedApply;

	/**
	 * Constructor.
	 */
	public CustomPragmasPrefPage() {
		setMessage(CustomPragmasEditorMessages.PragmaPreferencePage_title_prj);
		setDescription(CustomPragmasEditorMessages.PragmaPreferencePage_message);

		fGlobalCustomPragmasList = new ArrayList<CustomPragma>();
		fLocalCustomPragmasList = new ArrayList<CustomPragma>();
		fAllCustomPragmasList = new ArrayList<CustomPragma>();

		fCustomPragmasChanged = false;
		fPerformedApply = false;
	}

	static class CustomPragmaLabelProvider extends StyledCellLabelProvider {

		private CustomPragmaLabelProvider() {
		}

		public String getColumnText(Object element, int columnIndex) {
			CustomPragma customPragma = (CustomPragma) element;

			switch (columnIndex) {
			case 0:
				return customPragma.getStartPragma();

			case 1:
				return customPragma.getEndPragma();

			case 2:
				return customPragma.isReadOnly() ? "YES": "NO";
						
			case 3:
				return customPragma.isColorEnabled() ? "": "NONE";

			default:
				return "";
			}
		}

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			int columnIndex = cell.getColumnIndex();
			
			String text = this.getColumnText(element, columnIndex);
			
			//set background for 'Color' cell
			CustomPragma customPragma = (CustomPragma) element;
			if (columnIndex == 3 && customPragma.isColorEnabled()) {
				cell.setBackground(customPragma.getColor());
			} else {
				cell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}

			StyledString styledString = new StyledString(text);
			
			//clear style
			StyledString.Styler noStyle = new StyledString.Styler() {
				public void applyStyles(TextStyle textStyle) {}
			};
			styledString.setStyle(0, text.length(), noStyle);

			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());
			cell.setImage(null);
		}
		
	}

	static class CustomPragmasContentProvider implements IStructuredContentProvider {

		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object input) {
			List inputList = (List) input;
			List<CustomPragma> customPragmas = new ArrayList<CustomPragma>();

			for (int i = 0; i < inputList.size(); i++) {
				Object inputElement = inputList.get(i);

				if (((inputElement instanceof CustomPragma)) && !(((CustomPragma) inputElement).isDeleted())) {
					customPragmas.add((CustomPragma) inputElement);
				}
			}

			return customPragmas.toArray(new CustomPragma[customPragmas.size()]);
		}

		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
		}
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite ancestor) {
		// getElement must already be set; getAdapter can yield null when the element does not
		// adapt to IProject.
		fProject = getElement().getAdapter(IProject.class);

		CustomPragmaStoreUtil.loadGlobal(fGlobalCustomPragmasList);
		CustomPragmaStoreUtil.loadLocal(fLocalCustomPragmasList, fProject);

		// Clears before merging so that a second call to createContents does not duplicate entries
		// in the viewer input.
		fAllCustomPragmasList.clear();
		fAllCustomPragmasList.addAll(fGlobalCustomPragmasList);
		CustomPragmaStoreUtil.addAll(fAllCustomPragmasList, fLocalCustomPragmasList);

		Composite parent = new Composite(ancestor, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		Composite innerParent = new Composite(parent, SWT.NONE);
		GridLayout innerLayout = new GridLayout();
		innerLayout.numColumns = 2;
		innerLayout.marginHeight = 0;
		innerLayout.marginWidth = 0;
		innerParent.setLayout(innerLayout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		innerParent.setLayoutData(gd);

		// SWT.CHECK gives each row a checkbox, and SWT.MULTI lets remove act on several selected
		// rows at once.
		Table table = new Table(innerParent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 360;
		data.heightHint = convertHeightInCharsToPixels(10);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		fTableViewer = new CheckboxTableViewer(table);

		// Columns are created in the order that getColumnText, the label provider's update and the
		// PaintItem listener rely on, with color at index 3.
		TableViewerColumn startTokenColumn = new TableViewerColumn(fTableViewer, SWT.NONE);
		startTokenColumn.setLabelProvider(new CustomPragmaLabelProvider());
		startTokenColumn.getColumn().setText(CustomPragmasEditorMessages.RulePreferencePage_column_start);

		TableViewerColumn endTokenColumn = new TableViewerColumn(fTableViewer, SWT.NONE);
		endTokenColumn.setLabelProvider(new CustomPragmaLabelProvider());
		endTokenColumn.getColumn().setText(CustomPragmasEditorMessages.RulePreferencePage_column_end);
		
		TableViewerColumn readOnlyColumn = new TableViewerColumn(fTableViewer, SWT.NONE);
		readOnlyColumn.setLabelProvider(new CustomPragmaLabelProvider());
		readOnlyColumn.getColumn().setText(CustomPragmasEditorMessages.RulePreferencePage_column_read_only);
		
		TableViewerColumn colorColumn = new TableViewerColumn(fTableViewer, SWT.NONE);
		colorColumn.setLabelProvider(new CustomPragmaLabelProvider());
		colorColumn.getColumn().setText(CustomPragmasEditorMessages.RulePreferencePage_column_color);

		// global pragmas cannot be checked or unchecked; revert the check change
		table.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					Object element = event.item.getData();
					if (!(element instanceof CustomPragma))
						return;

					if (((CustomPragma) element).isGlobal()) {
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
			}
		});

		fTableViewer.setContentProvider(new CustomPragmasContentProvider());
		fTableViewer.setSorter(new ViewerSorter() {

			public int compare(Viewer viewer, Object object1, Object object2) {
				if (object1 instanceof CustomPragma && object2 instanceof CustomPragma) {
					CustomPragma left = (CustomPragma) object1;
					CustomPragma right = (CustomPragma) object2;

					return left.getName().compareToIgnoreCase(right.getName());
				}

				return super.compare(viewer, object1, object2);
			}

			// Returning true makes every property update re-sort the table.
			public boolean isSorterProperty(Object element, String property) {
				return true;
			}
		});
		fTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent e) {
				StructuredSelection selection = (StructuredSelection) e.getSelection();
				Object customPragma = selection.getFirstElement();

				if (!(customPragma instanceof CustomPragma))
					return;

				if (!((CustomPragma) customPragma).isGlobal()) {
					edit();
				}
			}
		});
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent e) {
				CustomPragmasPrefPage.this.selectionChanged();
			}
		});
		fTableViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (!(element instanceof CustomPragma))
					return;

				CustomPragma pragma = (CustomPragma) element;
				if (!pragma.isGlobal()) {
					pragma.setEnabled(event.getChecked());
					customPragmasChanged();
				}
			}
		});

		Composite buttons = new Composite(innerParent, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);

		fAddButton = new Button(buttons, SWT.PUSH);
		fAddButton.setText(CustomPragmasEditorMessages.RulePreferencePage_new);
		fAddButton.setLayoutData(getButtonGridData());
		fAddButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				add();
			}
		});

		fDuplicateButton = new Button(buttons, SWT.PUSH);
		fDuplicateButton.setText(CustomPragmasEditorMessages.RulePreferencePage_duplicate);
		fDuplicateButton.setLayoutData(getButtonGridData());
		fDuplicateButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				if (!(fTableViewer.getSelection() instanceof StructuredSelection))
					return;

				StructuredSelection selection = (StructuredSelection) fTableViewer.getSelection();
				if (!(selection.getFirstElement() instanceof CustomPragma))
					return;

				CustomPragma customPragma = (CustomPragma) selection.getFirstElement();

				add(customPragma);
			}
		});

		fEditButton = new Button(buttons, SWT.PUSH);
		fEditButton.setText(CustomPragmasEditorMessages.RulePreferencePage_edit);
		fEditButton.setLayoutData(getButtonGridData());
		fEditButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				edit();
			}
		});

		fRemoveButton = new Button(buttons, SWT.PUSH);
		fRemoveButton.setText(CustomPragmasEditorMessages.RulePreferencePage_remove);
		fRemoveButton.setLayoutData(getButtonGridData());
		fRemoveButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				remove();
			}
		});

		// An invisible 4-pixel label that adds vertical space below the buttons.
		createSeparator(buttons);

		Label font_description_note = new Label(parent, SWT.NONE);
		font_description_note.setText(CustomPragmasEditorMessages.RulePreferencePage_font_description_note);
		data = new GridData();
		data.horizontalSpan = 2;
		font_description_note.setLayoutData(data);

		fPatternViewer = doCreateViewer(parent);

		fTableViewer.setInput(fAllCustomPragmasList);
		fTableViewer.setAllChecked(false);
		fTableViewer.setCheckedElements(getEnabledCustomPragmas());
		updateButtons();

		// Must follow column creation, because the resizer is attached only to the columns that
		// exist when it is called.
		configureTableResizing(table);
		
		fTableViewer.getTable().addListener(SWT.PaintItem, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if (event.index != 3 || !(event.item.getData() instanceof CustomPragma)) {
					return;
				}
				
				CustomPragma customPragma = (CustomPragma) event.item.getData();
				GC gc = event.gc;
				
				if (!customPragma.isColorEnabled()) {
					return;
				}
				
				gc.setBackground(customPragma.getColor());
				gc.fillRectangle(event.x, event.y, colorColumn.getColumn().getWidth(), event.height);
			}
		});

		Dialog.applyDialogFont(parent);
		// Shown at first; the resizer later shows the bar only when the columns are wider than the
		// client area.
		table.getHorizontalBar().setVisible(true);
		return parent;
	}

	private Label createSeparator(Composite parent) {
		final Label separator = new Label(parent, SWT.NONE);
		separator.setVisible(false);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.heightHint = 4;
		separator.setLayoutData(gd);
		return separator;
	}

	/*
	 * Configures the auto-size column handling for the given table.
	 */
	private static void configureTableResizing(Table table) {
		// Spreads any change in table width over the four columns in proportion to their current
		// widths, which start at 90, 90, 70 and 50 (sum 300); the fixed arrays assume exactly four
		// columns.
		class AutoResizer extends ControlAdapter {
			/**
			 * Guards against re-entry, because setWidth on a column fires a resize event back into
			 * this same listener.
			 */
			private boolean fIsResizing = false;

			private final int[] fWidths = new int[] { 90, 90, 70, 50 };

			private int fSum = 300;

			/*
			 * @see ControlListener#controlResized(ControlEvent)
			 */
			public void controlResized(ControlEvent e) {
				if (fIsResizing)
					return;

				try {
					fIsResizing = true;
					int tableWidth = 0;
					int clientAreaWidth = table.getClientArea().width;
					// Only a resize of the table itself redistributes widths; events from columns
					// the user drags pass through to the redraw in finally.
					if (e.widget == table) {
						TableColumn[] columns = table.getColumns();

						int[] initial = new int[] { 90, 90, 70, 50 };
						int[] minimums = new int[columns.length];

						int minSum = 0;
						for (int i = 0; i < columns.length; i++) {
							// Each column's floor is the smaller of its current and initial width,
							// so the table keeps the full initial widths until one column has been
							// shrunk below its starting size.
							minimums[i] = Math.min(fWidths[i], initial[i]);
							minSum += minimums[i];
						}

						// Grows to the client area when the columns are narrower than it;
						// otherwise shrinks toward it but not below the sum of the minimums.
						int newWidth = fSum < clientAreaWidth ? clientAreaWidth : Math.max(clientAreaWidth, minSum);

						int toDistribute = newWidth - fSum;

						int lastPart = toDistribute;
						if (toDistribute != 0) {
							// Columns are visited from 3 down to 0 so that column 0 takes the
							// rounding remainder; for example, with a client width of 400 and fSum
							// 300 the 100 extra pixels become 16, 23, 30 and 31, giving widths 66,
							// 93, 120 and 121, which sum to 400.
							int[] iteration = new int[] { 3, 2, 1, 0 };
							for (int i = 0; i < iteration.length; i++) {
								int c = iteration[i];
								int width;
								if (fSum > 0) {
									int part;
									if (i == iteration.length - 1) {
										part = lastPart;
									} else {
										part = (toDistribute * fWidths[c]) / fSum;
									}
									lastPart -= part;
									width = Math.max(minimums[c], fWidths[c] + part);
								} else {
									// With fSum at zero there are no proportions to use, so widths
									// are taken from the initial 300-pixel split.
									width = (toDistribute * initial[c]) / 300;
								}
								columns[c].setWidth(width);
								fWidths[c] = width;
								tableWidth += width;
							}
							fSum = tableWidth;
						}

						// tableWidth stays 0 when nothing was redistributed, and in that case the
						// horizontal bar is hidden.
						table.getHorizontalBar().setVisible(tableWidth > clientAreaWidth);
					}

				} finally {
					fIsResizing = false;
					table.redraw();
				}
			}
		}

		AutoResizer resizer = new AutoResizer();
		table.addControlListener(resizer);
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addControlListener(resizer);
		}
	}


	/**
	 * Get the enabled custom pragmas, using the selection states in the table viewer.
	 * 
	 * @return the enabled custom pragmas
	 */
	private CustomPragma[] getEnabledCustomPragmas() {
		List<CustomPragma> enabled = new ArrayList<CustomPragma>();
		TableItem[] items = fTableViewer.getTable().getItems();

		for (TableItem item : items) {
			CustomPragma element = (CustomPragma) item.getData();

			if (element.isEnabled())
				enabled.add(element);
		}

		return enabled.toArray(new CustomPragma[enabled.size()]);
	}

	private SourceViewer doCreateViewer(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(CustomPragmasEditorMessages.RulePreferencePage_preview);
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

		Font textFont = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(textFont);

		return viewer;
	}

	private SourceViewer createViewer(Composite parent) {
		// A bare viewer with no ruler and a default configuration; its empty Document is the one
		// whose content updateViewerInput replaces.
		SourceViewer viewer = new SourceViewer(parent, null, null, false, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		SourceViewerConfiguration configuration = new SourceViewerConfiguration();
		viewer.configure(configuration);
		IDocument document = new Document();
		viewer.setDocument(document);

		return viewer;
	}

	/**
	 * Returns a new button grid data.
	 * 
	 * @return a new button grid data
	 */
	private static GridData getButtonGridData() {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		return data;
	}

	// ------------- event handling -----------------------------------------------------

	/*
	 * Called when selection in list of custom pragmas changes. Update the other widgets.
	 */
	private void selectionChanged() {
		updateViewerInput();
		updateButtons();
	}

	/**
	 * Updates the pattern viewer displaying the pattern for the selected custom pragma.
	 */
	protected void updateViewerInput() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		if (selection.size() == 1) {
			CustomPragma customPragma = (CustomPragma) selection.getFirstElement();
			fPatternViewer.getDocument().set(customPragma.toString());
		} else
			fPatternViewer.getDocument().set(""); //$NON-NLS-1$
	}

	/**
	 * Updates the enable state of the buttons.
	 */
	protected void updateButtons() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		if (selection == null)
			return;

		int selectionCount = selection.size();
		int itemCount = fTableViewer.getTable().getItemCount();

		// With an empty selection data is null, but each condition below tests the selection count
		// first, so isGlobal is never reached on null.
		CustomPragma data = (CustomPragma) selection.getFirstElement();

		fDuplicateButton.setEnabled(selectionCount == 1);
		fEditButton.setEnabled(selectionCount == 1 && !data.isGlobal());
		fRemoveButton.setEnabled(selectionCount > 0 && selectionCount <= itemCount && !data.isGlobal());
	}

	/**
	 * Opens the dialog to create a new custom pragma.
	 */
	private void add(CustomPragma customPragma) {
		// Opens the dialog in add mode; a cancel yields null and leaves lists and dirty flag
		// untouched.
		CustomPragma newCustomPragma = editCustomPragma(customPragma, false);
		if (newCustomPragma != null) {
			// The same new object goes into both the local and the merged list, so later in-place
			// edits are seen by both.
			CustomPragmaStoreUtil.add(fLocalCustomPragmasList, newCustomPragma);
			CustomPragmaStoreUtil.add(fAllCustomPragmasList, newCustomPragma);

			fTableViewer.refresh();
			fTableViewer.setChecked(newCustomPragma, newCustomPragma.isEnabled());
			fTableViewer.setSelection(new StructuredSelection(newCustomPragma));
			customPragmasChanged();
		}
	}

	/**
	 * Opens the dialog to create a new custom pragma.
	 */
	private void add() {
		add(new CustomPragma("", "", "", true, false, "", false));
	}

	private CustomPragma editCustomPragma(CustomPragma customPragma, boolean edit) {
		EditCustomPragmaDialog dialog = new EditCustomPragmaDialog(getShell(), customPragma, edit);
		if (dialog.open() == Window.OK) {
			return dialog.getPragma();
		}
		return null;
	}

	/**
	 * Opens the dialog to edit the selected custom pragma.
	 */
	private void edit() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		Object[] objects = selection.toArray();

		if (objects == null)
			return;

		// Acts only when exactly one row is selected; an empty or multiple selection does nothing.
		if (objects.length == 1) {
			CustomPragma data = (CustomPragma) selection.getFirstElement();
			edit(data);
		} else {
			return;
		}
	}

	/**
	 * Opens the dialog to edit the given custom pragma.
	 */
	private void edit(CustomPragma oldCustomPragma) {
		CustomPragma newCustomPragma = editCustomPragma(oldCustomPragma, true);
		if (newCustomPragma != null) {
			if (!newCustomPragma.getName().equals(oldCustomPragma.getName())
					&& MessageDialog
							.openQuestion(
									getShell(),
									CustomPragmasEditorMessages.RulePreferencePage_question_create_new_title,
									CustomPragmasEditorMessages.RulePreferencePage_question_create_new_message)) {
				CustomPragmaStoreUtil.add(fLocalCustomPragmasList, newCustomPragma);
				CustomPragmaStoreUtil.add(fAllCustomPragmasList, newCustomPragma);
				customPragmasChanged();
				fTableViewer.refresh();
				fTableViewer.setSelection(new StructuredSelection(newCustomPragma));
				fTableViewer.setChecked(newCustomPragma, newCustomPragma.isEnabled());
				fTableViewer.refresh();
			} else {
				// Otherwise the edited values are copied into the existing object, so both lists
				// holding it see the change; the page is marked dirty only if the two are not
				// equal, and no name setter is called in this branch.
				if (!oldCustomPragma.equals(newCustomPragma)) {
					customPragmasChanged();
				}

				oldCustomPragma.setEnabled(newCustomPragma.isEnabled());
				oldCustomPragma.setStartPragma(newCustomPragma.getStartPragma());
				oldCustomPragma.setEndPragma(newCustomPragma.getEndPragma());
				
				oldCustomPragma.setColorEnabled(newCustomPragma.isColorEnabled());
				oldCustomPragma.setColor(newCustomPragma.getColorString());
				
				oldCustomPragma.setReadOnly(newCustomPragma.isReadOnly());
				oldCustomPragma.setDescription(newCustomPragma.getDescription());

				fTableViewer.refresh(oldCustomPragma);
				fTableViewer.setSelection(new StructuredSelection(oldCustomPragma));
				fTableViewer.setChecked(oldCustomPragma, oldCustomPragma.isEnabled());
				fTableViewer.refresh();
			}

			// Refreshes the preview and button states for the new or updated selection.
			selectionChanged();
		}
	}

	public static String messageFormat(String message, Object argument) {
		return MessageFormat.format(message, new Object[] { argument });
	}


	/**
	 * Removes the selected custom pragma.
	 */
	private void remove() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			CustomPragma data = (CustomPragma) iterator.next();
			CustomPragmaStoreUtil.delete(data);
		}
		customPragmasChanged();
		fTableViewer.refresh();
	}

	/*
	 * @see DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Resets the page title each time the page is shown.
			setTitle(CustomPragmasEditorMessages.PragmaPreferencePage_title_prj);
		}
	}

	private void openWriteErrorDialog() {
		String title = CustomPragmasEditorMessages.RulePreferencePage_error_write_title;
		String message = CustomPragmasEditorMessages.RulePreferencePage_error_write_message;
		MessageDialog.openError(getShell(), title, message);
	}

	protected SourceViewer getViewer() {
		return fPatternViewer;
	}

	protected TableViewer getTableViewer() {
		return fTableViewer;
	}

	public IAdaptable getElement() {
		return fElement;
	}

	public void setElement(IAdaptable element) {
		fElement = element;
	}

	/*
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	public void performApply() {
		// Save the data without closing the property page so that the
		// new settings take affect

		if (!fCustomPragmasChanged) {
			// With no changes, apply does nothing beyond the superclass performOk.
			super.performOk();
			return;
		}

		try {
			CustomPragmaStoreUtil.save(fLocalCustomPragmasList, fProject);
			// Refreshes only the immediate children of the project's ".dvt" folder so the
			// workspace picks up the saved file.
			IResource dvtDirectory = fProject.findMember(".dvt");

			// refresh the .dvt folder for the change to be immediately visible
			dvtDirectory.refreshLocal(IResource.DEPTH_ONE, null);
			fPerformedApply = true;
		} catch (IOException e) {
			// A write failure shows an error and returns before the lists are reloaded, leaving
			// the table's unsaved state intact.
			openWriteErrorDialog();
			return;
		} catch (CoreException e) {
			// A refresh failure is only logged; fPerformedApply then stays unchanged but the lists
			// are still reloaded below.
			DVTLogger.INSTANCE.logError(e);
		}

		// Clear and reload all lists from the store
		fLocalCustomPragmasList.clear();
		// Reloading from the store replaces the edited objects with what is now persisted, so the
		// table matches the saved state.
		fGlobalCustomPragmasList.clear();
		fAllCustomPragmasList.clear();

		CustomPragmaStoreUtil.loadGlobal(fGlobalCustomPragmasList);
		CustomPragmaStoreUtil.loadLocal(fLocalCustomPragmasList, fProject);

		fAllCustomPragmasList.addAll(fGlobalCustomPragmasList);
		CustomPragmaStoreUtil.addAll(fAllCustomPragmasList, fLocalCustomPragmasList);

		fTableViewer.refresh();
		fTableViewer.setCheckedElements(getEnabledCustomPragmas());
		fTableViewer.refresh();

		super.performOk();
	}

	/*
	 * @see org.eclipse.jface.preference.PreferencePage#performCancel()
	 */
	public boolean performCancel() {
		// Changes already saved by an earlier apply remain after cancel, so the rebuild
		// notification is still sent.
		if (fPerformedApply && fProject != null) {
			RebuildOnCustomPragmasChangeDialog.getInstance().setChanged(RebuildOnCustomPragmasChangeDialog.CHANGED_PATH, fProject);
			RebuildOnCustomPragmasChangeDialog.getInstance().sendNotification();
		}

		return super.performCancel();
	}

	/*
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Save the data and also close the property page

		if (!fCustomPragmasChanged) {
			// There is nothing to change. Just close
			return super.performOk();
		}

		// The rebuild notification is sent before the save is attempted.
		if (fCustomPragmasChanged && fProject != null) {
			RebuildOnCustomPragmasChangeDialog.getInstance().setChanged(RebuildOnCustomPragmasChangeDialog.CHANGED_PATH, fProject);
			RebuildOnCustomPragmasChangeDialog.getInstance().sendNotification();
		}

		try {
			CustomPragmaStoreUtil.save(fLocalCustomPragmasList, fProject);

			// Unlike performApply, the ".dvt" refresh is skipped when there is no project.
			if (fProject != null) {
				IResource dvtDirectory = fProject.findMember(".dvt");

				// refresh the .dvt folder for the change to be immediately visible
				dvtDirectory.refreshLocal(IResource.DEPTH_ONE, null);
			}
		} catch (IOException e) {
			openWriteErrorDialog();
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// The superclass result is returned even after a write error, so the error dialog does not
		// stop the page from closing.
		return super.performOk();
	}

	public void customPragmasChanged() {
		fCustomPragmasChanged = true;
	}

}
