/*
 * Supports problem hovers in the editor. It decides whether quick-fix links apply at a hover
 * offset by scanning the marker annotations in the editor's annotation model. It can also add a
 * bold "Note: " line listing compile indexes to a marker message. That note is added only when the
 * edited file has two or more compile indices, and the marker is a syntax marker or a semantic
 * marker whose message matches a pattern. The enrichment path runs from
 * addFileCompileIndexNoteToMessage, to getCompileIndexMessageSuffix (viewer, editor, IFile,
 * compile info), to shouldShowCompileIndexes (marker type and message). Two comparators order
 * marker annotations by text or by descending severity.
 */
package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;

@SuppressWarnings("restriction")
public class DVTProblemHoverUtils {
	/**
	 * The leading space lets a count be placed directly before it, e.g. "3" + this gives "3 quick
	 * fixes available:".
	 */
	public static final String QUICK_FIXES_AVAILABLE = " quick fixes available:"; //$NON-NLS-1$
	public static final String ONE_QUICK_FIX_AVAILABLE = "1 quick fix available:"; //$NON-NLS-1$
	public static final String NO_QUICK_FIX_PROPOSALS_AVAILABLE = "No Quick Fix proposals available."; //$NON-NLS-1$
	public static final String QUICK_FIX_TIMED_OUT = "Computing Quick Fix proposals timed out."; //$NON-NLS-1$

	public static final int INNER_BORDER = 1;
	
	private static final String NOTE = "Note: ";
	private static final String COMPILE_INDEXES_MESSAGE = "File is compiled multiple times, with compile indexes: "; 
	private static final String NEW_LINE = System.lineSeparator();
	
	/**
	 * Marker types in this set always get the compile-index note, whatever their message says.
	 */
	private static final Set<String> ST_MARKER_IDS = new HashSet<String>(Arrays.asList(new String[] {
		"ro.evvono.vhdldt.SyntaxProblemMarker", 
		"ro.evvono.vlogdt.SyntaxProblemMarker"
	}));
	/**
	 * Marker types in this set get the note only when their message matches one of SM_PATTERNS.
	 */
	private static final Set<String> SM_MARKER_IDS = new HashSet<String>(Arrays.asList(new String[] {
		"ro.evvono.vhdldt.SemanticProblemMarker", 
		"ro.evvono.vhdldt.ObsoleteSemanticProblemMarker", 
		"ro.evvono.vlogdt.SemanticProblemMarker", 
		"ro.evvono.vlogdt.ObsoleteSemanticProblemMarker", 
	}));
	/**
	 * Used with find() against the marker message, and "^" ties each pattern to the message start;
	 * e.g. "DUPLICATE_X: ..." or "_DUPLICATE_X: ..." match the first pattern.
	 */
	private static final Set<Pattern> SM_PATTERNS = new HashSet<Pattern>(Arrays.asList(new Pattern[] {
		Pattern.compile("^_?DUPLICATE_\\w+:"),
		Pattern.compile("^\\w+: Redefinition of macro name:")
	}));
	
	
	/**
	 * Returns true as soon as one existing marker annotation has non-null text, a type listed in
	 * problemsCategories, and a range containing the hover offset; all other annotation kinds are
	 * ignored.
	 */
	public static boolean shouldShowQuickFixLinks(ITextEditor fTextEditor, IRegion hoverRegion, Set<String> problemsCategories) {
		IAnnotationModel annotationModel = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);
		
		// A negative offset means there is no usable hover position, so no links are shown.
		if (annotationModel == null || hoverRegion == null || hoverRegion.getOffset() < 0) {
			return false;
		}

		int offset = hoverRegion.getOffset();
		
		// check if the click position is inside a marker
		Iterator iter = annotationModel.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			if(annotation instanceof MarkerAnnotation){
				IMarker marker = ((MarkerAnnotation) annotation).getMarker();
				Position position = annotationModel.getPosition(annotation);
				try {

					if ((marker != null) && marker.exists() && (((MarkerAnnotation) annotation).getText() != null)
							&& (problemsCategories.contains(marker.getType()))) {

						int markerPosStart = position.getOffset();
						int markerPosEnd = markerPosStart + position.getLength();

						// Both ends are inclusive: a marker at offset 10 with length 5 accepts
						// offsets 10 through 15, so the position just past its last character
						// still counts.
						if ((offset < markerPosStart) || (offset > markerPosEnd)) {
							continue;
						} else {
							return true;
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return false;
	}
	
	/**
	 * Mutable pair of the hover text and an optional bold range; styleRange stays null whenever no
	 * note was appended.
	 */
	public static class CompileIndexEnrichedMessage {
		
		public String message;
		public StyleRange styleRange;
		
		public CompileIndexEnrichedMessage(String message, StyleRange styleRange) {
			this.message = message;
			this.styleRange = styleRange;
		}
	}

	/**
	 * Returns a message that includes a highlighted suffix mentioning the compile indexes
	 * of the currently-edited file. If the suffix is not needed, or if it could not be computed
	 * for some reason, the passed message is returned without any further changes.
	 */
	public static CompileIndexEnrichedMessage addFileCompileIndexNoteToMessage(Annotation annotation, String message, ITextViewer textViewer) {
		// Every early return hands back this unchanged message with a null style range.
		CompileIndexEnrichedMessage result = new CompileIndexEnrichedMessage(message, null);
		if (message == null || message.isEmpty()) {
			return result;
		}
		if (!(annotation instanceof MarkerAnnotation)) {
			return result;
		}
		IMarker marker = ((MarkerAnnotation) annotation).getMarker();
		if (marker == null) {
			return result;
		}
		String compileIndexMessage = getCompileIndexMessageSuffix(textViewer);
		if (compileIndexMessage == null) {
			return result;
		}
		try {
			if (!shouldShowCompileIndexes(marker)) {
				return result;
			}
			result.message = message + NEW_LINE + NOTE + compileIndexMessage;
			// Bolds only the "Note: " prefix, which starts right after the message and line
			// separator; with message "abc" and "\n", the range starts at 4 with length 6.
			result.styleRange = new StyleRange(message.length() + NEW_LINE.length(), NOTE.length(), null, null, SWT.BOLD);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}
	
	/**
	 * Syntax marker types qualify at once; semantic types qualify only if their message matches a
	 * pattern; every other type returns false.
	 */
	private static boolean shouldShowCompileIndexes(IMarker marker) throws CoreException {
		if (ST_MARKER_IDS.contains(marker.getType())) {
			return true;
		}
		if (!SM_MARKER_IDS.contains(marker.getType())) {
			return false;
		}
		for (Pattern p : SM_PATTERNS) {
			// A marker without a message is read as "", which matches neither pattern.
			if (p.matcher(marker.getAttribute(IMarker.MESSAGE, "")).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null unless the viewer is a DVTProjectionViewer whose editor adapts to an IFile with
	 * compile info listing at least two compile indices.
	 */
	private static String getCompileIndexMessageSuffix(ITextViewer textViewer) {
		if (!(textViewer instanceof DVTProjectionViewer)) {
			return null;
		}
		DVTEditor editor = ((DVTProjectionViewer) textViewer).getEditor();
		
		// The editor must be present before it is adapted; otherwise no suffix is
		// produced.
		if (editor == null) {
			return null;
		}
		
		IResource file = (IResource) editor.getAdapter(IResource.class);
		if (!(file instanceof IFile)) {
			return null;
		}
		
		FileCompileInfo compileInfo = DVTInspectViewUtils.getInstance().getCompileInfo((IFile) file);
		if (compileInfo == null) {
			return null;
		}
		
		final String compileIndexInfo = compileInfo.getCompileIndicesString();
		// A file compiled once, or not at all, gets no note.
		if (compileInfo.getCompileIndices().size() < 2) {
			return null;
		}
		return COMPILE_INDEXES_MESSAGE + compileIndexInfo;
	}
	
	/**
	 * Orders two marker annotations by String.compareTo on their text; any pair involving another
	 * annotation kind compares as equal.
	 */
	public static final Comparator<Annotation> ANNOTATION_TEXT_COMPARATOR= new Comparator<Annotation>() {
		@Override
		public int compare(Annotation o1, Annotation o2) {
			if (o1 instanceof MarkerAnnotation && o2 instanceof MarkerAnnotation){
				// We have marker annotations. We sort them using
				// the text of the annotation.
				MarkerAnnotation o1Marker = (MarkerAnnotation) o1;
				MarkerAnnotation o2Marker = (MarkerAnnotation) o2;

				String o1Text = o1Marker.getText();
				String o2Text = o2Marker.getText();
				return o1Text.compareTo(o2Text);
			} else {
				// Do nothing, all other types of annotations keep their initial order
				return 0;
			}
		}
	};

	public static final Comparator<Annotation> ANNOTATION_SEVERITY_COMPARATOR= new Comparator<Annotation>() {
		@Override
		public int compare(Annotation o1, Annotation o2) {
			if (o1 instanceof MarkerAnnotation && o2 instanceof MarkerAnnotation){
				// We have marker annotations. We sort them by
				// descending marker severity.
				MarkerAnnotation o1Marker = (MarkerAnnotation) o1;
				MarkerAnnotation o2Marker = (MarkerAnnotation) o2;

				int o1Sev = o1Marker.getMarker().getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
				int o2Sev = o2Marker.getMarker().getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
				// Sorts highest severity first. A missing severity counts as SEVERITY_INFO.
				return o2Sev - o1Sev;
			} else {
				// Do nothing, all other types of annotations keep their initial order
				return 0;
			}
		}
	};
}
