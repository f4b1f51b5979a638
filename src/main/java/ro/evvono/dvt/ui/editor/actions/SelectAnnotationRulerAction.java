package ro.evvono.dvt.ui.editor.actions;

import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension3;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.SelectMarkerRulerAction;

/**
 * A click on the annotation ruler: the caret goes to the annotation of the clicked line (the one
 * drawn on top) and, when the annotation has quick fixes, they are shown; a line with only markers
 * behaves as the platform's marker selection.
 */
public class SelectAnnotationRulerAction extends SelectMarkerRulerAction {

	private final ITextEditor fTextEditor;

	private final IVerticalRulerInfo fRulerInfo;

	private Annotation fAnnotation;

	private Position fPosition;

	public SelectAnnotationRulerAction(ResourceBundle bundle, String prefix, ITextEditor editor, IVerticalRulerInfo ruler) {
		super(bundle, prefix, editor, ruler);
		fTextEditor = editor;
		fRulerInfo = ruler;
	}

	@Override
	public void update() {
		// An annotation on the clicked line enables the action by itself. Otherwise the platform's
		// marker rules decide.
		findAnnotation();
		if (fAnnotation != null) {
			setEnabled(true);
			return;
		}
		super.update();
	}

	@Override
	public void run() {
		// Without an annotation, the click behaves as the platform's marker selection.
		if (fAnnotation == null || fPosition == null) {
			super.run();
			return;
		}
		// The caret moves to the start of the annotation without selecting text.
		fTextEditor.selectAndReveal(fPosition.getOffset(), 0);
		ITextOperationTarget target = fTextEditor.getAdapter(ITextOperationTarget.class);
		// Quick fixes are reachable only through a viewer that exposes a quick assist assistant.
		if (target instanceof ISourceViewerExtension3) {
			IQuickAssistAssistant assistant = ((ISourceViewerExtension3) target).getQuickAssistAssistant();
			// Quick fixes are opened only when the assistant can fix this particular annotation.
			if (assistant != null && assistant.canFix(fAnnotation) && target.canDoOperation(ISourceViewer.QUICK_ASSIST)) {
				target.doOperation(ISourceViewer.QUICK_ASSIST);
			}
		}
	}

	/**
	 * Finds the annotation on the line of the last ruler click with the highest layer.
	 */
	private void findAnnotation() {
		// Cleared on every call, so a result from an earlier click is never reused.
		fAnnotation = null;
		fPosition = null;
		// the super constructor may ask for an update before the fields are set
		if (fTextEditor == null || fRulerInfo == null) {
			return;
		}
		IDocumentProvider provider = fTextEditor.getDocumentProvider();
		if (provider == null) {
			return;
		}
		IAnnotationModel model = provider.getAnnotationModel(fTextEditor.getEditorInput());
		IDocument document = provider.getDocument(fTextEditor.getEditorInput());
		if (model == null || document == null) {
			return;
		}
		// A negative value means there has been no click on the ruler.
		int line = fRulerInfo.getLineOfLastMouseButtonActivity();
		if (line < 0) {
			return;
		}
		int layer = Integer.MIN_VALUE;
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			// Deleted annotations stay in the model until removed, and are skipped here.
			if (annotation.isMarkedDeleted()) {
				continue;
			}
			Position position = model.getPosition(annotation);
			// Only the line of the annotation's start offset counts. An annotation spanning
			// several lines matches only its first line.
			if (position == null || !includesLine(document, position, line)) {
				continue;
			}
			// An annotation without a presentation counts as layer 0.
			int annotationLayer = annotation instanceof org.eclipse.jface.text.source.IAnnotationPresentation
					? ((org.eclipse.jface.text.source.IAnnotationPresentation) annotation).getLayer()
					: 0;
			// The null check takes the first annotation even at the lowest layer. The strict
			// comparison keeps the first found among annotations of equal layer, in iterator
			// order.
			if (annotationLayer > layer || fAnnotation == null) {
				fAnnotation = annotation;
				fPosition = position;
				layer = annotationLayer;
			}
		}
	}

	private static boolean includesLine(IDocument document, Position position, int line) {
		try {
			return document.getLineOfOffset(position.getOffset()) == line;
		} catch (BadLocationException e) {
			return false;
		}
	}
}
