package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * 
 * This class has common operations for the DVT source viewer configurations
 *
 */
public abstract class DVTSourceViewerConfigurationCommon extends TextSourceViewerConfiguration {

	//=================================================================================================================
	//	FIELDS
	//=================================================================================================================

	/**
	 * The current tab-width
	 */
	protected int fTabWidth;
	
	/**
	 * End of line delimiter
	 */
	protected String fLineDelimiter;
	
	/**
	 * Brackets matcher
	 */
	protected ICharacterPairMatcher fBracketMatcher;
	
	/**
	 * Listener for the apply action
	 */
	private IApplyActionListener fApplyActionListener;
	
	//=================================================================================================================
	// CONSTRUCTORS
	//=================================================================================================================
	
	/**
	 * Default constructor.
	 */
	protected DVTSourceViewerConfigurationCommon() {
	}

	/**
	 * Creates a configuration backed by the given preference store.
	 */
	protected DVTSourceViewerConfigurationCommon(IPreferenceStore combinedPreferenceStore) {
		// The store handed to the superclass becomes fPreferenceStore, which subclass constructors
		// read right after this call.
		super(combinedPreferenceStore);
	}
	
	//=================================================================================================================
	// GETTERS AND SETTERS
	//=================================================================================================================
	
	/**
	 * Set the tab-width for using in the document
	 * 
	 * @param tabWidth
	 *            - new tab-width
	 */
	public void setTabWidth(int tabWidth) {
		// The value is stored as given; no range check is done here.
		this.fTabWidth = tabWidth;
	}
	
	/**
	 * @return current tab-with
	 */
	public int getTabWidth() {
		return fTabWidth;
	}
	
	/**
	 * @return End of line delimiter
	 */
	public String getLineDelimiter() {
		// When no delimiter has been set, or it was refreshed to null, callers get "\n" instead of
		// null.
		if (fLineDelimiter == null) {
			return "\n";
		}
		return fLineDelimiter;
	}
	
	/**
	 * Get the current apply button listener
	 */
	public IApplyActionListener getApplyActionListener() {
		return fApplyActionListener;
	}
	
	/**
	 * Set a new apply button listener
	 * 
	 * @param applyActionListener
	 *            - new apply action listener
	 */
	public void setApplyActionListener(IApplyActionListener applyActionListener) {
		this.fApplyActionListener = applyActionListener;
	}
	
	/**
	 * @return the char pair matcher for the code source
	 */
	public ICharacterPairMatcher getBracketMatcher() {
		return fBracketMatcher;
	}
	
	/**
	 * Set the bracket matcher used for code source configuration
	 * 
	 * @param bracketMatcher
	 *            the new bracket matcher for code source
	 */
	public void setBracketMatcher(ICharacterPairMatcher bracketMatcher) {
		this.fBracketMatcher = bracketMatcher;
	}
	
	/**
	 * Subclasses used in an inspect view override this to return true.
	 */
	protected boolean isInspectView() {
		return false;
	}
	
	//=================================================================================================================
	// OTHER METHODS
	//=================================================================================================================
	
	public void dispose() {
		// The matcher is disposed before the reference is cleared, so calling dispose twice is
		// harmless.
		if (fBracketMatcher != null) {
			fBracketMatcher.dispose();
		}
		fBracketMatcher = null;
	}
	
	/**
	 * @return true if this configuration is currently used in the testing framework
	 */
	public abstract boolean isTesting();
	
	/**
	 * @return true if this configuration is currently used only for preview
	 */
	public abstract boolean isPreview();
	
	/**
	 * @return The code formatting strategy
	 */
	public abstract DVTBaseCodeFormattingStrategy getCodeFormattingStrategy();
	
	/**
	 * @return Single line comment formatting strategy
	 */
	public abstract DVTBaseFormattingStrategy getSLCommentFormattingStrategy();
	
	/**
	 * Returns null by default, so callers must handle a configuration with no content assist
	 * manager.
	 */
	public DVTContentAssistProcessorManager getSourceProcessorManager() {
		return null;
	}
	
	/**
	 * Tell us if the source code configuration notifies the reconciler about modifications in the document
	 * or not.
	 *  
	 * @param useParser
	 */
	public abstract void setIncrementalReconciler(boolean useParser);
	
	/**
	 * Sets up the document partitioner for the given document.
	 * 
	 * @param document
	 */
	public abstract void setupDocumentPartitioner(IDocument document);
	
	/**
	 * Implementations may ignore the call when their matcher does not support being disabled.
	 */
	public abstract void disableBracketMatcher(boolean bool);
	
	/**
	 * Connect the document to the partitioner.
	 */
	public abstract void connectCFDocumentPartitioner(IDocument doc);
	
	/**
	 * Disconnect the document from the partitioner.
	 */
	public abstract void disconnectCFDocumentPartitioner(IDocument doc);
	
	/**
	 * @return The language of DVTSourceViewerConfiguration
	 */
	public abstract LanguageKind getLanguageKind();
	
	/**
	 * Refresh the end of line format used in the editor
	 */
	public abstract void refreshLineDelimiter();
	
	/**
	 * Applies the given tab width unless the detect indentation option is enabled.
	 */
	public abstract void refreshTabWidth(int tabWidth);
	
	/**
	 * Applies the given spaces-for-tabs setting unless the detect indentation option is enabled.
	 */
	public abstract void refreshInsertSpaces(boolean insertSpaces);
	
	/**
	 * Implementations should do nothing for a null document or when detection is turned off.
	 */
	public abstract void detectIndentation(IDocument doc);
	

}
