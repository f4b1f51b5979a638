package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.buildconfig.editor.hover.BCTextHover;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Common base class for build config source viewer configurations.
 */
public abstract class BCSourceViewerConfigurationCommon extends
		DVTSourceViewerConfiguration {
	// Reference to the build config editor.
	protected BCEditor fEditor;
	/**
	 * Built lazily by getTextHover and shared by every content type; subclasses clear it on
	 * dispose.
	 */
	protected ITextHover fTextHover;

	/**
	 * Constructor with preference store and editor.
	 * 
	 */
	protected BCSourceViewerConfigurationCommon(IPreferenceStore store,
			BCEditor editor) {
		super(store);

		fEditor = editor;
	}

	protected BCSourceViewerConfigurationCommon() {
		super();
	}

	/**
	 * Returns the language kind.
	 * 
	 * @return the language kind
	 */
	@Override
	public LanguageKind getLanguageKind() {
		// Build config files map to no HDL language kind.
		return LanguageKind.UNKNOWN;
	}

	/**
	 * Returns the code formatting strategy.
	 * 
	 * @return the code formatting strategy
	 */
	@Override
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		// Null means no code or comment formatting is offered for this editor.
		return null;
	}

	/**
	 * Returns the SL comment formating strategy.
	 * 
	 * @return the SL comment formating strategy.
	 */
	@Override
	public DVTBaseFormattingStrategy getSLCommentFormattingStrategy() {
		return null;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		// No hover once the editor is cleared, so a disposed configuration never builds one.
		if (fEditor == null)
			return null;

		if (fTextHover == null) {
			fTextHover = new BCTextHover(fEditor);
		}
		return fTextHover;
	}

}
