/*
 * Shows a read-only source preview next to a right-aligned line-number column, and fills both from
 * inspect update events. triggerInspectJob cancels and reschedules one shared background job. That
 * job computes the input off the UI thread and, when the input is not null, passes it to
 * updateGUIPart on the UI thread. updateGUIPart either resets to the default message or has a
 * contributor configure the previewer, then loads content, hyperlink positions and highlights and
 * sizes the number column. Listeners registered in the constructor redo parts of this for font,
 * context-line and line-number-color changes, and the dispose listener removes them.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.IDVTNotificationsHost;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.editor.LineBackgroundPainter;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTHelpListener;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon.TYPE;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * A composite with two panels:
 * Left contains line numbers and right contains a source viewer with details about
 * current element
 *
 */
public class InspectViewComponent extends InspectViewComponentCommon implements IDVTNotificationsHost {

	/**
	 * Position category that holds the hyperlink positions in the preview document; each update
	 * removes and re-adds it so positions from the previous content are dropped.
	 */
	public static final String INSPECT_VIEW_CATEGORY = "INSPECT_VIEW";
	private final static String INSPECT_NOTIFICATION = "INSPECT_NOTIFICATION";
	/**
	 * language independent editor preferences
	 */
	private static final String PREF_ORG_ECLIPSE_UI_EDITORS = "org.eclipse.ui.editors";
	private final static String DEFAULT_VIEW_MESSAGE = "Select an element to inspect.";
	/**
	 * Characters that end a double-click selection; a space is not one, so a path containing
	 * spaces is selected whole, and leading spaces are trimmed later in performDoubleClick.
	 */
	private final static Set<Character> SELECTION_DELIMITERS = new HashSet<>(
			Arrays.asList('\n', ':'));

	/**
	 * Job used to refresh the view when the context lines preference changes
	 */
	private final TriggerInspectLastEventUpdate fTriggerJob = new TriggerInspectLastEventUpdate("TriggerInspectLastEventUpdate");

	/**
	 * Inner class used to track the context lines preference change
	 */
	@SuppressWarnings("restriction")
	private final IPropertyChangeListener fContextLinesListener = event -> {
		// Only the context-lines key reacts, and nothing is scheduled while the component is
		// disposed or hidden.
		if ("inspect.context.lines".equals(event.getProperty())) {
			if (isDisposed() || !isVisible()) {
				return;
			}
			// Cancelling before scheduling with a 300 ms delay merges a burst of preference
			// changes into one refresh of the last event.
			fTriggerJob.cancel();
			fTriggerJob.schedule(300);
		}
	};

	/**
	 * Inner class that tracks the font changed event
	 */
	@SuppressWarnings("restriction")
	private final IPropertyChangeListener fFontChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Both widgets share the text font so number rows line up with preview rows; the
			// column width is recomputed because the average character width changes with the
			// font.
			Font textFont = JFaceResources.getTextFont();
			fPreviewViewer.getTextWidget().setFont(textFont);
			fLineNumberText.setFont(textFont);
			updateLineNumberWidth();
		}
	};

	/**
	 * Job that triggers a view update with the last event
	 */
	final class TriggerInspectLastEventUpdate extends Job {
		public TriggerInspectLastEventUpdate(String name) {
			super(name);
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			// Goes through update, so the refresh is ignored until the previewer exists.
			update(InspectView.LAST_EVENT_UPDATE);
			return Status.OK_STATUS;
		}
	};

	private class InspectViewDoubleClickStrategy implements ITextDoubleClickStrategy {

		@Override
		public void doubleClicked(ITextViewer viewer) {
			// Installed only for file-like content, so a double-click selects and copies a path
			// instead of doing the default word selection.
			performDoubleClick(viewer);
		}
	}

	/**
	 * Track the line number color changed event
	 */
	private final IEclipsePreferences.IPreferenceChangeListener fLineNumberColorListener = event -> {
		// The listener watches the whole editors preference node, so other keys must be filtered
		// out.
		if (! "lineNumberColor".equals(event.getKey())) {
			return;
		}
		updateLineNumberColor();
	};


	/**
	 * Not null only while the copy-path strategy is installed; testCopyPath relies on this to
	 * report whether a double-click would do anything.
	 */
	private ITextDoubleClickStrategy fDoubleClickStrategy = null;


	/**
	 * The previewer
	 */
	private DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * Paints line backgrounds for content-of-interest and file-info positions; resetViewToDefault
	 * clears both kinds.
	 */
	private LineBackgroundPainter fLineBackgroundPainter;

	/**
	 * Stored as a StyledText so we can have per line color and highlight capabilities
	 */
	private StyledText fLineNumberText;
	/**
	 * Owned color built from the editors preference; it is disposed before each replacement and
	 * when the component is disposed.
	 */
	private Color fLineNumberColor;

	/**
	 * Gridata for the line number column
	 * We need to store this because we change its width depending on the number of
	 * lines inside the previewer
	 */
	private GridData fLineNumberData;

	/**
	 * Nature associated with current content of the previewer, null if previewer
	 * is not configured
	 */
	private String fNatureName;

	/**
	 * The host for notification composites
	 */
	private Composite fNotificationHost;

	/**
	 * Delay before the inspect update job runs
	 */
	private long fTriggerJobDelay;

	/**
	 * Create a new Inspect view component.
	 * @param parent
	 */
	public InspectViewComponent(Composite parent) {
		// A zero delay makes each triggered update job run as soon as it is scheduled.
		this(parent, 0);
	}

	public InspectViewComponent(Composite parent, long triggerJobDelay) {
		super(parent, SWT.BORDER);
		fTriggerJobDelay = triggerJobDelay;
		// Two columns, line numbers and previewer; the notification host spans both in the top
		// row.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).spacing(1, 0)
				.applyTo(this);
		fNotificationHost = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fNotificationHost);
		GridLayoutFactory.fillDefaults().spacing(0,0).applyTo(fNotificationHost);
		fNatureName = null;
		parent.addHelpListener(DVTHelpListener.getInstance());
		Composite lineNumberComposite = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 5).margins(5, 0).applyTo(lineNumberComposite);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true)
				.applyTo(lineNumberComposite);
		// Disabled and not editable, so the column only displays numbers, and StyledText allows
		// per-line styling.
		fLineNumberText = new StyledText(lineNumberComposite, SWT.MULTI | SWT.WRAP);

		fLineNumberData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create();
		fLineNumberText.setLayoutData(fLineNumberData);
		fLineNumberText.setFont(JFaceResources.getTextFont());
		fLineNumberText.setEditable(false);
		fLineNumberText.setEnabled(false);
		fLineNumberText.setAlignment(SWT.RIGHT);

		updateLineNumberColor();
		// Copies the text widget's background to its composite so the margins around the numbers
		// match.
		DVTColorUtil.INSTANCE.setBackground(lineNumberComposite,DVTColorUtil.INSTANCE.getBackground(fLineNumberText));
		Composite viewerComposite = new Composite(this, SWT.NONE);
		viewerComposite.setLayout(new FillLayout());
		viewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fPreviewViewer = new DVTPreviewSourceViewer(viewerComposite, SWT.V_SCROLL
				| SWT.H_SCROLL);
		fPreviewViewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());
		fPreviewViewer.getTextWidget().setFont(JFaceResources.getTextFont());

		fPreviewViewer.setEditable(false);
		// The painter is created before resetViewToDefault runs, because the reset clears its
		// highlight positions.
		fLineBackgroundPainter = new LineBackgroundPainter(fPreviewViewer, DVTPlugin.getDefault().getCombinedPreferenceStore(), null);
		fPreviewViewer.addPainter(fLineBackgroundPainter);

		// synchronized scrolling of line numbers and content
		fPreviewViewer.addViewportListener(new IViewportListener() {
			@Override
			public void viewportChanged(int verticalOffset) {
				// Copies the preview's top pixel to the number column so both scroll together;
				// this keeps rows aligned only while both use the same font.
				int topIndex = fPreviewViewer.getTextWidget().getTopPixel();
				fLineNumberText.setTopPixel(topIndex);
			}
		});

		// listen for preference changes
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fContextLinesListener);
		// listen for font changes
		JFaceResources.getFontRegistry().addListener(fFontChangeListener);
		InstanceScope.INSTANCE.getNode(PREF_ORG_ECLIPSE_UI_EDITORS).addPreferenceChangeListener(fLineNumberColorListener);

		// Called last because its runnable uses the previewer, painter and number widget created
		// above.
		resetViewToDefault();

		// register the component disposal listener
		addDisposeListener(e -> {
			// Unregisters the three listeners added above and frees the owned color, since the
			// registries outlive this component.
			JFaceResources.getFontRegistry().removeListener(fFontChangeListener);
			DVTPlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(fContextLinesListener);
			InstanceScope.INSTANCE.getNode(PREF_ORG_ECLIPSE_UI_EDITORS)
					.removePreferenceChangeListener(fLineNumberColorListener);
			disposeLineNumberColor();

		});
	}

	/**
	 * Grows a range around the caret up to the nearest delimiters, trims leading spaces and
	 * delimiters, selects the range and copies it. For "File: /a b\n" with the caret at 7, the
	 * left walk stops on ':' at 4, the right walk stops on '\n' at 10 with length 6, and trimming
	 * moves the start to 6 with length 4, giving "/a b".
	 */
	public void performDoubleClick(ITextViewer viewer) {
		int clickOffset = viewer.getTextWidget().getSelectionRange().x;
		String content = viewer.getDocument().get();
		int startOffset = clickOffset;
		int length = 0;
		int documentLength = content.length();
		// try and get the word before click
		while (startOffset >= 0) {
			char c = content.charAt(startOffset);
			if (SELECTION_DELIMITERS.contains(c)) {
				break;
			}
			startOffset--;
			length++;
		}
		// try and get the word after click
		while (clickOffset < documentLength) {
			char c = content.charAt(clickOffset);
			if (SELECTION_DELIMITERS.contains(c)) {
				break;
			}
			clickOffset++;
			length++;
		}
		// adjust the offset with one char if we are on space
		if (startOffset < 0) {
			startOffset = 0;
			length--;
		}
		char c = content.charAt(startOffset);
		while (c == ' ' || SELECTION_DELIMITERS.contains(c)) {
			startOffset++;
			c = content.charAt(startOffset);
			length--;
		}
		// Any range outside the document leaves the selection and clipboard unchanged.
		if (startOffset < 0 || length < 0 
				|| startOffset + length > documentLength) {
			return;
		}
		// select that word
		fPreviewViewer.setSelectedRange(startOffset, length);
		String selectedText = content.substring(startOffset, startOffset+length);
		Utils.copyToClipboard(selectedText, 0b11);
	}

	/**
	 * Reads lineNumberColor from the editors preferences; when the key is missing or cannot be
	 * parsed, system gray is used.
	 */
	private void updateLineNumberColor() {
		// Frees the previous color first, so repeated preference changes do not leak one color
		// each time.
		disposeLineNumberColor();
		if (fLineNumberText.isDisposed()) {
			return;
		}
		String lineNumberColorString = Platform.getPreferencesService().getString(PREF_ORG_ECLIPSE_UI_EDITORS, "lineNumberColor", null, null);
		if (lineNumberColorString != null) {
			RGB rgb = StringConverter.asRGB(lineNumberColorString);
			if (rgb != null) {
				fLineNumberColor = new Color(null, rgb);
			}
		}
		DVTColorUtil.INSTANCE.setForeground(
				fLineNumberText,
				fLineNumberColor != null ? fLineNumberColor : Display
						.getDefault().getSystemColor(SWT.COLOR_GRAY),
				true
		);
	}

	private void disposeLineNumberColor() {
		if (fLineNumberColor != null) {
			fLineNumberColor.dispose();
			fLineNumberColor = null;
		}
	}

	/**
	 * One job instance is reused, so cancelling and rescheduling in triggerInspectJob lets only
	 * the latest event be computed.
	 */
	private TriggerInspectUpdateJob updateJob = new TriggerInspectUpdateJob();

	private class TriggerInspectUpdateJob extends Job {
		// we need this field so we can cancel the job and schedule it again
		private InspectViewUpdateEvent triggerEvent = null;

		@SuppressWarnings("restriction")
		public TriggerInspectUpdateJob() {
			super("Computing Inspect View ..."); //$NON-NLS-1$
			// A system job is not shown in the progress UI.
			setSystem(true);
		}
		@SuppressWarnings("restriction")
		public void setTriggerEvent(InspectViewUpdateEvent event) {
			this.triggerEvent = event;
		}
		@SuppressWarnings("restriction")
		@Override
		public IStatus run(IProgressMonitor monitor) {
			// Runs on the job thread; a null result leaves the view unchanged, clears the inspect
			// objection and ends the job as cancelled.
			final InspectViewUpdateEvent newEvent = computeInspectInput(triggerEvent);
			if (newEvent == null) {
				ObjectionManager.getInstance().clear(Objection.INSPECT);
				return Status.CANCEL_STATUS;
			}
			// Widget access must happen on the UI thread; updateGUIPart clears the objection in
			// its finally block.
			ro.evvono.dvt.ui.Utils.safeRunAsynchInUIThread(new Runnable() {		
				@Override
				public void run() {
					updateGUIPart(newEvent);					
				}
			});
			return Status.OK_STATUS;
		}  
	}


	/**
	 * Event types that reset the previewer to a plain configuration instead of a language-specific
	 * one.
	 */
	private static final Set<TYPE> NO_SYNTAX_EVENTS = EnumSet.of(TYPE.FILE, TYPE.FOLDER, TYPE.PROJECT, TYPE.NUMBER, TYPE.PROBLEM_MARKER, TYPE.AUTO_DETECT_INDENTATION);
	/**
	 * Event types whose content is paths, for which the copy-on-double-click strategy is
	 * installed.
	 */
	private static final Set<TYPE> DOUBLE_CLICK_STRATEGY_EVENTS = EnumSet.of(TYPE.FILE, TYPE.FOLDER, TYPE.PROJECT);

	@Override
	public void update(InspectViewUpdateEvent event) {
		// The previewer is assigned partway through the constructor, so earlier updates are
		// ignored.
		if (fPreviewViewer == null) return;
		super.update(event);
	}

	/**
	 * Updates the view content using the given event; runs in the UI thread.
	 * @param event
	 */
	private void updateGUIPart(InspectViewUpdateEvent event) {
		try {
			// Missing or empty input shows the default message rather than an empty previewer.
			if (fInput==null || fInput.getContent()==null || fInput.getContent().isEmpty()) {
				resetViewToDefault();
				return;
			}
			TYPE type  = event.getType();
			String eventNature = event.getLanguage().NATURE_ID;
			// Content that came from the compile order view is also treated as paths.
			boolean isFileType = DOUBLE_CLICK_STRATEGY_EVENTS.contains(type) // file, folder, project
					|| (event.getTriggerEvent()!=null && event.getTriggerEvent().getSource() instanceof CompileOrderView); // compile order
			// Reconfiguring is skipped when the language nature is unchanged, so the previous
			// contributor's configuration stays in effect.
			boolean shouldUpdatePreviewer = !eventNature.equals(fNatureName) 
					|| type == TYPE.NUMBER;

			// Resetting also sets fNatureName to null, so the next syntax event reconfigures the
			// previewer.
			if (NO_SYNTAX_EVENTS.contains(type) || isFileType) {
				resetViewToDefault();
				// A contributor still runs, with true passed, for problem markers, and for file or
				// auto-detect-indentation events when indentation detection is enabled.
				if (type == TYPE.PROBLEM_MARKER 
						|| ((type == TYPE.AUTO_DETECT_INDENTATION || type == TYPE.FILE)
								&& PrefConst.isDetectIndentationEnabled())) {
					IInspectViewContributor viewContributor = getViewContributor(event);
					if (viewContributor!=null) {
						viewContributor.updatePreviewer(fPreviewViewer, new InspectViewHyperlinkDetector(), true);
					}
				}
			} else if (shouldUpdatePreviewer) { 
				// Stored before the contributor runs, so later events of the same nature skip
				// reconfiguring.
				fNatureName = eventNature;
				//update the originating component with new GUI content
				IInspectViewContributor viewContributor = getViewContributor(event);
				if (viewContributor != null) {
					viewContributor.updatePreviewer(fPreviewViewer, new InspectViewHyperlinkDetector(), false);
				}
			}

			// Runs on every update, so copy-path is active only while the content is file-like.
			installDoubleClickStrategy(isFileType);

			// always synch the document content with the input string,
			// for coalescing the newEvent content can be changed without the fNatureName being changed
			IDocument document = fPreviewViewer.getDocument();
			document.set(fInput.getContent());
			// Removing the category discards the old positions before the new ones are added.
			if(document.containsPositionCategory(INSPECT_VIEW_CATEGORY)) {
				document.removePositionCategory(INSPECT_VIEW_CATEGORY);
			}
			document.addPositionCategory(INSPECT_VIEW_CATEGORY);
			// add document positions
			List<InspectViewPosition> hyperlinkPositions = fInput.getHyperlinkPositions();
			if (hyperlinkPositions!=null) {
				for (InspectViewPosition p : hyperlinkPositions) {
					document.addPosition(INSPECT_VIEW_CATEGORY, p);
				}
			}
			fPreviewViewer.setDocument(document);
			IProject project = event.getProject();
			String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);
			// The line count comes from splitting fInputString on the project's delimiter;
			// String.split drops trailing empty strings, so "a\nb\n" with "\n" counts 2.
			String lineNumberContent = fInput.getLineNumbers(fInputString.split(lineDelimiter).length);
			// Sizes the column from fInput's maximum digit count before the numbers are shown.
			updateLineNumberWidth();
			fLineNumberText.setText(lineNumberContent);
			List<Position> contentPositions = fInput.getContentPositions();
			if (contentPositions!=null) {
				fLineBackgroundPainter.setHighlightPositions(contentPositions, LineBackgroundPainter.LineBackgroundKind.INSPECT_INTEREST);
			}
			List<Position> fileNamePositions = fInput.getFileNamePositions();
			if(fileNamePositions!=null){
				fLineBackgroundPainter.setHighlightPositions(fileNamePositions, LineBackgroundPainter.LineBackgroundKind.INSPECT_FILE_INFO);
			}
			// Decided by lastUpdateEvent, not by the event passed in.
			if (Arrays.asList(TYPE.FILE, TYPE.FOLDER, TYPE.PROJECT).contains(lastUpdateEvent.getType())) {
				new SimpleDVTNotification(this, SWT.HORIZONTAL, INSPECT_NOTIFICATION)
						.setText("Double-click on a path to copy to clipboard.")
						.setShowPreferenceKey("show.inspect.notifications").create();
			}

			if (PrefConst.isDetectIndentationEnabled() && (type == TYPE.FILE || type == TYPE.AUTO_DETECT_INDENTATION)) {
				styleAutoDetectIndentationHyperlink();
			}
			if (type == TYPE.AUTO_DETECT_INDENTATION) {
				selectDetectIndentationValuesInView();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Runs on success, reset or exception alike, so the inspect objection never stays set
			// after a GUI update.
			ObjectionManager.getInstance().clear(Objection.INSPECT);
		}
	}

	/**
	 * Underlines the "Auto-detect Indentation" text in hyperlink color; a match at offset 0 is not
	 * styled because the check is idx > 0.
	 */
	private void styleAutoDetectIndentationHyperlink() {
		int idx = fInputString.indexOf("Auto-detect Indentation");
		if (idx > 0) {
			StyledText styledText = fPreviewViewer.getTextWidget();
			StyleRange style = new StyleRange();
			style.start = idx;
			style.length = "Auto-detect Indentation".length();
			style.underline = true;
			style.foreground = JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR);
			styledText.setStyleRange(style);
		}
	}

	/**
	 * Selects the single character right after the padded "Indentation:" label, which is where the
	 * detected value starts.
	 */
	private void selectDetectIndentationValuesInView() {
		fPreviewViewer.setSelectedRange(fInputString.indexOf("Indentation:      ")
				+ "Indentation:      ".length(), 1);		
	}

	/**
	 * Installs the copy-path double-click strategy if copyPath is true, otherwise removes it.
	 * @param copyPath
	 */
	private void installDoubleClickStrategy(boolean copyPath) {
		// The same strategy object is read back through fDoubleClickStrategy by testCopyPath.
		if (copyPath) {
			fDoubleClickStrategy = new InspectViewDoubleClickStrategy();
			fPreviewViewer.setTextDoubleClickStrategy(fDoubleClickStrategy, IDocument.DEFAULT_CONTENT_TYPE);
		} else {
			fDoubleClickStrategy = null;
			fPreviewViewer.setTextDoubleClickStrategy(null, IDocument.DEFAULT_CONTENT_TYPE);
		}
	}

	/**
	 * Based on the number of digits required for the longest line number
	 * the size of the left composite is updated.
	 */
	private void updateLineNumberWidth() {
		if (fInput == null) {
			return;
		}
		// syncExec lets this run from non-UI threads, such as the font listener or update paths,
		// and still finish before returning.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// A GC on this component measures the text font; it is disposed right away because
				// it holds a native resource.
				GC gc = new GC(InspectViewComponent.this);
				gc.setFont(JFaceResources.getTextFont());
				int averageWidth = gc.getFontMetrics().getAverageCharWidth();
				gc.dispose();
				fLineNumberData.widthHint = (int)(fInput.getMaxDigits() * averageWidth * 1.2);
				// layout(true) applies the new widthHint to the grid immediately.
				layout(true);
			}
		});
	}

	/**
     * @see InspectViewComponentCommon#resetViewToDefault()
     */
    @Override
	protected void resetViewToDefault() {
		// Runs through syncExec, so callers on job threads wait until the widgets are reset.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				fNatureName = null;
				// Unconfiguring and then configuring with a plain TextSourceViewerConfiguration
				// removes any language features installed by a contributor.
				fPreviewViewer.unconfigure();
				TextSourceViewerConfiguration configuration = new TextSourceViewerConfiguration();
				fPreviewViewer.configure(configuration);
				fPreviewViewer.setDocument(new Document());
				fPreviewViewer.getDocument().set(DEFAULT_VIEW_MESSAGE);
				fLineBackgroundPainter.setHighlightPositions(Collections.emptyList(), LineBackgroundPainter.LineBackgroundKind.INSPECT_FILE_INFO);
				fLineBackgroundPainter.setHighlightPositions(Collections.emptyList(), LineBackgroundPainter.LineBackgroundKind.INSPECT_INTEREST);
				// A single space keeps the number column from being empty after a reset.
				fLineNumberText.setText(" ");
			}
		});
	}

	/**
     * @see IDVTNotificationsHost#getNotificationsHostComposite()
     */
    @Override
	public Composite getNotificationsHostComposite() {
		return fNotificationHost;
	}

	public String getContent() {
		// Returns whatever the preview document holds, including the default message after a
		// reset.
		return fPreviewViewer.getDocument().get();
	}
	
	/**
     * Used for JUnit testing to trigger a double-click and later using
     * Clipboard to check the copied path<br>
     * Return <code>true</code> if double-clicked and <code>false</code> if not
     * double-clicked
     * 
     * @param offset    the caret offset
     * @param reference the expected reference
     * @return whether the double-click was performed
     *
     */
    public boolean testCopyPath(int offset, String reference) {
		// Returns false when reference is null, the offset is negative, or no copy-path strategy
		// is installed; beyond the null check, reference is not used here.
		if (reference!=null && offset >=0) {
			if (fDoubleClickStrategy == null) {
				return false;
			}
			if (!setCursorOffset(offset)) {
				return false;
			}
			performDoubleClick(fPreviewViewer);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Programatically sets the offset of the cursor
	 * 
	 * @param offset
	 * @return false if fPreviewViewer is null or its text widget is null
	 */
	private boolean setCursorOffset(int offset) {
		if (fPreviewViewer==null) {
			return false;
		}
		StyledText textWidget = fPreviewViewer.getTextWidget();
		if (textWidget==null) {
			return false;
		}
		// Setting the caret gives performDoubleClick its starting offset, which it reads from the
		// selection range.
		textWidget.setCaretOffset(offset);
		return true;
	}

	/**
	 * Programatically cycles through the contents with CTRL+SPACE behaviour
	 */
	public void cycleInputs() {
		StyledText textWidget = fPreviewViewer.getTextWidget();
		// Moves the caret to the offset that fInput gives as its next content position.
		textWidget.setSelection(fInput.getNextContentPositionOffset());
	}

	@Override
	protected void triggerInspectJob(InspectViewUpdateEvent finalEvent) {
		// The latest event replaces the pending one, and scheduling with fTriggerJobDelay
		// coalesces rapid triggers.
		updateJob.cancel();
		updateJob.setTriggerEvent(finalEvent);
		updateJob.schedule(fTriggerJobDelay);
	}

	@Override
	protected void updateEventWithProblemsAtCursor(InspectViewUpdateEvent event) {}
}
