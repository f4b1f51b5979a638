package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.HTMLTextPresenter;
import ro.evvono.dvt.ui.editor.quickassist.QuickAssistCreateWaiverProposal;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;

/**
 * Class implementing a tooltip for the errors highlighted by our marker (the
 * red rectangle under the text).
 * <p>
 * <b> It's called by a {@link DVTEditor}.</b>
 */
public abstract class DVTProblemHoverAbstract implements ITextHover {

	/**
	 * The editor
	 */
	protected final DVTEditor fTextEditor;
	/**
	 * Hover control creator
	 * 
	 * @see DVTProblemHoverControlCreator
	 */
	private IInformationControlCreator fHoverControlCreator;
	/**
	 * The presenter control creator
	 * 
	 * @see DVTProblemHoverPresenterControlCreator
	 */
	private IInformationControlCreator fPresenterControlCreator;
	/**
	 * It handles HTML
	 * 
	 * @see HTMLTextPresenter
	 */
	private HTMLTextPresenter fHtmlTextPresenter;
	/**
	 * The hover regions as given by
	 * {@link #getHoverRegion(ITextViewer, int)}
	 */
	protected IRegion hoverRegion;

	/**
	 * Extra to the tooltip
	 */
	protected String extraToolTipInfo;

	/**
	 * Constructor
	 * 
	 * @param editor
	 */
	public DVTProblemHoverAbstract(DVTEditor editor, Set<String> problemCategories) {
		fTextEditor = editor;
		this.problemCategories = problemCategories;
	}

	/**
	 * Set of problem categories
	 */
	private Set<String> problemCategories;

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// The region is recorded by getHoverInfo2 instead of being computed here, so this returns
		// the region from the previous hover, or null before the first one.
		return hoverRegion;
	}

	/**
	 * Return an instance of type {@link DVTProblemHoverInput} containing the
	 * extra tooltip text and the problem informations
	 * 
	 * @param textViewer
	 *            The viewer associated with the editor
	 * @param hoverRegion
	 *            Hover region as computed by
	 *            {@link #getHoverRegion(ITextViewer, int)}
	 */
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {

		IAnnotationModel annotationModel = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);

		if (annotationModel == null) {
			return null;
		} else if (hoverRegion == null) {
			return null;
		} else if (hoverRegion.getOffset() < 0) {
			return null;
		} else if (problemCategories == null) {
			return null;
		}

		IDocument document = textViewer.getDocument();
		if (document == null) {
			return null;
		}

		this.hoverRegion = hoverRegion;

		// annotations ordered by severity, then by text
		Map<Annotation, DVTProblemHoverAnnotationInfo> allAnnotationInfos = new TreeMap<>(
				DVTProblemHoverUtils.ANNOTATION_SEVERITY_COMPARATOR
						.thenComparing(DVTProblemHoverUtils.ANNOTATION_TEXT_COMPARATOR));

		try {
			int offset = hoverRegion.getOffset();
			Iterator<?> iter = annotationModel.getAnnotationIterator();

			// run through all annotations
			while (iter.hasNext()) {
				Annotation annotation = (Annotation) iter.next();

				if (!(annotation instanceof MarkerAnnotation)) {
					continue;
				}
				MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;

				IMarker marker = markerAnnotation.getMarker();

				Position position = annotationModel.getPosition(annotation);
				// Markers are filtered by their category set; a null set has already caused an
				// early return.
				if (!problemCategories.contains(marker.getType())) {
					continue;
				}

				int markerPosStart = position.getOffset();
				int markerPosEnd = markerPosStart + position.getLength();

				if ("ro.evvono.vlogdt.LintingErrorMarker".equals(marker.getType())) {
					// consider only linting problems that have an autofix
					boolean hasAutofixImplemented = marker.getAttribute(
							"ro.evvono.vlogdt.linter.ui.LintingProblemsManager.ImplementedAutofixAttribute",
							false);
					if (!hasAutofixImplemented) {
						continue;
					}

					// Linting markers with zero length are stretched to the end of their line so
					// the hover still triggers anywhere on it.
					if (position.getLength() == 0) {
						// a marker without length covers the whole line
						int line = document.getLineOfOffset(markerPosStart);
						int lineLength = document.getLineLength(line);
						markerPosEnd = markerPosStart + lineLength;
					}
				}
				// search if the given offset is contained between the bounds
				if ((offset >= markerPosStart) && (offset <= markerPosEnd)) {
					if (markerPosStart > offset) {
						break;
					}

					List<ICompletionProposal> allProposals = getProposalsForAnnotation((MarkerAnnotation) annotation,
							textViewer, offset);
					if (allProposals == null) {
						allProposals = Collections.<ICompletionProposal>emptyList();
					}

					allAnnotationInfos.put(annotation,
							new DVTProblemHoverAnnotationInfo(annotation, position, allProposals));
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new DvtProblemHoverInput(textViewer, extraToolTipInfo, allAnnotationInfos);
	}

	/**
	 * Retrieve all proposals (quickfixes linting autofixes ,quickassists and
	 * waivers based on certain rules) for a certain marker, and order and
	 * filter them based on some rules, our already generated proposals.
	 * 
	 * @param annotation
	 *            {@link MarkerAnnotation} element, for which we need to
	 *            generate proposals at a tooltip level.
	 * @param textViewer
	 *            Current ITextViewer instance
	 * @param offset
	 *            The offset at which we need to check for an actual problem
	 */
	private List<ICompletionProposal> getProposalsForAnnotation(MarkerAnnotation annotation, ITextViewer textViewer,
			int offset) {
		List<ICompletionProposal> allProposals = new ArrayList<>();
		boolean noQFSuggestion = false;

		// QuickFixes
		List<ICompletionProposal> quickFixProposals = getQuickFixProposals(textViewer, offset, annotation);
		// QuickAssists
		List<ICompletionProposal> quickAssistProposals = getQuickAssistProposals(textViewer, offset, annotation);

		// linting autofixes (linting specific)
		List<ICompletionProposal> lintingAutofixProposals = getLintingProposalFromMarker(annotation);
		// Linting autofixes always come first in the list, before quick fixes and quick assists.
		if (lintingAutofixProposals != null && !lintingAutofixProposals.isEmpty()) {
			allProposals.addAll(lintingAutofixProposals);
		}

		/*
		 * If there are any quickfixes, show them first, followed by the
		 * quickassists. Otherwise, check if there are any quickassists and
		 * show them.
		 */
		if (quickFixProposals != null && !quickFixProposals.isEmpty()) {
			/*
			 * check the case where we have only one proposal and it's a fix
			 * meaning that the computation has been canceled or that there is
			 * no suggestion
			 */
			if (quickFixProposals.size() == 1) {
				// A cancelled computation replaces the whole result, dropping any linting
				// autofixes already collected.
				if (quickFixProposals.get(0) == DVTQuickFixUtil.QUICK_FIX_TOOLTIP_CANCELLED) {
					return Collections.singletonList(DVTQuickFixUtil.QUICK_FIX_TOOLTIP_CANCELLED);
				} else if (quickFixProposals.get(0) == DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE) {
					// lets see if we have any quickassist fixes or not
					noQFSuggestion = true;
				}
			}

			// The NO_SUGGESTION_AVAILABLE placeholder is kept out of the list and added back only
			// when no quick assists exist either.
			if (!noQFSuggestion) {
				allProposals.addAll(quickFixProposals);
			}
			// quickAssistProposals is never null here, because getQuickAssistProposals always
			// returns a list.
			if (!quickAssistProposals.isEmpty()) {
				allProposals.addAll(quickAssistProposals);
			} else {
				// no quickassists either: keep the "no suggestion" entry
				if (noQFSuggestion) {
					allProposals.add(DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE);
				}
			}

			// return the result of all proposals
			return allProposals;
		} else if (quickAssistProposals != null && !quickAssistProposals.isEmpty()) {
			allProposals.addAll(quickAssistProposals);
			return allProposals;
		} else {
			return allProposals;
		}

	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// Only getHoverInfo2 gives the hover content; this String variant is left unused.
		return null;
	}

	/**
	 * Create a new problem tooltip control creator.
	 * <p>
	 * The control shown when hovering over a problem is created this way.
	 * </p>
	 *
	 */
	public IInformationControlCreator getHoverControlCreator() {
		if (fHoverControlCreator == null) {
			fHoverControlCreator = new DVTProblemHoverControlCreator(getInformationPresenterControlCreator(),
					getHtmlTextPresenter());
		}
		return fHoverControlCreator;
	}

	/**
	 * Returns the {@link HTMLTextPresenter}.
	 *
	 */
	private HTMLTextPresenter getHtmlTextPresenter() {
		if (fHtmlTextPresenter == null) {
			fHtmlTextPresenter = new HTMLTextPresenter(true);
		}
		return fHtmlTextPresenter;
	}

	/**
	 * Returns the Hover Popup Control creator
	 *
	 */
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (fPresenterControlCreator == null) {
			fPresenterControlCreator = new DVTProblemHoverPresenterControlCreator(getHtmlTextPresenter());
		}
		return fPresenterControlCreator;
	}

	/**
	 * Get the quick assist proposal for this annotation.
	 * <p>
	 * This enables the quick assist proposals directly from the hover.
	 *
	 * @param textViewer
	 *            the source viewer
	 * @param offset
	 *            an offset within the text
	 * @param annotation
	 *            the annotation
	 * @return the quick assist proposals for this annotation and offset
	 */
	private List<ICompletionProposal> getQuickAssistProposals(ITextViewer textViewer, int offset,
			MarkerAnnotation annotation) {
		if (annotation == null) {
			return Collections.<ICompletionProposal>emptyList();
		}

		List<ICompletionProposal> allQAProposals = new ArrayList<>();

		// Add language specific resolution
		List<ICompletionProposal> langSpecifixQAProposals = getLangSpecificQAProposals(textViewer, offset);
		if (langSpecifixQAProposals != null) {
			allQAProposals.addAll(langSpecifixQAProposals);
		}

		IMarker marker = annotation.getMarker();
		// A waiver proposal is added for every annotation, so this list always has at least one
		// entry unless the annotation is null.
		allQAProposals.add(new QuickAssistCreateWaiverProposal(marker));

		return allQAProposals;
	}

	public abstract List<ICompletionProposal> getQuickFixProposals(ITextViewer textViewer, int offset,
			MarkerAnnotation annotation);

	public abstract List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer textViewer, int offset);

	/**
	 * Linting autofixes are off by default; subclasses return them by overriding this method.
	 */
	public List<ICompletionProposal> getLintingProposalFromMarker(MarkerAnnotation annotation) {
		return null;
	}

	public void setExtraTooltipInfo(String extraToolTipInfo) {
		this.extraToolTipInfo = extraToolTipInfo;
	}
}
