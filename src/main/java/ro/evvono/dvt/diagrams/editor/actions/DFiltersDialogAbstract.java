/*
 * A base dialog for editing named filter sets. It has a read-only combo of set names, New,
 * Duplicate and Delete buttons, a hidden row for naming a new set, and a multi-line filter text
 * whose validation and content assist come from the subclass. Subclasses handle storage through
 * saveSet, saveFilters, selectSet and openEditor. This class keeps the filterSets map and the
 * combo entries in step and calls those hooks after each change. The bottom bar's New and Apply
 * both call openEditor, with true and false.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.ch.editor.actions.DCHFiltersDialog;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.filters.DDiagramFiltersTextInput;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils.FilterBundle;
import ro.evvono.dvt.diagrams.filters.IDiagramFiltersValidator;
import ro.evvono.dvt.ui.DVTImages;

public abstract class DFiltersDialogAbstract extends DEditorDialog {

	/**
	 * Matches six hex digits with an optional leading '#'.
	 */
	public static final Pattern RGB_PATTERN_1 = Pattern.compile("#?[0-9a-fA-F]{6}");
	/**
	 * Matches three hex digits with an optional leading '#'.
	 */
	public static final Pattern RGB_PATTERN_2 = Pattern.compile("#?[0-9a-fA-F]{3}");
	/**
	 * Matches three comma-separated groups of one to three decimal digits, with optional spaces
	 * after each comma.
	 */
	public static final Pattern RGB_PATTERN_3 = Pattern.compile("(\\d){1,3},\\s*(\\d){1,3},\\s*(\\d){1,3}");
	public Combo filterSetCombo;
	public String currentFiltersName;
	public Map<String, DiagramFiltersUtils.FilterBundle> filterSets;
	public StyledText filterText;
	public Text filterSetNameText;
	public Composite newSetComposite;
	public GridData newSetGridData;
	public Button OKButton;
	private Button newSetButton;
	public Button duplicateSetButton;
	public Button deleteSetButton;

	protected DFiltersDialogAbstract(DDiagramEditor diagramEditor, Point location) {
		super(diagramEditor, location, true);
	}

	public abstract void selectSet(String filterSetName);

	public abstract void selectNone();

	public abstract void saveFilters(Map<String, FilterBundle> filterSets);

	public abstract void saveSet(String filterSetText);

	public abstract void openEditor(boolean newEditor);

	public abstract void createAdditionalButtons(Composite composite);

	public abstract IContentProposalProvider getContentProposalProvider();

	public abstract String getTooltipText();

	public abstract String getLineRegex();

	public abstract List<String> getKindNames();

	/**
	 * Name of the no-selection entry; deleteSet refuses to remove it and falls back to it after a
	 * deletion.
	 */
	public final String NONE = "None";

	@Override
	protected void createMainArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(composite);
		// Five columns: label, combo and the three set buttons; the hidden name row spans all
		// five.
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(composite);

		Label filtersetLabel = new Label(composite, SWT.NONE);
		filtersetLabel.setText("Filters");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(filtersetLabel);

		filterSetCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filterSetCombo);
		filterSetCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The editor text is handed to saveSet before selectSet switches, so edits to the
				// set on screen are passed on before the other set is shown.
				saveSet(filterText.getText());
				selectSet(filterSetCombo.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		newSetButton = createButton(composite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.NEW_CONFIG), () -> newSet(new FilterBundle(), false));
		newSetButton.setToolTipText("New");

		duplicateSetButton = createButton(composite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.DUPLICATE_CONFIG), () -> duplicateSet());
		duplicateSetButton.setToolTipText("Duplicate");

		deleteSetButton = createButton(composite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.DELETE_CONFIG), () -> deleteSet());
		deleteSetButton.setToolTipText("Delete");

		createNewSetComposite(composite);

		// Forwards status updates and the subclass hooks to the text input, which uses them for
		// validation, tooltips and content assist.
		IDiagramFiltersValidator validator = new IDiagramFiltersValidator() {

			@Override
			public void updateStatus(IStatus status) {
				DFiltersDialogAbstract.this.updateStatus(status);
			}

			@Override
			public String getTooltipText() {
				return DFiltersDialogAbstract.this.getTooltipText();
			}

			@Override
			public String getLineRegex() {
				return DFiltersDialogAbstract.this.getLineRegex();
			}

			@Override
			public List<String> getKindNames() {
				return DFiltersDialogAbstract.this.getKindNames();
			}

			@Override
			public IContentProposalProvider getContentProposalProvider() {
				return DFiltersDialogAbstract.this.getContentProposalProvider();
			}

		};
		DDiagramFiltersTextInput textInput = new DDiagramFiltersTextInput(validator, composite, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		// The StyledText built inside the text input; the selection listener, addNewFilterSet and
		// subclasses read and write it.
		filterText = textInput.filterText;
		createAdditionalButtons(composite);
	}

	private void createNewSetComposite(Composite parent) {
		newSetComposite = new Composite(parent, SWT.NONE);
		newSetGridData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
		// The row spans all five columns and starts excluded and invisible, so it takes no space
		// until toggleNewSetComposite shows it.
		newSetGridData.horizontalSpan = 5;
		newSetComposite.setLayoutData(newSetGridData);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(newSetComposite);
		newSetGridData.exclude = true;
		newSetComposite.setVisible(false);

		Label filterSetNameLabel = new Label(newSetComposite, SWT.NONE);
		filterSetNameLabel.setText("Name");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(filterSetNameLabel);

		filterSetNameText = new Text(newSetComposite, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().minSize(150, 1).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(filterSetNameText);

		Composite buttonsComposite = new Composite(newSetComposite, SWT.NONE);
		GridData buttonsGridData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
		buttonsComposite.setLayoutData(buttonsGridData);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttonsComposite);

		DFiltersDialogAbstract.this.createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> toggleNewSetComposite());

		OKButton = DFiltersDialogAbstract.this.createButton(buttonsComposite, SWT.PUSH, "Ok", () -> addNewFilterSet());
		OKButton.setEnabled(false);

		filterSetNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// OK stays disabled for an empty name or one whose trimmed form is already a key
				// in filterSets.
				if (filterSetNameText.getText().isEmpty()
						|| filterSets.keySet().contains(filterSetNameText.getText().trim())) {
					OKButton.setEnabled(false);
				} else {
					OKButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Set by newSet and read by addNewFilterSet when OK is pressed, to choose between copying the
	 * selected set and starting empty.
	 */
	private boolean duplicate;

	private void addNewFilterSet() {
		String newName = filterSetNameText.getText().trim();
		// When duplicating, the bundle stored under the combo's current name is reused; otherwise
		// a fresh bundle is made.
		FilterBundle bundle = duplicate ? filterSets.get(filterSetCombo.getText()) : new FilterBundle();
		// A new, non-duplicated set turns reducePorts on only when this dialog is a
		// DCHFiltersDialog.
		bundle.reducePorts = duplicate ? bundle.reducePorts : this instanceof DCHFiltersDialog;
		// The map key and the combo entry both use the trimmed name.
		filterSets.put(newName.trim(), bundle);
		filterText.setText(bundle.filterSetContents);
		filterSetCombo.add(newName);
		filterSetCombo.setText(newName);
		selectSet(filterSetCombo.getText());
		// The map and combo are updated and the new set selected before the whole map is passed to
		// saveFilters.
		saveFilters(filterSets);
	}

	public void toggleNewSetComposite() {
		// Each call flips the row between shown and hidden; pack resizes the parent to the new
		// layout.
		newSetGridData.exclude = !newSetGridData.exclude;
		newSetComposite.setVisible(!newSetGridData.exclude);
		newSetComposite.getParent().pack();

		if (newSetGridData.exclude) {
			return;
		}

		// Opening the row pre-fills and selects a default name so typing replaces it.
		filterSetNameText.setText("new filters");
		filterSetNameText.selectAll();
		filterSetNameText.setFocus();
	}

	private void newSet(FilterBundle filterBundle, boolean duplicate) {
		// A null bundle, as when duplicating a name with no map entry, opens nothing.
		if (filterBundle == null) {
			return;
		}
		this.duplicate = duplicate;
		toggleNewSetComposite();
		// Passes the stored contents of currentFiltersName to saveSet, or an empty string when
		// that name has no entry.
		saveSet(filterSets.get(currentFiltersName) != null ? filterSets.get(currentFiltersName).filterSetContents : "");
	}

	private void duplicateSet() {
		newSet(filterSets.get(filterSetCombo.getText()), true);
	}

	private void deleteSet() {
		String toRemove = filterSetCombo.getText();
		if (NONE.equals(toRemove)) {
			return;
		}
		filterSets.remove(toRemove);
		filterSetCombo.remove(toRemove);
		// After removing the set from the map and the combo, selection falls back to NONE before
		// the map is saved.
		selectSet(NONE);
		saveFilters(filterSets);
	}

	@Override
	protected void createBottomArea(Composite parent) {
		// Three columns, one per bottom button.
		Composite buttonsComposite = createButtonsComposite(parent, 3);

		createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
		createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true));
		createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false));
	}

}
