/*
 * Builds one tab of a code formatter preference dialog: a horizontal split with scrollable
 * preference editors on the left and a read-only formatted code preview on the right.
 * createContents lays out both panes, lets a subclass fill the left one through
 * doCreatePreferences, then calls initialize so the registered field editors load their values.
 * Every editor change goes through processPreferenceChanged, which asks the parent page to refresh
 * enablement and then reformats the preview in updatePreviewerContent. Values are read from and
 * written to the parent page and its preference store, so all tabs share one store and one set of
 * preview settings.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.MarginPainter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * An abstract base implementation for a core formatter preference sub-page in the preferences dialog. It can be
 * extended to make a page with common capabilities like having a preview.
 * It enables creating the preference editors in an easy way.
 */
abstract public class CFBasePrefTabPage extends FieldEditorPreferencePage {

	/**
	 * Receives the line-wrap threshold written from the preview editor and supplies the preview
	 * file names.
	 */
	protected CFPreferences fPreferences;

	/**
	 * Parent page that owns the shared preference store, the preview settings, enablement refresh
	 * and the message line.
	 */
	protected CFPreferencesPage fPreferencesPage;

	/**
	 * Two-column composite that holds the preview controls, with the two option editors in the
	 * first row and the source viewer spanning both columns below.
	 */
	protected Composite fPreviewContainer;

	protected Composite fPreviewerShowInvisibleCharsContainer;
	protected BooleanFieldEditor2 fPreviewerShowInvisibleChars;

	protected Composite fPreviewerLineWrapWidthContainer;
	protected IntegerFieldEditor fPreviewerLineWrapWidth;

	/**
	 * Null until doCreatePreviewPane runs, and updatePreviewerContent returns early while it is
	 * null.
	 */
	protected DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * Obtained from the parent page in the constructor and applied to each freshly loaded preview
	 * document before it is formatted.
	 */
	protected IDocumentSetupParticipant fDocSetup;

	/**
	 * Switched to preview mode only for the duration of the format operation in doFormatPreview,
	 * then switched back to normal.
	 */
	protected DVTSourceViewerConfiguration fConfiguration;

	/**
	 * Draws the vertical line at the preview line-wrap column, so it must be kept in step with the
	 * line width editor.
	 */
	protected MarginPainter fMarginPainter;

	/**
	 * Created once in createContents, so createGridLayout can only be used after that point.
	 */
	protected PixelConverter fPixelConverter;

	protected static final String LEAVE_AS_IS = "Leave as is";

	/**
	 * Only created if a subclass calls addTextEditorsLink, which is why setEnabled checks it for
	 * null.
	 */
	private Link fTextEditorsLink;

	/**
	 * Left empty because createContents is overridden and never calls this method, so editors are
	 * built in doCreatePreferences instead.
	 */
	protected void createFieldEditors() {
	}

	/**
	 * Creates the page for the given preferences.
	 *
	 * @param preferences
	 *                                  the preferences for this page
	 * @param preferencesPage
	 *                                  the parent page
	 */
	public CFBasePrefTabPage(CFPreferences preferences, CFPreferencesPage preferencesPage) {
		// GRID style makes the base page lay out the field editors in a grid and adjust their
		// column counts.
		super(GRID);

		this.fPreferences = preferences;
		this.fPreferencesPage = preferencesPage;
		// Both preview collaborators come from the parent page, so that page must be fully
		// constructed before any tab is created.
		this.fDocSetup = fPreferencesPage.createPreviewDocumentSetupParticipant();
		this.fConfiguration = fPreferencesPage.createPreviewSourceViewerconfiguration();
	}

	/**
	 * Creates and configures the page contents.
	 *
	 * @param parent
	 *                   the parent component
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Dialog units must be initialised before any size conversion uses the parent's font
		// metrics.
		initializeDialogUnits(parent);

		if (fPixelConverter == null) {
			fPixelConverter = new PixelConverter(parent);
		}

		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setFont(parent.getFont());

		Composite scrollContainer = new Composite(sashForm, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrollContainer.setLayoutData(gridData);

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		scrollContainer.setLayout(layout);

		ScrolledComposite scroll = new ScrolledComposite(scrollContainer, SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);

		// The settings pane is kept at least 80 average characters wide, and narrower sizes make
		// the scrolled composite show scrollbars instead of squeezing the editors.
		int settingswidth = fPixelConverter.convertWidthInCharsToPixels(80);
		scroll.setMinWidth(settingswidth);

		Composite settingsContainer = new Composite(scroll, SWT.NONE);
		settingsContainer.setFont(sashForm.getFont());
		scroll.setContent(settingsContainer);
		layout = new GridLayout(1, false);
		settingsContainer.setLayout(layout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.minimumWidth = settingswidth;
		settingsContainer.setLayoutData(gridData);

		// The subclass adds its editors here, before initialize runs, so that initialize can load
		// them.
		doCreatePreferences(settingsContainer);

		Composite previewPane = new Composite(sashForm, SWT.NONE);

		previewPane.setLayout(createGridLayout(1, false));
		previewPane.setFont(sashForm.getFont());

		doCreatePreviewPane(previewPane);

		// Loads stored values into every editor registered through addField, including the preview
		// line width editor added in doCreatePreviewPane, so it has to follow both pane builders.
		initialize();

		// The settings pane gets 3/7 of the width and the preview gets 4/7.
		sashForm.setWeights(new int[] { 3, 4 });

		return sashForm;
	}

	/**
	 * Adds a wrapping link that spans two grid columns, where each anchor's href is the id of the
	 * preference page to open.
	 */
	protected void addTextEditorsLink(Composite parent) {
		fTextEditorsLink = new Link(parent, SWT.WRAP);

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// A small width hint lets the link wrap inside the available width rather than forcing the
		// column wider.
		gd.widthHint = 100;
		fTextEditorsLink.setLayoutData(gd);

		fTextEditorsLink.setText(
				"Insert Spaces for Tabs and Tab Width can be configured on the <a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">"
						+ "Text Editors</a> preference page. <a href=\"ro.evvono.dvt.EditorsPreferencePage\">\n"
						+ "Auto-detect indentation</a> overrides these values.");

		fTextEditorsLink.setFont(parent.getFont());
		// make link color same default link color in preferences
		DVTUiUtils.setPlatformLinkColor(fTextEditorsLink);

		fTextEditorsLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// e.text carries the href of the clicked anchor, so each anchor opens its own page
				// in a new preference dialog.
				PreferencesUtil.createPreferenceDialogOn(
						fTextEditorsLink.getShell(), e.text, null, null);
			}
		});

		String linktooltip = "Go To Target Preference Page";
		fTextEditorsLink.setToolTipText(linktooltip);

	}

	/**
	 * Dereferences the preview editors and viewer, so it may only be called after
	 * doCreatePreviewPane has run.
	 */
	protected void setEnabled(boolean enabled) {
		fPreviewerShowInvisibleChars.setEnabled(enabled, fPreviewerShowInvisibleCharsContainer);
		fPreviewerLineWrapWidth.setEnabled(enabled, fPreviewerLineWrapWidthContainer);
		fPreviewViewer.getTextWidget().setEnabled(enabled);
		if (fTextEditorsLink != null) {
			fTextEditorsLink.setEnabled(enabled);
		}
	}

	/**
	 * Spacing is 4 dialog units, and margins are 7 dialog units when requested or zero otherwise.
	 */
	private GridLayout createGridLayout(int numColumns, boolean margins) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.verticalSpacing = fPixelConverter.convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = fPixelConverter.convertHorizontalDLUsToPixels(4);

		if (margins) {
			layout.marginHeight = fPixelConverter.convertVerticalDLUsToPixels(7);
			layout.marginWidth = fPixelConverter.convertHorizontalDLUsToPixels(7);
		} else {
			layout.marginHeight = 0;
			layout.marginWidth = 0;
		}

		return layout;
	}

	/**
	 * Creates the preferences. Override this methond to implement the UI for various supported preferences.
	 *
	 * @param parent
	 *                   the container for the preference editors
	 */
	abstract protected void doCreatePreferences(Composite parent);

	@Override
	public IPreferenceStore getPreferenceStore() {
		// Every field editor on this tab binds to the parent page's store, so values are shared
		// across tabs and saved by that page.
		return this.fPreferencesPage.getPreferenceStore();
	}

	/**
	 * Performs the reset operation on the page.
	 */
	public void doRestoreDefaults() {
		// Values are reset first, so that the enablement refresh and the re-rendered preview both
		// see the defaults.
		performDefaults();
		fPreferencesPage.refreshEnable();
		updatePreviewerContent();
	}

	@Override
	protected void performDefaults() {
		// The base call resets every registered field editor, and the two lines below also reset
		// the preview options that are kept on the parent page and in the preferences object.
		super.performDefaults();

		// reset own properties
		fPreferencesPage.setPreviewShowInvisibleCharsEnabled(false);
		fPreferences.restoreDefaultInt("format.preview.line_wrap_threshold");

	}

	/**
	 * Creates a two-column container composite with the given horizontal indent.
	 * 
	 * @param parent
	 *                        the parent of the new container
	 * @param horizontalIndent
	 *                        the horizontal ident from the left side
	 * 
	 * @return the created contianer
	 */
	protected Composite createContainer(Composite parent, int horizontalIndent) {
		// The grid data spans two columns of the parent, so the parent is expected to use a
		// two-column layout like the one this container itself has.
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		result.setLayout(gl);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1);
		gd.horizontalIndent = horizontalIndent;
		gd.grabExcessHorizontalSpace = true;
		result.setLayoutData(gd);

		result.setFont(parent.getFont());
		return result;
	}

	/**
	 * Creates a {@link BooleanFieldEditor2} bound to the specified preference.
	 *
	 * @param parent
	 *                     the parent composite
	 * @param prefName
	 *                     the preference name
	 * @param prefText
	 *                     the label text
	 * @return the created editor
	 */
	protected BooleanFieldEditor2 createBooleanFieldEditor(Composite parent, final String prefName, String prefText) {
		BooleanFieldEditor2 result = new BooleanFieldEditor2(prefName, prefText, SWT.NONE, parent);
		Button b = result.getChangeControl(parent);
		// Every toggle of the check box, including default selection, goes through
		// processPreferenceChanged, which reformats the whole preview.
		b.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				processPreferenceChanged(prefName);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		return result;
	}

	/**
	 * The width argument is passed to the editor constructor, and the modify listener runs on
	 * every keystroke, so each edit triggers a full preview reformat.
	 */
	protected IntegerFieldEditor createIntegerFieldEditor(Composite parent, final String prefName, String prefText,
			int width) {
		IntegerFieldEditor result = new IntegerFieldEditor(prefName, prefText, width, parent);
		Text b = result.getTextControl(parent);
		b.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				processPreferenceChanged(prefName);
			}
		});

		return result;
	}

	protected StringFieldEditor createStringFieldEditor(Composite parent, final String prefName, String prefText) {
		// Text length is unlimited, and as with the integer editor every modification refreshes
		// the preview.
		StringFieldEditor result = new StringFieldEditor(prefName, prefText, StringFieldEditor.UNLIMITED, parent);
		Text b = result.getTextControl(parent);
		b.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				processPreferenceChanged(prefName);
			}
		});

		return result;
	}

	/**
	 * Label spanning both columns, used as a heading above a group of options.
	 */
	protected Label createPreListLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.horizontalIndent = 0;
		result.setLayoutData(gd);

		result.setText(text);
		result.setFont(parent.getFont());
		return result;
	}

	protected Label createPreComboLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.NONE);
		result.setText(text);

		GridData labelLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		result.setLayoutData(labelLayoutData);
		result.setFont(parent.getFont());
		return result;
	}

	/**
	 * A read-only drop-down that only allows choosing one of its items and fills the remaining
	 * width of its grid cell.
	 */
	protected Combo createCombo(Composite parent) {
		Combo result = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		result.setFont(parent.getFont());
		return result;
	}

	protected Composite doCreatePreviewPane(Composite parent) {

		this.fPreviewContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		fPreviewContainer.setLayout(layout);
		fPreviewContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		fPreviewContainer.setFont(parent.getFont());

		this.fPreviewerLineWrapWidthContainer = new Composite(fPreviewContainer, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		fPreviewerLineWrapWidthContainer.setLayout(layout);
		fPreviewerLineWrapWidthContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		fPreviewerLineWrapWidthContainer.setFont(parent.getFont());
		// Bound to the same preference key that performDefaults restores and that
		// processPreferenceChanged writes.
		fPreviewerLineWrapWidth = new IntegerFieldEditor("format.preview.line_wrap_threshold", "Line width for preview:", 3, fPreviewerLineWrapWidthContainer);
		Text text = fPreviewerLineWrapWidth.getTextControl(fPreviewerLineWrapWidthContainer);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The value is compared to the page's value before acting, because
				// updatePreviewerContent writes this text itself. Once they match, that write does
				// not start another reformat.
				int posVal = getPreviewLineWrapWidthFromFieldEditor();
				if (posVal != fPreferencesPage.getPreviewLineWrapThreshold()) {
					fPreferencesPage.setPreviewLineWrapThreshold(getPreviewLineWrapWidthFromFieldEditor());
					processPreferenceChanged("format.preview.line_wrap_threshold");
				}
			}
		});
		// Registering the editor lets initialize and performDefaults load and reset it along with
		// the subclass editors.
		addField(fPreviewerLineWrapWidth);

		this.fPreviewerShowInvisibleCharsContainer = new Composite(fPreviewContainer, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		fPreviewerShowInvisibleCharsContainer.setLayout(layout);
		fPreviewerShowInvisibleCharsContainer.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));
		fPreviewerShowInvisibleCharsContainer.setFont(parent.getFont());
		fPreviewerShowInvisibleChars = new BooleanFieldEditor2("format.preview.show_invisible_characters",
				"Show invisible characters", BooleanFieldEditor.DEFAULT,
				fPreviewerShowInvisibleCharsContainer);
		Button chkbox = fPreviewerShowInvisibleChars.getChangeControl(fPreviewerShowInvisibleCharsContainer);
		// Applies to the viewer immediately and records the choice on the parent page without
		// reformatting, since only the rendering of whitespace changes.
		chkbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fPreviewViewer.showInvisibleCharacters(fPreviewerShowInvisibleChars.getBooleanValue());
				fPreferencesPage.setPreviewShowInvisibleCharsEnabled(fPreviewerShowInvisibleChars.getBooleanValue());
			}
		});

		// previewer:
		Control previewer = createPreviewer(fPreviewContainer);

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		previewer.setLayoutData(gd);

		// margin painter:
		this.fMarginPainter = new MarginPainter(fPreviewViewer);
		// The ruler column starts from the store value and is later driven by the parent page's
		// threshold.
		fMarginPainter.setMarginRulerColor(DVTColorUtil.INSTANCE.getColor(fConfiguration.getLineMarginColor()));
		fPreviewViewer.addPainter(fMarginPainter);

		// get the line wrap threshold:
		int previewLineWidth = getPreviewLineWrapWidthFromPreferenceStore();
		fMarginPainter.setMarginRulerColumn(previewLineWidth);

		return parent;
	}

	/**
	 * Creates the previewer source viewer.
	 *
	 * @param parent
	 *                   the parent component
	 * @return the control for the preview page
	 */
	protected Control createPreviewer(Composite parent) {
		final int style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
		this.fPreviewViewer = new DVTPreviewSourceViewer(parent, style);

		IPreferenceStore store = DVTPlugin.getDefault().getCombinedPreferenceStore();
		fPreviewViewer.setPreferenceStore(store);
		fPreviewViewer.configure(fConfiguration);

		fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));

		// The preview only shows formatter output, so the user cannot type into it.
		fPreviewViewer.setEditable(false);

		// blank placeholder content
		String content = "";
		// Forty empty lines give the viewer a non-empty document with a partitioner before the
		// first real format replaces it.
		for (int i = 0; i < 40; i++)
			content += "\n";

		IDocument document = new Document(content);

		this.fConfiguration.setupDocumentPartitioner(document);
		fPreviewViewer.setDocument(document);
		return fPreviewViewer.getControl();
	}

	public void updatePreviewerContent() {
		// Returns early when called before the preview pane exists, for example if a refresh
		// arrives during construction.
		if (fPreferencesPage == null || fPreviewViewer == null || fMarginPainter == null) {
			return;
		}

		// Syncs the check box and the width text to the parent page, because another tab may have
		// changed those shared values.
		if (this.fPreviewerShowInvisibleChars.getBooleanValue() != this.fPreferencesPage.isPreviewShowInvisibleCharsEnabled()) {
			Button chkbox = this.fPreviewerShowInvisibleChars.getChangeControl(fPreviewerShowInvisibleCharsContainer);
			chkbox.setSelection(this.fPreferencesPage.isPreviewShowInvisibleCharsEnabled());
		}

		if (getPreviewLineWrapWidthFromFieldEditor() != this.fPreferencesPage.getPreviewLineWrapThreshold()) {
			Text text = this.fPreviewerLineWrapWidth.getTextControl(fPreviewerLineWrapWidthContainer);
			text.setText(this.fPreferencesPage.getPreviewLineWrapThreshold() + "");
		}

		fPreviewViewer.showInvisibleCharacters(this.fPreferencesPage.isPreviewShowInvisibleCharsEnabled());

		fMarginPainter.setMarginRulerColumn(this.fPreferencesPage.getPreviewLineWrapThreshold());

		StyledText widget = (StyledText) fPreviewViewer.getControl();
		int height = widget.getClientArea().height;
		// save current scroll state
		int top0 = widget.getTopPixel();
		int totalPixels0 = getHeightOfAllLines(widget);
		// The scrollable range is the content height minus the visible height, or zero if
		// everything fits.
		int topPixelRange0 = totalPixels0 > height ? (totalPixels0 - height) : 0;

		// suspend redraw while the preview is reformatted
		widget.setRedraw(false);

		// apply preview document modification
		doFormatPreview();

		fPreviewViewer.setSelection(null);
		// restore scroll state
		int totalPixels1 = getHeightOfAllLines(widget);
		int topPixelRange1 = totalPixels1 > height ? (totalPixels1 - height) : 0;
		// keep the scroll position proportional to the new scroll range
		int top1 = 0;
		if (topPixelRange0 > 0) {
			// Keeps the same relative position. For example, with top0 = 200 and ranges of 400 and
			// 800, top1 = 800 * 200 / 400 = 400. If the old range was zero, the view goes back to
			// the top.
			top1 = (int) (((double) (topPixelRange1 * top0)) / topPixelRange0);
		}

		widget.setTopPixel(top1);
		widget.setRedraw(true);
	}

	/**
	 * Formats the code in the previewer using current preferences.
	 */
	private void doFormatPreview() {
		// When external formatting is enabled, the preview only shows a notice instead of
		// formatted content.
		if (!fPreferencesPage.isExternalFormatEnabled()) {

			// First looks for a file named after the concrete subclass plus the preview extension,
			// so each tab can have its own sample, and falls back to the shared preview file if
			// that content is null or empty.
			String content = this.fPreferencesPage.loadPreviewContentFromFile(
					this.getClass().getSimpleName() + fPreferences.getPreviewFileNameExtension());
			if (content == null || content.isEmpty()) {
				content = this.fPreferencesPage.loadPreviewContentFromFile(
						fPreferences.getPreviewFileName());
			}
			IDocument document = new Document(content);

			// The configuration has to be in preview mode while FORMAT runs, and it is restored
			// right after so other users of the configuration see normal behaviour.
			this.fConfiguration.setPreview();

			// Sets up the new document so the formatter and highlighting see correct partitions.
			this.fDocSetup.setup(document);

			fPreviewViewer.getTextWidget().setVisible(true);

			fPreviewViewer.setDocument(document);
			// format the document this is the real purpose of this viewer not just syntax highlight
			fPreviewViewer.doOperation(ISourceViewer.FORMAT);

			// reset the viewer configuration
			this.fConfiguration.setNormal();

			// reset the document into viewer
			fPreviewViewer.setDocument(document);
		} else {
			fPreviewViewer.getTextWidget().setText("Preview is not available for external formatting.");
		}
	}

	/**
	 * Adds up each line's height, measured at the line's first offset, so that lines of different
	 * heights are counted correctly when the scroll range is computed.
	 */
	private int getHeightOfAllLines(StyledText styledText) {
		int height = 0;
		int lineCount = styledText.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			height += styledText.getLineHeight(styledText.getOffsetAtLine(i));
		}
		return height;
	}

	public void processPreferenceChanged(String preferenceName) {
		// Only the preview line width is written to the preferences object here, after being
		// sanitised. Other keys just trigger the refresh.
		if (preferenceName.equals("format.preview.line_wrap_threshold")) {
			int posVal = getPreviewLineWrapWidthFromFieldEditor();
			fPreferences.changePreference(preferenceName, posVal);
			// Moves the ruler at once, without waiting for updatePreviewerContent to read the page
			// threshold.
			fMarginPainter.setMarginRulerColumn(posVal);
		}

		// Enablement is refreshed before the preview is reformatted so that dependent options are
		// current when the preview is rebuilt.
		fPreferencesPage.refreshEnable();
		updatePreviewerContent();
	}

	/**
	 * Always returns a value of zero or more. A negative entry such as -5 gives 0, and any
	 * exception while reading the text also gives 0.
	 */
	private int getPreviewLineWrapWidthFromFieldEditor() {
		try {
			String str = this.fPreviewerLineWrapWidth.getIntValue() + "";
			int i = Integer.parseInt(str);
			if (i < 0) {
				return 0;
			}
			return i;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Falls back to a column of 50 when the stored value is negative, for example -1 gives 50.
	 */
	private int getPreviewLineWrapWidthFromPreferenceStore() {

		String pref = this.getPreferenceStore().getInt("format.preview.line_wrap_threshold") + "";
		try {
			int i = Integer.parseInt(pref);
			if (i < 0) {
				return 50;
			}
			return i;
		} catch (NumberFormatException e) {
			return 50;
		}

	}

	/**
	 * Replaces the message line of the preference page
	 *
	 * @param newMessage
	 *                       the new message to be set
	 */
	@Override
	public void setErrorMessage(String newMessage) {
		// Errors reported by the field editors are shown in the parent page's message line, since
		// this tab has no message line of its own.
		fPreferencesPage.setErrorMessage(newMessage);
	}
}
