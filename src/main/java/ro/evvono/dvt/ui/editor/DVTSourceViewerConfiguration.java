package ro.evvono.dvt.ui.editor;

import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetector;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetector.DetectedIndentation;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipControlCreator;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;

/**
 * Base source viewer configuration shared by the DVT editors. Tracks whether it is used in an editor,
 * during testing or for preview, and handles tab width / spaces-for-tabs detection.
 */
public abstract class DVTSourceViewerConfiguration extends DVTSourceViewerConfigurationCommon {
	
	/**
	 * Mode values only need to be distinct; fMode is compared against them by equality and never
	 * by ordering.
	 */
	private static final int NORMAL_MODE = 1;
	private static final int TESTING_MODE = 2;
	private static final int PREVIEW_MODE = 3;
	/**
	 * Left at 0 by the default constructor, so that configuration reports neither testing nor
	 * preview until a setter runs.
	 */
	private int fMode;

	/**
	 * This flag controls the insertion of spaces instead of Tab's in the editor
	 */
	protected boolean fInsertSpaces;
	
	// Reconciler whose incremental mode can be switched through setIncrementalReconciler().
	private MonoReconciler fReconciler;
	
	/**
	 * Creates the tooltip control, using the old tooltip implementation if it is requested.
	 */
	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// The old-or-new tooltip choice is made each time a control is created, not once here, so
		// a change to that option applies to later tooltips.
		return parent -> {
				if (CommentUtils.getInstance().shouldUseOldTooltip()) {
					return new DVTInformationControl(parent, "");
				}
				return new DVTTooltipControlCreator(false).createInformationControl(parent);
			};
	}

	//=================================================================================================================
	// CONSTRUCTORS
	//=================================================================================================================
	
	/**
	 * Default constructor.
	 */
	protected DVTSourceViewerConfiguration() {
		// Any preference store set up by the implicit superclass constructor is used; when there
		// is none, the tab width falls back to 4 and tabs are kept.
		setTabWidth(fPreferenceStore == null ? 4 : fPreferenceStore.getInt(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH));
		setInsertSpaces(fPreferenceStore != null && fPreferenceStore.getBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_SPACES_FOR_TABS));
	}

	/**
	 * Creates a configuration backed by the given preference store, in normal mode.
	 */
	protected DVTSourceViewerConfiguration(IPreferenceStore combinedPreferenceStore) {
		// The store is passed up first so that fPreferenceStore is set before the tab width and
		// spaces-for-tabs preferences are read below.
		super(combinedPreferenceStore);
		fMode = NORMAL_MODE;
		setTabWidth(fPreferenceStore == null ? 4 : fPreferenceStore.getInt(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH));
		setInsertSpaces(fPreferenceStore != null && fPreferenceStore.getBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_SPACES_FOR_TABS));

	}
	
	//=================================================================================================================
	// IMPLEMENTED and OVERRIDEN METHODS
	//=================================================================================================================
	@Override
	public void disableBracketMatcher(boolean disabled) {
		// Only a DVTPairMatcher can be disabled; any other matcher, or none, is left unchanged.
		if (fBracketMatcher instanceof DVTPairMatcher) {
			((DVTPairMatcher)fBracketMatcher).setDisabled(disabled);
		}
	}
	
	/**
	 * Switches the reconciler, if one is set, between incremental and non-incremental reconciliation.
	 */
	@Override
	public void setIncrementalReconciler(boolean useParser) {
		// Without an earlier call to setReconciler this does nothing.
		if (fReconciler != null) {
			fReconciler.setIsIncrementalReconciler(useParser);
		}
	}
	
	/**
	 * Sets the reconciler controlled by {@link #setIncrementalReconciler(boolean)}.
	 */
	public void setReconciler(MonoReconciler reconciler) {
		this.fReconciler = reconciler;
	}
	//=================================================================================================================
	// OTHER METHODS
	//=================================================================================================================
	
	/**
	 * @return true if this configuration is currently used in the testing framework
	 */
	@Override
	public boolean isTesting() {
		return TESTING_MODE == fMode;
	}
	
	/**
	 * Mark this configuration as used during testing
	 */
	public void setTesting() {
		fMode = TESTING_MODE;
	}
	
	/**
	 * @return true if this configuration is currently used only for preview
	 */
	@Override
	public boolean isPreview() {
		return PREVIEW_MODE == fMode;
	}
	
	/**
	 * Set that this configuration is currently used only for preview
	 */
	public void setPreview() {
		fMode = PREVIEW_MODE;
	}
	
	/**
	 * Mark the current configuration as "normal". This means that it is used in
	 * an editor.
	 */
	public void setNormal() {
		fMode = NORMAL_MODE;
	}
	
	/**
	 * Color of the vertical bar that marks the margin in the editor
	 */
	public RGB getLineMarginColor() {
		// Reads the editor's own print margin color key from this configuration's store, so the
		// store must already be set.
		return PreferenceConverter.getColor(fPreferenceStore, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR);
	}
	
	/**
	 * Refresh the end of line format used in editor
	 */
	@Override
	public void refreshLineDelimiter() {
		// Passing null asks DVTDocumentCommon for a delimiter with no specific document;
		// getLineDelimiter later falls back to "\n" if this is still null.
		fLineDelimiter = DVTDocumentCommon.getLineDelimiter(null);
	}
	
	/**
	 * The partitioner hooks do nothing here; subclasses that need them override both.
	 */
	@Override
	public void connectCFDocumentPartitioner(IDocument doc) {
	}
	
	@Override
	public void disconnectCFDocumentPartitioner(IDocument doc) {
	}
	
	//=================================================================================================================
	// HOVER METHODS
	//=================================================================================================================

	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		//get the creator so we can create our implementation of IInformationControl
		IInformationControlCreator icc = parent -> new DVTInformationControl(parent, "");
		
		//create the presenter using the configured document partitioning
		InformationPresenter infoPresenter = new InformationPresenter(icc);
		// The presenter has to use the same partitioning as the viewer, or content types are
		// looked up in the wrong partitioning.
		infoPresenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		return infoPresenter;
	}
	
	//=================================================================================================================
	// METHODS FOR INDENTING AND CODE FORMATTING
	//=================================================================================================================
	
	/**
	 * Applies the given tab width unless the detect indentation option is enabled.
	 */
	@Override
	public void refreshTabWidth(int tabWidth) {
		// When detection is on, the detected width wins over later preference changes; skipping
		// this check would let a preference refresh overwrite it.
		if (!PrefConst.isDetectIndentationEnabled()) {
			setTabWidth(tabWidth);
		}
	}
	
	/**
	 * Applies the given spaces-for-tabs setting unless the detect indentation option is enabled.
	 */
	@Override
	public void refreshInsertSpaces(boolean insertSpaces) {
		if (!PrefConst.isDetectIndentationEnabled()) {
			setInsertSpaces(insertSpaces);
		}
	}
	
	/**
	 * @return true if spaces are inserted instead of tabs
	 */
	public boolean getInsertSpaces() {
		return fInsertSpaces;
	}
	
	/**
	 * Update the flag for using spaces/tabs in the editor.
	 */
	public void setInsertSpaces(boolean insertSpaces) {
		this.fInsertSpaces = insertSpaces;
	}
	
	public abstract DVTEditor getEditor();

	/**
	 * Calls the detectIndentation method using the document of
	 * the current editor.
	 */
	public void detectIndentation() {
		// The option is checked first, so no editor or document lookup happens when detection is
		// off.
		if (!PrefConst.isDetectIndentationEnabled()) {
			return;
		}
		DVTEditor editor = getEditor();
		if (editor == null) {
			return;
		}
		IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}
		// Only the editor-driven path caches the result in the manager; the public overload below
		// detects again each time unless a cached value already exists.
		detectIndentation(document, true);
	}

	@Override
	public void detectIndentation(IDocument document) {
		if (!PrefConst.isDetectIndentationEnabled()) {
			return;
		}
		if (document == null) {
			return;
		}
		detectIndentation(document, false);
	}
	
	/**
	 * A cached result for the document is preferred over a new scan, so a document is scanned at
	 * most once after it has been cached.
	 */
	private void detectIndentation(IDocument document, boolean storeDocumentInManager) {
		try {
			DetectedIndentation storedDetectedIndentation = DVTAutoIndentDetectionManager.INSTANCE.
					getDetectedIndentationForDocument(document);
			if (storedDetectedIndentation != null) {
				// Fields are written directly rather than through the setters, so any subclass
				// override of setTabWidth or setInsertSpaces is not called.
				fTabWidth = storedDetectedIndentation.getTabWidth();
				fInsertSpaces = storedDetectedIndentation.getInsertSpaces();
			} else {
				DVTBaseCodeFormattingStrategy codeStrat = getCodeFormattingStrategy();
				// Preprocessor names are handed to the detector when a code strategy exists; with
				// no strategy it gets null.
				Set<String> preprocs = (codeStrat != null) ? codeStrat.getAllPreprocs() : null; 
				
				DetectedIndentation detectedIndentation = DVTAutoIndentDetector.
						INSTANCE.detectIndentation(document, fPreferenceStore, preprocs);
				fTabWidth = detectedIndentation.getTabWidth();
				fInsertSpaces = detectedIndentation.getInsertSpaces();
				if (storeDocumentInManager) {
					DVTAutoIndentDetectionManager.INSTANCE.
							setDetectedIndendationForDocument(document, detectedIndentation);
				}
			}
		} catch (BadLocationException e) {
			// When scanning fails, the error is logged and the tab width and spaces flag that were
			// set before are kept.
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
}
