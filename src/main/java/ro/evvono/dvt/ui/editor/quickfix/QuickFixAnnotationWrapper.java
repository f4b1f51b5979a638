/*
 * Pairs a marker annotation with its quick-fix priority and the offset of its marker, as a plain
 * mutable holder with a getter and setter for each value.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import org.eclipse.ui.texteditor.MarkerAnnotation;

public class QuickFixAnnotationWrapper {

	private MarkerAnnotation fQuickFixAnnotation;
	private QuickFixAnnotationPriority fQuickFixAnnotationPriority;
	private int fMarkerOffset;
	
	/**
	 * The markerPosition argument is stored as the marker offset returned by getMarkerOffset.
	 */
	public QuickFixAnnotationWrapper(MarkerAnnotation annotation, QuickFixAnnotationPriority quickFixAnnotationPriority, int markerPosition) {
		setQuickFixProposal(annotation);
		setQuickFixAnnotationPriority(quickFixAnnotationPriority);
		setMarkerOffset(markerPosition);
	}
	
	public MarkerAnnotation getAnnotation() {
		return fQuickFixAnnotation;
	}

	/**
	 * Stores the annotation that getAnnotation returns.
	 */
	public void setQuickFixProposal(MarkerAnnotation annotation) {
		this.fQuickFixAnnotation = annotation;
	}

	public QuickFixAnnotationPriority getQuickFixProposalPriority() {
		return fQuickFixAnnotationPriority;
	}

	public void setQuickFixAnnotationPriority(QuickFixAnnotationPriority quickFixAnnotationPriority) {
		this.fQuickFixAnnotationPriority = quickFixAnnotationPriority;
	}

	public int getMarkerOffset() {
		return fMarkerOffset;
	}

	public void setMarkerOffset(int markerOffset) {
		this.fMarkerOffset = markerOffset;
	}
	
}
