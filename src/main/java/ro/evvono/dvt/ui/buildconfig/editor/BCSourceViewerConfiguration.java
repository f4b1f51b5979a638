/*
 * Configures the build-config source viewer. Documents are split under "__BC_partitioning" into
 * default, literal, single-line comment and multi-line comment content types, and each type is
 * colored through a presentation reconciler that is built once. The viewer also gets annotation
 * hover, quick fixes, content assist and hyperlink detection, all tied to the editor passed to the
 * constructor. Helpers are created on first request and cached in fields. dispose clears those
 * fields, removes the reconciler's damagers and repairers, disposes the comment scanner and
 * disconnects the partitioner connected by setupDocumentPartitioner. Once fEditor is null,
 * annotation hover and content assist return null and the extra hyperlink detector is left out.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.ui.buildconfig.editor.contentassist.BCContentAssistProcessorManager;
import ro.evvono.dvt.ui.buildconfig.editor.hover.BCAnnotationHover;
import ro.evvono.dvt.ui.editor.BuildConfigHyperlinkDetector;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.quickfix.BCEditorQuickFixProcessor;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.spelling.WordQuickFixProcessor;

/**
 * BuildConfig source viewer configuration.
 */
public class BCSourceViewerConfiguration extends
		BCSourceViewerConfigurationCommon {
	private DVTPresentationReconciler fPresentationReconciler;
	private IAnnotationHover fAnnotationHover;
	private BCCommentScanner fCommentScanner;
	
	/**
	 * These names must match the legal content types given to the partitioner in
	 * setupDocumentPartitioner and the types the reconciler registers, or partitions would get no
	 * coloring. getConfiguredContentTypes hands out this same array, not a copy.
	 */
	protected String[] fConfiguredContentType = { IDocument.DEFAULT_CONTENT_TYPE,
			"__BC_literal", "__BC_sl_comment",
			"__BC_ml_comment" };
	/**
	 * Holds only the partitioner from the most recent setupDocumentPartitioner call, so that
	 * dispose can disconnect it.
	 */
	private FastPartitioner partitioner;

	/**
	 * Constructor for BCSourceViewerConfiguration
	 * 
	 * @param editor the build config editor
	 */
	public BCSourceViewerConfiguration(BCEditor editor) {
		// The editor is stored by the superclass as fEditor, which every editor-dependent getter
		// here reads.
		super(DVTPlugin.getDefault().getCombinedPreferenceStore(), editor);
	}

	/**
	 * The BC partitioning.
	 * 
	 * @return The BC partitioning.
	 */
	@Override
	public String getConfiguredDocumentPartitioning(
			ISourceViewer sourceViewer) {
		// The reconciler and setupDocumentPartitioner use this same key; if they differed, the
		// reconciler would find no BC partitions.
		return "__BC_partitioning";
	}

	/**
	 * Get the available content types for the data contained in the editor.
	 * 
	 * @param sourceViewer
	 *            source viewer
	 * @return the available content types
	 */
	@Override
	public String[] getConfiguredContentTypes(
			ISourceViewer sourceViewer) {

		return fConfiguredContentType;
	}
	
	/**
	 * @param sourceViewer
	 * @return the annotation hover of this viewer
	 */
	public IAnnotationHover getAnnotationHover(
			ISourceViewer sourceViewer) {
		if (fEditor == null)
			return null;
		
		// Built on the first call and reused until dispose sets it back to null.
		if (fAnnotationHover == null)
			fAnnotationHover = new BCAnnotationHover(fEditor);

		return fAnnotationHover;
	}

	@Override
	/**
	 * Return the {@link IQuickAssistAssistant} object that provides the QuickFix for
	 * this editor.
	 */
	public IQuickAssistAssistant getQuickAssistAssistant(
			ISourceViewer sourceViewer) {
		// A new assistant is built on each call. Its single processor decides fixability through
		// canFix and builds proposals through computeQuickAssistProposals.
		QuickAssistAssistant assistant = new QuickAssistAssistant();
		
		final WordQuickFixProcessor spellingQuickFix = new WordQuickFixProcessor(fEditor);
		
		final IQuickAssistProcessor processor = new IQuickAssistProcessor() {
			public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
				// Fixes here come only from annotations, so an invocation with no annotation has
				// nothing to assist.
				return false;
			}

			public boolean canFix(Annotation annotation) {
				if (annotation == null)
					return false;
				
				String annotationType = annotation.getType();
				
				// Spelling annotations are always fixable; their proposals come from
				// spellingQuickFix in computeQuickAssistProposals.
				boolean spellingAssist = "org.eclipse.ui.workbench.texteditor.spelling".equals(annotationType);
				if (spellingAssist)
					return true;
				
				if (annotation instanceof MarkerAnnotation) {
					IMarker marker = ((MarkerAnnotation) annotation).getMarker();
					
					try {
						// A marker counts as fixable only if its type is in the quick-fixable set,
						// it has a usable offset and it carries a QUICKFIX_KIND that is in the
						// implemented list.
						if (DVTProblemCategories.QUICKFIXABLE_PROBLEMS
								.contains(marker.getType())) {
							
							String elementName = marker.getAttribute(
									"QUICKFIX_ELEMENT_NAME", "");
							int scopeOffset = marker.getAttribute(IMarker.CHAR_START, -1);
							
							// When CHAR_START is absent, the start of the marker's line is used.
							// For example, LINE_NUMBER 5 gives getLineOffset(4), and a missing
							// line number defaults to 1, which gives offset 0.
							if (scopeOffset == -1) {
								int line = marker.getAttribute(IMarker.LINE_NUMBER, 1);
								scopeOffset = fEditor.getDocument()
										.getLineOffset(line - 1);
							}
							
							int quickFixKind = marker.getAttribute(
									"QUICKFIX_KIND", -1);
							if (elementName == null || scopeOffset == -1
									|| quickFixKind == -1)
								return false;
							
							// check if the quickFix is implemented
							if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(quickFixKind))
								return false;
							
							return true;
						}
							
					} catch (Exception e) {
						// Any failure while reading the marker or the document, such as a line
						// past the end of the document, makes the annotation count as not fixable.
						return false;
					}
				}
				
				return false;
			}

			@Override
			public ICompletionProposal[] computeQuickAssistProposals(
					IQuickAssistInvocationContext invocationContext) {
				// Project quick fixes are tried first, spelling fixes second, and a placeholder
				// last, so the pop-up is never empty.
				ICompletionProposal[] result = 
					new BCEditorQuickFixProcessor(fEditor)
					.computeCompletionProposals(
							   invocationContext.getSourceViewer(),
							   invocationContext.getOffset());
				
				if (result != null && result.length > 0)
					return result;
				
				// try to get spelling quick fixes from WordQuickFixProcessor
				result = spellingQuickFix.computeCompletionProposals(invocationContext.getSourceViewer(), 
						invocationContext.getOffset());
				
				if (result != null && result.length > 0)
					return result;
				
				// in other case return a quickfix that says that there are no possible suggestions
				return new ICompletionProposal[] { DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE };
			}

			public String getErrorMessage() {
				return null;
			}
			
		};
		assistant.setQuickAssistProcessor(processor);
		assistant
				.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		return assistant;
	}

	/**
	 * Content assistant for this editor.
	 * 
	 */
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		if (fEditor == null)
			return null;
		
		ContentAssistant assistant = new ContentAssistant();
		assistant.setStatusLineVisible(true);
		assistant.setStatusMessage("Build config directives");

		BCContentAssistProcessorManager processor = new BCContentAssistProcessorManager(
				fEditor, assistant);

		// The processor is registered only for the default content type, so literals and comments
		// get no completion proposals.
		assistant.setContentAssistProcessor(processor,
				IDocument.DEFAULT_CONTENT_TYPE);

		assistant
				.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		return assistant;
	}
	
	/**
	 * Update the rules to color the strings.
	 */
	public static void updatePresentationReconciler(IPresentationReconciler pr) {
		// The casts require pr to be the reconciler built by getPresentationReconciler. There one
		// BCNonRuleBasedDamagerRepairer serves as both damager and repairer for "__BC_literal", so
		// both calls below set the token on the same object.
		IToken literalToken = BCStyle
				.getInstance().getToken("highlight.string");
		((BCNonRuleBasedDamagerRepairer) ((DVTPresentationReconciler)pr)
				.getDamager("__BC_literal")).setToken(literalToken);

		((BCNonRuleBasedDamagerRepairer) ((DVTPresentationReconciler)pr)
				.getRepairer("__BC_literal")).setToken(literalToken);
	}
	
	/**
	 * Return the presentationReconciler for this editor.
	 */
	@Override
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		// Built once per configuration, so later calls get the reconciler wired to the viewer
		// passed on the first call.
		if (fPresentationReconciler == null) {
			fPresentationReconciler = new DVTPresentationReconciler();
			fPresentationReconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

			BCReconciler codeReconciler = new BCReconciler(new BCCodeScanner(BCStyle.getInstance(), true),
					sourceViewer);
			fPresentationReconciler.setDamager(codeReconciler, IDocument.DEFAULT_CONTENT_TYPE);
			fPresentationReconciler.setRepairer(codeReconciler, IDocument.DEFAULT_CONTENT_TYPE);

			// the strings
			IToken stringToken = BCStyle.getInstance().getToken(
					"highlight.string"); 
			// Literal partitions are painted with the single string token instead of a rule-based
			// scanner.
			BCNonRuleBasedDamagerRepairer ndr = new BCNonRuleBasedDamagerRepairer(
					stringToken);
			fPresentationReconciler.setDamager(ndr, "__BC_literal");
			fPresentationReconciler.setRepairer(ndr, "__BC_literal");
			
			// The single-line and multi-line comment reconcilers are separate objects but share
			// the one cached comment scanner.
			BCReconciler slCommentReconciler = new BCReconciler(getBCCommentScanner(), sourceViewer);
			fPresentationReconciler.setDamager(slCommentReconciler, "__BC_sl_comment");
			fPresentationReconciler.setRepairer(slCommentReconciler, "__BC_sl_comment");
			
			BCReconciler mlCommentReconciler = new BCReconciler(getBCCommentScanner(), sourceViewer);
			fPresentationReconciler.setDamager(mlCommentReconciler, "__BC_ml_comment");
			fPresentationReconciler.setRepairer(mlCommentReconciler, "__BC_ml_comment");
		}

		return fPresentationReconciler;
	}
	
	/**
	 * The default return token makes comment text that no rule matches take the comment coloring.
	 * The scanner is disposed in dispose.
	 */
	protected BCCommentScanner getBCCommentScanner() {
		if (fCommentScanner == null)  {
			fCommentScanner = new BCCommentScanner(BCStyle.getInstance(), true);
			fCommentScanner.setDefaultReturnToken(BCStyle.getInstance().getToken("highlight.comment"));
		}
		return fCommentScanner;
	}
	
	/**
	 * Setup the document partitioner.
	 */
	@Override
	public void setupDocumentPartitioner(IDocument document) {
		// A null document is ignored, and documents without IDocumentExtension3 get no BC
		// partitioning.
		if (document == null)
			return;
		
		if ((document instanceof IDocumentExtension3)) {
			IDocumentExtension3 extensionDocument = (IDocumentExtension3) document;
			partitioner = new FastPartitioner(new BCPartitionScanner(), new String[] {
					"__BC_sl_comment",
					"__BC_ml_comment",
					"__BC_literal",
					IDocument.DEFAULT_CONTENT_TYPE });
			extensionDocument.setDocumentPartitioner("__BC_partitioning", partitioner);
			// The partitioner is attached under the partitioning key before connect, so the
			// document is partitioned once it is connected.
			partitioner.connect(document);
		}
	}

	/**
	 * Get the default prefixes.
	 */
	@Override
	public String[] getDefaultPrefixes(ISourceViewer sourceViewer, String contentType) {
		// "//" is the line prefix used when toggling comments in every content type.
		return new String[] { "//", "" };
	}
	
	/**
	 * Adapt to preferences change.
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		// handle settings in BCStyle
		BCStyle.getInstance().adaptToPreferenceChange(event);
	}
	
	@Override
	public void dispose() {
		// Each of the four content types registered in getPresentationReconciler is cleared, so
		// the reconciler no longer references the scanners.
		if (fPresentationReconciler != null) {
			fPresentationReconciler.setDamager(null, IDocument.DEFAULT_CONTENT_TYPE);
			fPresentationReconciler.setRepairer(null, IDocument.DEFAULT_CONTENT_TYPE);
			
			fPresentationReconciler.setDamager(null, "__BC_literal");
			fPresentationReconciler.setRepairer(null, "__BC_literal");

			fPresentationReconciler.setDamager(null, "__BC_sl_comment");
			fPresentationReconciler.setRepairer(null, "__BC_sl_comment");
			
			fPresentationReconciler.setDamager(null, "__BC_ml_comment");
			fPresentationReconciler.setRepairer(null, "__BC_ml_comment");
			
			fPresentationReconciler = null;
		}

		fTextHover = null;
		// With fEditor null, getAnnotationHover, getContentAssistant and getTextHover return null
		// from now on.
		fEditor = null;
		fAnnotationHover = null;

		if(fCommentScanner != null){
			fCommentScanner.dispose();
			fCommentScanner = null;
		}
		
		if (partitioner != null)
			partitioner.disconnect();
	}
	
	/**
	 * An array of detectors that are used to detect hyperlinks.
	 */
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(
			ISourceViewer sourceViewer) {

		// The result puts BuildConfigHyperlinkDetector at index 0, followed by the inherited
		// detectors. For example, two inherited detectors give an array of three, and a null
		// inherited array gives an array of one.
		IHyperlinkDetector[] inheritedDetectors = super
				.getHyperlinkDetectors(sourceViewer);

		// Without an editor, the inherited detectors are returned unchanged, possibly null.
		if (fEditor == null)
			return inheritedDetectors;

		int inheritedDetectorsLength = inheritedDetectors != null ? inheritedDetectors.length
				: 0;

		IHyperlinkDetector[] detectors = new IHyperlinkDetector[inheritedDetectorsLength + 1];

		detectors[0] = new BuildConfigHyperlinkDetector();

		if (inheritedDetectors != null) {
			for (int i = 0; i < inheritedDetectorsLength; i++)
				detectors[i + 1] = inheritedDetectors[i];
			return detectors;
		}

		return detectors;
	}
	
	/**
	 * @return the DVTEditor for this viewer configuration
	 */
	@Override
	public DVTEditor getEditor() {
		return fEditor;
	}
	
	/**
	 * Indentation is not detected from BC content; both overloads leave the settings unchanged.
	 */
	@Override
	public void detectIndentation() {
	}

	@Override
	public void detectIndentation(IDocument document) {
	}

	/**
	 * Tab width and insert-spaces changes are passed straight to the configuration's setters.
	 */
	@Override
	public void refreshTabWidth(int tabWidth) {
		setTabWidth(tabWidth);
	}

	@Override
	public void refreshInsertSpaces(boolean insertSpaces) {
		setInsertSpaces(insertSpaces);
	}
}
