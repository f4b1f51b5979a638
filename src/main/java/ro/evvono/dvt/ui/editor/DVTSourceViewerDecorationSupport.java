/*
 * Subclass of the platform's SourceViewerDecorationSupport that adds no behavior: the constructor
 * passes the viewer, overview ruler, annotation access and shared colors to the superclass, which
 * does all the painting.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * The decoration support (annotation painting, current line, matching brackets, margin) of the
 * DVT editors.
 */
public class DVTSourceViewerDecorationSupport extends SourceViewerDecorationSupport {

	public DVTSourceViewerDecorationSupport(ISourceViewer sourceViewer, IOverviewRuler overviewRuler, IAnnotationAccess annotationAccess,
			ISharedTextColors sharedTextColors) {
		super(sourceViewer, overviewRuler, annotationAccess, sharedTextColors);
	}
}
