/*
 * A popup dialog for managing named favorite searches grouped by language. It loads the stored
 * queries into a per-language map, lists their labels in a sorted read-only combo, and lets the
 * user create, duplicate, delete, edit, save and run them. The combo's text links the widgets to
 * the model: getSelectedQuery finds the query whose label matches it, and every edit, save, delete
 * and run acts on that match. A hidden bottom panel for a name and a language is toggled in and
 * out of the layout, and a flag set by New or Duplicate decides how its OK button builds the new
 * query. Each button carries its action as a Runnable in its widget data, which one shared
 * listener runs.
 */
package ro.evvono.dvt.ui.search.favorites;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class FavoriteSearchDialog extends PopupDialog {

	private static final String EMPTY_STRING = "";
	private static final String THE_SEARCH_IS_NOT_DONE_BECAUSE_NO_QUERY_WAS_SELECTED = "Search not executed because no favorite search is selected!";
	private static final String QUERY_ALREADY_REGISTERED_MESSAGE = "Duplicate favorite search name!";

	private static final String DELETE_BUTTON_STRING = "Delete";
	private static final String DUPLICATE_BUTTON_STRING = "Duplicate";
	private static final String NEW_BUTTON_STRING = "New";
	private static final String SAVE_AND_RUN_BUTTON_STRING = "Save and Run";
	private static final String SAVE_BUTTON_STRING = "Save";
	private static final String CANCEL_BUTTON_STRING = "Cancel";
	private static final String OK_BUTTON_STRING = "OK";
	private static final String REPORT_NON_EXISTING_ELEMENTS_AT_RUNTIME = "Report undeclared elements when running this search";

	private static final String NEW_QUERY_LABEL_INITIAL_VALUE = "New query";

	private static final String QUERY_CONTENT_STRING = "Query content";
	private static final String NAME_LABEL_STRING = "Name:";
	private static final String LANGUAGE_LABEL_STRING = "Language:";

	/**
	 * Maps a language name to its favorite queries. setDefaults replaces it with a fresh
	 * LinkedHashMap, so it is null until the contents are built, and the loaded order of languages
	 * decides which query is treated as first.
	 */
	public Map<String, List<FavoriteQuery>> favoriteSearchesQueriesByLanguage;

	/**
	 * A message line dedicated to present status information, drawn with the
	 * background of its parent.
	 */
	private static class MessageLine extends CLabel {

		/**
		 * Creates a new message line.
		 *
		 * @param parent the parent of this control
		 */
		public MessageLine(Composite parent) {
			super(parent, SWT.LEFT);
		}

		/**
		 * Returns the image associated with the given status.
		 *
		 * @param status a status
		 * @return the image associated with the given status
		 */
		private Image findImage(IStatus status) {
			// OK gives no image; otherwise error, warning and info are tested in that order, and
			// any other severity also gets no image.
			if (status.isOK()) {
				return null;
			}
			if (status.matches(IStatus.ERROR)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			}
			if (status.matches(IStatus.WARNING)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			}
			if (status.matches(IStatus.INFO)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			}
			return null;
		}

		/**
		 * Sets the error message with the given status.
		 *
		 * @param status A status
		 */
		public void setErrorStatus(IStatus status) {
			// A null status, an OK status and a status with a blank message all clear both text
			// and image; only a non-empty message is shown. The background is reset to the
			// parent's on every branch.
			if (status == null || status.isOK()) {
				DVTColorUtil.INSTANCE.setBackground(this, DVTColorUtil.INSTANCE.getBackground(getParent()), true);
				setText(EMPTY_STRING);
				setImage(null);
			} else {
				String message = status.getMessage();
				if ((message == null) || (message.length() == 0)) {
					DVTColorUtil.INSTANCE.setBackground(this, DVTColorUtil.INSTANCE.getBackground(getParent()), true);
					setText(EMPTY_STRING);
					setImage(null);
				} else {
					// escapeMnemonics doubles each '&' so the label shows it literally instead of
					// treating it as a mnemonic marker.
					setText(LegacyActionTools.escapeMnemonics(message));
					setImage(findImage(status));
					DVTColorUtil.INSTANCE.setBackground(this, DVTColorUtil.INSTANCE.getBackground(getParent()), true);
				}
			}
		}
	}

	/**
	 * createButton stores each button's Runnable under this data key, so the single static
	 * listener below can find the right action from the widget that fired.
	 */
	private static final String SELECTION_RUNNABLE = "selection.runnable";
	private static final SelectionListener SELECTION_LISTENER = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			runWidgetSelectedAction(e.widget);
		}
	};

	private Composite contentsComposite;
	/**
	 * When false, createContents builds no status line and updateStatus ignores every call.
	 */
	private boolean hasStatusLine;
	/**
	 * Kept so that a status line created later shows the most recent status straight away.
	 */
	private IStatus lastStatus;
	private MessageLine statusLine;
	/**
	 * While set, close() refuses to dismiss the dialog; this covers the Cancel, Save and Save and
	 * Run paths alike.
	 */
	private volatile boolean disableClose;
	private IProject project;

	public Combo allQueriesCombo;
	public Combo newQuerylanguageCombo;

	public Composite newQueryComposite;
	/**
	 * Its exclude flag is the one record of whether the new-query panel is hidden;
	 * toggleNewQueryComposite flips it and derives visibility and enablement from it.
	 */
	public GridData newQueryGridData;
	private Label newQuerySetNameLabel;
	public Text newQuerySetNameText;
	public StyledText queryContentText;

	private Button newSetButton;
	public Button duplicateSetButton;
	public Button deleteSetButton;
	private Button OKButton;

	// composites
	private Composite upComposite;
	private Composite buttonsComposite;

	/**
	 * Set to true by Duplicate and to false by New and after a successful duplicate; the panel's
	 * OK action reads it at click time to pick its path.
	 */
	private boolean fromDuplicate;
	private Composite nonExistingElementsCheckButtonComposite;
	private Composite queryContentComposite;
	private Button reportUnresolvedCheck;

	public FavoriteSearchDialog(IProject project) {
		// By the JFace PopupDialog parameters, the popup takes focus when opened, persists neither
		// size nor location, shows no dialog menu or persist actions, and has no title or info
		// text.
		super(Utils.getActiveShell(), SWT.NONE, true, false, false, false, false, null,
				null);
		this.project = project;
	}

	/**
	 * The order matters: the main and button areas must create the combos, the content text and
	 * the checkbox before setDefaults fills them from the stored queries.
	 */
	protected final Control createContents(Composite parent) {
		contentsComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);

		// Create the query selection and content area
		createMainArea(contentsComposite);

		// Create the status area composite
		if (hasStatusLine) {
			createStatusLineArea(contentsComposite);
		}

		createButtonsArea(contentsComposite);

		// setDefaults relies on reportUnresolvedCheck, which only exists once createButtonsArea
		// has run.
		setDefaults();

		// Apply the dialog font to the contents of the dialog
		Dialog.applyDialogFont(contentsComposite);

		return contentsComposite;
	}

	/**
	 * Creates the status line composite
	 *
	 * @param parent
	 */
	private void createStatusLineArea(Composite parent) {
		statusLine = new MessageLine(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(statusLine);
		// refresh the status line
		statusLine.setErrorStatus(lastStatus);
	}

	/**
	 * Creates a button with a selection listener that knows how to process button
	 * selection events.
	 *
	 * @param composite The parent composite
	 * @param style     The creation style flags
	 * @param text      The button's text
	 * @param action    The <code>Runnable</code> representing the action that
	 *                  should be performed when the button is selected, or null
	 * @return The created Button
	 */

	protected Button createButton(Composite composite, int style, String text, Runnable action) {
		// By default the button fills its cell and grabs extra space in both directions.
		return createButton(composite, style, GridDataFactory.fillDefaults().grab(true, true), text, action);
	}

	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, String text,
			Runnable action) {
		return createButton(composite, style, gridDataFactory, text, null, action);
	}

	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, Image image,
			Runnable action) {
		return createButton(composite, style, gridDataFactory, null, image, action);
	}

	/**
	 * Text, image, layout factory and action are each optional. A null factory leaves the layout
	 * data unset, and a null action attaches no listener, as for the checkbox, whose state is read
	 * directly when needed.
	 */
	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, String text,
			Image image, Runnable action) {
		// Create the button as a child of our composite
		Button button = new Button(composite, style);
		if (text != null) {
			button.setText(text);
		}

		if (image != null) {
			button.setImage(image);
		}

		// Set the button's layout data
		if (gridDataFactory != null) {
			gridDataFactory.applyTo(button);
		}

		// Assign the action and add the standard listener
		if (action != null) {
			button.setData(SELECTION_RUNNABLE, action);
			button.addSelectionListener(SELECTION_LISTENER);
		}

		return button; // Return the button
	}

	/**
	 * Creates a separator label with the specified orientation (SWT.VERTICAL or
	 * SWT.HORIZONTAL).
	 *
	 * @param parent      The parent composite
	 * @param orientation The orientation of the separator
	 */
	protected void createSeparator(Composite parent, int orientation) {
		// Horizontal separators fill and grab the width. Any other orientation is laid out as
		// vertical, e.g. SWT.VERTICAL gives align(CENTER, FILL) and grab(false, true).
		Label separator = new Label(parent, SWT.SEPARATOR | orientation);
		boolean isHorizontal = orientation == SWT.HORIZONTAL;
		int horAlign = isHorizontal ? SWT.FILL : SWT.CENTER;
		boolean horGrab = isHorizontal;
		int verAlign = !isHorizontal ? SWT.FILL : SWT.CENTER;
		boolean verGrab = !isHorizontal;
		GridDataFactory.fillDefaults().align(horAlign, verAlign).grab(horGrab, verGrab).applyTo(separator);
	}

	/**
	 * The status is stored before checking the line, so a status line created later still shows
	 * it. The button hook and the label update only run while a live, undisposed line exists.
	 */
	protected void updateStatus(IStatus status) {
		if (!hasStatusLine) {
			return;
		}
		lastStatus = status;
		if ((statusLine != null) && !statusLine.isDisposed()) {
			updateButtonsForStatus(status);
			statusLine.setErrorStatus(status);
		}
	}

	/**
	 * Extension hook : called when a status update is needed. This will happen if
	 * <code>updateStatus</code> is called after the status line has been created.
	 * This does nothing by default : subclasses must override this.
	 */
	protected void updateButtonsForStatus(IStatus status) {
	}

	/**
	 * Disables the dialog so that it cannot be dismissed. WARNING: it is the
	 * responsibility of the caller of this method to call disableClose(false) when
	 * the popup needs to be enabled again; failure to do so will result in a
	 * dialog-lock state.
	 *
	 * @param disable true to disable the control, false to enable
	 */
	protected void disableClose(boolean disable) {
		disableClose = disable;
	}

	/**
	 * Returns the control that will have focus when the popup dialog is shown
	 *
	 * @return the control that will have focus when the popup dialog is shown
	 */
	protected Control getFocusControl() {
		return contentsComposite;
	}

	@Override
	public boolean close() {
		if (disableClose) {
			return false;
		}

		return super.close();
	}

	/**
	 * Runs the the action from a widget selection
	 *
	 * @param widget the widget whose selection generated the event.
	 */
	protected static void runWidgetSelectedAction(Widget widget) {
		// The data is cast to Runnable because createButton is the only shown code that stores it;
		// widgets without an action are ignored.
		Object action = widget.getData(SELECTION_RUNNABLE);
		if (action == null) {
			return;
		}
		((Runnable) action).run();

	}

	/**
	 * Language names offered in the new-query combo. The chosen text becomes the key into
	 * favoriteSearchesQueriesByLanguage.
	 */
	private static List<String> allLanguages = new ArrayList<>();

	static {
		allLanguages.add("SystemVerilog");
		allLanguages.add("VHDL");
	}

	/**
	 * Creates the dialog's contents.
	 *
	 * @param parent the parent composite
	 */
	protected void createMainArea(Composite parent) {

		upComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(upComposite);
		// Four columns: the query combo grows, and the three icon buttons keep their natural size.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(upComposite);

		allQueriesCombo = new Combo(upComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(allQueriesCombo);
		// Selecting a label loads its content and language through selectQuery, then restores the
		// checkbox from the query's stored flag. Default selection (Enter) does the same.
		allQueriesCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				selectQuery(allQueriesCombo.getText());
				FavoriteQuery query = getSelectedQuery();
				if (query != null) {
					reportUnresolvedCheck.setSelection(query.isReportUnresolved());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		newSetButton = createButton(upComposite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.NEW_CONFIG), () -> {
					newQuery();
				});
		newSetButton.setToolTipText(NEW_BUTTON_STRING);

		duplicateSetButton = createButton(upComposite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.DUPLICATE_CONFIG), () -> {
					duplicateSet();
				});
		duplicateSetButton.setToolTipText(DUPLICATE_BUTTON_STRING);

		deleteSetButton = createButton(upComposite, SWT.PUSH,
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false),
				DVTImages.imageCache.getImage(DVTImages.DELETE_CONFIG), () -> {
					deleteSet();
				});
		deleteSetButton.setToolTipText(DELETE_BUTTON_STRING);

		// The hidden name and language panel sits between the top row and the content editor.
		createNewSetComposite(parent);

		// query content

		queryContentComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(queryContentComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(queryContentComposite);

		queryContentText = new StyledText(queryContentComposite,
				SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// Sizes are given in characters of the dialog font, about 70 columns by 10 lines, and used
		// as the minimum size too, so the layout cannot shrink the editor below that.
		FontMetrics fontMetrics = getFontMetrics(parent);
		int widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, 70);
		int heightHint = Dialog.convertHeightInCharsToPixels(fontMetrics, 10);
		GridDataFactory.fillDefaults().hint(widthHint, heightHint).minSize(widthHint, heightHint).span(6, 1)
				.align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(queryContentText);
		queryContentText.setToolTipText(QUERY_CONTENT_STRING);

	}

	/**
	 * The four-column grid yields two rows, Name label, name text, OK and Cancel, then Language
	 * label and combo. Exclude plus setVisible(false) keeps the panel hidden and taking no space
	 * until toggled.
	 */
	private void createNewSetComposite(Composite parent) {
		newQueryComposite = new Composite(parent, SWT.NONE);
		newQueryGridData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
		newQueryGridData.horizontalSpan = 6;
		newQueryComposite.setLayoutData(newQueryGridData);

		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(newQueryComposite);

		newQueryGridData.exclude = true;
		newQueryComposite.setVisible(false);

		newQuerySetNameLabel = new Label(newQueryComposite, SWT.NONE);
		newQuerySetNameLabel.setText(NAME_LABEL_STRING);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false)
				.applyTo(newQuerySetNameLabel);

		newQuerySetNameText = new Text(newQueryComposite, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().minSize(100, 1).align(SWT.FILL, SWT.CENTER).grab(true, false)
				.applyTo(newQuerySetNameText);

		// The lambda reads the fromDuplicate field when clicked, not when created, so whichever of
		// New or Duplicate opened the panel decides the path.
		OKButton = createButton(newQueryComposite, SWT.PUSH, OK_BUTTON_STRING, () -> {
			addNewQuerySet(fromDuplicate);
		});
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(OKButton);
		// Starts disabled; the modify listener below enables it once the name is non-empty, and
		// the prefilled text set by the toggle already fires it.
		OKButton.setEnabled(false);

		Button cancelButton = createButton(newQueryComposite, SWT.PUSH, CANCEL_BUTTON_STRING, () -> {
			// Cancel only hides the panel again and restores the other areas, adding nothing.
			toggleNewQueryComposite();
		});
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(cancelButton);

		Label queryLanguageLabel = new Label(newQueryComposite, SWT.NONE);
		queryLanguageLabel.setText(LANGUAGE_LABEL_STRING);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false)
				.applyTo(queryLanguageLabel);

		newQuerySetNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Only an empty name disables OK; a name of spaces passes.
				if (newQuerySetNameText.getText().isEmpty()) {
					OKButton.setEnabled(false);
				} else {
					OKButton.setEnabled(true);
				}
			}
		});

		newQuerylanguageCombo = new Combo(newQueryComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(newQuerylanguageCombo);
		// Both handlers are empty; the combo's text is read only when OK is pressed.
		newQuerylanguageCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * New path: the key is the language combo's text, and the list is created on first use. The
	 * query takes the checkbox state, and duplicates are detected through FavoriteQuery's equals.
	 * The editor content is not stored here; it reaches the query only on Save.
	 */
	private void addNewQuerySet(boolean fromDuplicate) {

		if (!fromDuplicate) {
			List<FavoriteQuery> queriesPerLanguage = favoriteSearchesQueriesByLanguage
					.get(newQuerylanguageCombo.getText());

			if (queriesPerLanguage == null) {
				queriesPerLanguage = new ArrayList<>();
				favoriteSearchesQueriesByLanguage.put(newQuerylanguageCombo.getText(), queriesPerLanguage);
			}

			FavoriteQuery query = new FavoriteQuery(newQuerylanguageCombo.getText(), newQuerySetNameText.getText(),
					reportUnresolvedCheck.getSelection());

			// On a duplicate the method returns before the toggle, so the panel stays open with
			// the name ready to change.
			if (queriesPerLanguage.contains(query)) {
				RfGUIReferencesUtils.errorDialog(QUERY_ALREADY_REGISTERED_MESSAGE, getShell());
				return;
			}

			queriesPerLanguage.add(query);
			// Each language list is kept in FavoriteQuery's own order, while the combo is
			// re-sorted separately by plain label strings.
			Collections.sort(queriesPerLanguage);
			allQueriesCombo.add(query.getLabel());
			sortQueriesFromCombo();
			allQueriesCombo.setText(query.getLabel());
			// The checkbox is cleared after adding, even though the new query took its previous
			// state.
			reportUnresolvedCheck.setSelection(false);
		} else {
			// The source is the query the combo showed when Duplicate was pressed. If none
			// matches, nothing is added, but the flag is reset and the panel still closes.
			FavoriteQuery duplicatedFavoriteQuery = getSelectedQuery();

			if (duplicatedFavoriteQuery != null) {
				List<FavoriteQuery> queriesPerLanguage = favoriteSearchesQueriesByLanguage
						.get(duplicatedFavoriteQuery.getLanguageKind());

				if (queriesPerLanguage == null) {
					queriesPerLanguage = new ArrayList<>();
					favoriteSearchesQueriesByLanguage.put(duplicatedFavoriteQuery.getLanguageKind(),
							queriesPerLanguage);
				}

				// The copy takes the source's elements, language and report flag; only the name
				// comes from the text field, and as on the New path a duplicate name is refused.
				FavoriteQuery query = new FavoriteQuery(duplicatedFavoriteQuery.getSearchedElements(),
						duplicatedFavoriteQuery.getLanguageKind(), newQuerySetNameText.getText(),
						duplicatedFavoriteQuery.isReportUnresolved());

				// Returning here skips resetting fromDuplicate, so a retry with another name still
				// takes the duplicate path.
				if (queriesPerLanguage.contains(query)) {
					RfGUIReferencesUtils.errorDialog(QUERY_ALREADY_REGISTERED_MESSAGE, getShell());
					return;
				}

				queriesPerLanguage.add(query);
				Collections.sort(queriesPerLanguage);
				allQueriesCombo.add(query.getLabel());
				sortQueriesFromCombo();
				allQueriesCombo.setText(query.getLabel());
				reportUnresolvedCheck.setSelection(query.isReportUnresolved());
			}

			this.fromDuplicate = false;
		}

		// Reached after a successful add, and also when there was no source to duplicate; it hides
		// the panel and re-enables the rest.
		toggleNewQueryComposite();
	}

	/**
	 * Arrays.asList is backed by the array, so sorting the list sorts the items. The order is
	 * case-sensitive String order, e.g. "Zeta" before "alpha". Callers set the combo text again
	 * afterwards.
	 */
	private void sortQueriesFromCombo() {
		String[] items = allQueriesCombo.getItems();
		List<String> asList = Arrays.asList(items);
		Collections.sort(asList);
		allQueriesCombo.setItems(asList.toArray(new String[asList.size()]));
	}

	/**
	 * The editor text is split into one element per line, each trimmed, with blank lines dropped;
	 * e.g. "a\r\n  b \n\n" becomes ["a", "b"]. The elements and checkbox go to the selected query,
	 * and the whole map is then persisted even when nothing is selected.
	 */
	private void saveNewQuerySet() {
		String newQueryContent = queryContentText.getText();
		String[] tokens = newQueryContent.split("\n");
		if (tokens == null || tokens.length == 0) {
			return;
		}

		List<String> searchedElements = new ArrayList<>();
		for (String token : tokens) {
			token = token.trim();

			if (!token.isEmpty()) {
				searchedElements.add(token);
			}
		}

		FavoriteQuery selectedQuery = getSelectedQuery();
		if (selectedQuery != null) {
			selectedQuery.setSearchedElements(searchedElements);
			selectedQuery.setReportUnresolved(reportUnresolvedCheck.getSelection());
		}
		saveQueries();
	}

	/**
	 * Saving first means the run uses the edited content. The dialog closes only when the run
	 * returns true; on failure it stays open with the changes already saved.
	 */
	private void saveAndRun() {
		saveNewQuerySet();
		if (runSelectedQuery()) {
			// close the dialog only if the run succeeded
			close();
		}
	}

	/**
	 * Toggle the bottom composite of the dialog<br>
	 * The composite that aggregates the 'Name' text field, 'Language' combo and the
	 * 'OK' and 'Cancel' buttons is shown or hidden, and the rest of the dialog is
	 * disabled while it is shown
	 */
	public void toggleNewQueryComposite() {
		// Flipping exclude drives everything else: visibility follows it, the parent and shell are
		// packed to grow or shrink, and the other four areas get exclude as their enabled state,
		// so they are usable exactly when the panel is hidden.
		newQueryGridData.exclude = !newQueryGridData.exclude;
		newQueryComposite.setVisible(!newQueryGridData.exclude);
		newQueryComposite.getParent().pack();
		Utils.setEnabledRecursive(upComposite, newQueryGridData.exclude);
		Utils.setEnabledRecursive(buttonsComposite, newQueryGridData.exclude);
		Utils.setEnabledRecursive(nonExistingElementsCheckButtonComposite, newQueryGridData.exclude);
		Utils.setEnabledRecursive(queryContentComposite, newQueryGridData.exclude);
		getShell().pack();
		getShell().layout(true);
		if (newQueryGridData.exclude) {
			return;
		}
		// When opening, the name is prefilled and fully selected with focus, so typing replaces
		// it; setting this text also fires the modify listener that enables OK.
		newQuerySetNameText.setText(NEW_QUERY_LABEL_INITIAL_VALUE);
		newQuerySetNameText.selectAll();
		newQuerySetNameText.setFocus();
	}

	/**
	 * The editor is cleared only if the toggle left the panel showing, so a new query starts from
	 * empty content.
	 */
	private void newQuery() {
		this.fromDuplicate = false;
		toggleNewQueryComposite();
		if (newQueryComposite.isVisible()) {
			queryContentText.setText(EMPTY_STRING);
		}
	}

	/**
	 * Unlike New, the editor content is kept. The flag is set after the toggle, which is safe
	 * because OK reads it only when clicked.
	 */
	private void duplicateSet() {
		toggleNewQueryComposite();
		this.fromDuplicate = true;
	}

	/**
	 * Removes the first query, in map order, whose label matches the combo text, then rebuilds the
	 * combo. The removal lives only in memory until Save or Save and Run writes the map; Cancel
	 * discards it.
	 */
	private void deleteSet() {
		String toRemove = allQueriesCombo.getText();
		FavoriteQuery queryToRemove = null;
		for (List<FavoriteQuery> queriesPerLanguage : favoriteSearchesQueriesByLanguage.values()) {
			if (queriesPerLanguage == null || queriesPerLanguage.isEmpty()) {
				continue;
			} else {
				for (FavoriteQuery query : queriesPerLanguage) {
					if (toRemove.equals(query.getLabel())) {
						queryToRemove = query;
						break;
					}
				}

				if (queryToRemove != null) {
					// remove the query and stop searching
					queriesPerLanguage.remove(queryToRemove);
					Collections.sort(queriesPerLanguage);
					break;
				}
			}
		}

		allQueriesCombo.remove(toRemove);
		queryContentText.setText(EMPTY_STRING);
		// selectFirstQuery rebuilds the combo from the map and shows its first query.
		selectFirstQuery();
	}

	/**
	 * Returns the FontMetrics to be used to convert UI related unit to pixels...
	 *
	 * @param composite the parent composite
	 * @return Returns the FontMetrics to be used for this composite
	 */
	private FontMetrics getFontMetrics(Composite composite) {
		// The temporary GC is only used to measure the dialog font and is disposed right after,
		// since it holds a native resource.
		GC gc = new GC(composite);
		gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		return fontMetrics;
	}

	/**
	 * The checkbox gets no action; its state is read when a query is added, selected or saved.
	 * Cancel, Save and Save and Run sit right-aligned in three equal-width columns, and Cancel
	 * closes without writing anything.
	 */
	protected void createButtonsArea(Composite parent) {

		nonExistingElementsCheckButtonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, false)
				.applyTo(nonExistingElementsCheckButtonComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true)
				.applyTo(nonExistingElementsCheckButtonComposite);

		reportUnresolvedCheck = createButton(nonExistingElementsCheckButtonComposite, SWT.CHECK,
				REPORT_NON_EXISTING_ELEMENTS_AT_RUNTIME, null);
		reportUnresolvedCheck.setSelection(false);

		buttonsComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.END).grab(false, false).applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).applyTo(buttonsComposite);

		// Add the buttons to the button bar.

		Composite subButtonsComposite = new Composite(buttonsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(true, false).applyTo(subButtonsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).numColumns(3).equalWidth(true)
				.applyTo(subButtonsComposite);
		createButton(subButtonsComposite, SWT.PUSH, CANCEL_BUTTON_STRING, () -> {
			close();
		});

		createButton(subButtonsComposite, SWT.PUSH, SAVE_BUTTON_STRING, () -> {
			save();
		});

		createButton(subButtonsComposite, SWT.PUSH, SAVE_AND_RUN_BUTTON_STRING, () -> {
			saveAndRun();
		});
	}

	/**
	 * A linear scan over the language lists in map order. The first query whose label equals the
	 * combo text wins, so a label repeated across languages resolves to the earlier language. It
	 * returns null when nothing matches, e.g. with an empty combo.
	 */
	private FavoriteQuery getSelectedQuery() {
		FavoriteQuery toSelect = null;

		for (List<FavoriteQuery> queriesPerLanguage : favoriteSearchesQueriesByLanguage.values()) {
			if (queriesPerLanguage == null || queriesPerLanguage.isEmpty()) {
				continue;
			} else {
				for (FavoriteQuery query : queriesPerLanguage) {
					if (allQueriesCombo.getText().equals(query.getLabel())) {
						toSelect = query;
						break;
					}
				}
				if (toSelect != null) {
					break;
				}
			}
		}

		return toSelect;
	}

	/**
	 * Closes right after saving whatever the outcome, unless closing is disabled.
	 */
	private void save() {
		saveNewQuerySet();
		close();
	}

	public void saveQueries(Map<String, List<FavoriteQuery>> predefinedSearches) {
		// Writes under the same key that setDefaults loads from.
		RfGUIReferencesUtils.saveQueries(predefinedSearches, "favorite.searches");
	}

	public void saveQueries() {
		saveQueries(favoriteSearchesQueriesByLanguage);
	}

	/**
	 * Loads the stored queries, sorts each language list, fills the language combo and lists every
	 * label. The query shown is the first in map order, not the first alphabetically: with
	 * {VHDL:[b], SystemVerilog:[a]} the combo reads "a", "b" but "b" is shown.
	 */
	protected void setDefaults() {
		FavoriteQuery firstFavoriteToShow = null;

		favoriteSearchesQueriesByLanguage = new LinkedHashMap<>();
		favoriteSearchesQueriesByLanguage.putAll(RfGUIReferencesUtils.getSearchQueries("favorite.searches"));

		for (List<FavoriteQuery> queriesPerLanguage : favoriteSearchesQueriesByLanguage.values()) {
			if (queriesPerLanguage == null) {
				continue;
			}

			Collections.sort(queriesPerLanguage);
		}

		// Run once per built dialog, so each language appears once in the combo.
		for (String language : allLanguages) {
			newQuerylanguageCombo.add(language);
		}

		int queryIndex = 0;

		for (List<FavoriteQuery> queriesPerLanguage : favoriteSearchesQueriesByLanguage.values()) {
			if (queriesPerLanguage == null) {
				continue;
			}

			if (!queriesPerLanguage.isEmpty()) {

				for (FavoriteQuery query : queriesPerLanguage) {
					allQueriesCombo.add(query.getLabel());
					if (queryIndex == 0) {
						firstFavoriteToShow = query;
					}
					queryIndex++;
				}
			}
		}

		sortQueriesFromCombo();

		if (firstFavoriteToShow != null) {
			allQueriesCombo.setText(firstFavoriteToShow.getLabel());
			queryContentText.setText(firstFavoriteToShow.getText());
			newQuerylanguageCombo.setText(firstFavoriteToShow.getLanguageKind());
			reportUnresolvedCheck.setSelection(firstFavoriteToShow.isReportUnresolved());
		}
	}

	/**
	 * With no matching query, the error is shown on the active shell and false is returned, so
	 * saveAndRun keeps the dialog open.
	 */
	private boolean runSelectedQuery() {
		FavoriteQuery query = getSelectedQuery();
		if (query != null) {
			return runQuery(query);
		}

		RfGUIReferencesUtils.errorDialog(THE_SEARCH_IS_NOT_DONE_BECAUSE_NO_QUERY_WAS_SELECTED, Utils.getActiveShell());
		return false;
	}

	private boolean runQuery(FavoriteQuery query) {
		return RfGUIReferencesUtils.run(query, project, getShell());
	}

	/**
	 * A null label is ignored, and an open new-query panel is closed first. An unknown label
	 * leaves the editor and language unchanged. The checkbox is left to the caller; the combo
	 * listener sets it.
	 */
	public void selectQuery(String queryLabel) {
		if (queryLabel == null) {
			return;
		}

		if (newQueryComposite.isVisible()) {
			toggleNewQueryComposite();
		}

		queryContentText.setEnabled(true);

		allQueriesCombo.setText(queryLabel);
		FavoriteQuery selectedQuery = getSelectedQuery();
		if (selectedQuery != null) {
			queryContentText.setText(selectedQuery.getText());
			newQuerylanguageCombo.setText(selectedQuery.getLanguageKind());
		}
	}

	/**
	 * Unlike setDefaults, the combo is rebuilt without sortQueriesFromCombo, so labels appear in
	 * map order: each language's list sorted, languages in map order. The first query is shown
	 * with its language and flag; with an empty map the combo stays empty.
	 */
	private void selectFirstQuery() {
		int queryIndex = 0;
		allQueriesCombo.removeAll();
		for (List<FavoriteQuery> queries : favoriteSearchesQueriesByLanguage.values()) {
			if (queries != null && !queries.isEmpty()) {
				for (FavoriteQuery query : queries) {
					allQueriesCombo.add(query.getLabel());
					if (queryIndex == 0) {
						allQueriesCombo.setText(query.getLabel());
						queryContentText.setText(query.getText());
						newQuerylanguageCombo.setText(query.getLanguageKind());
						reportUnresolvedCheck.setSelection(query.isReportUnresolved());
					}
					queryIndex++;
				}
			}
		}
	}
}
