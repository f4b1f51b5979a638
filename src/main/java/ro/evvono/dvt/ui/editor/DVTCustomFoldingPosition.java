package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.Annotation;

/**
 * Position class for a custom folding region. It is an extension of a position,
 * where the annotation is set.
 */
public class DVTCustomFoldingPosition extends DVTPosition implements IDVTFoldingPosition {

	private Annotation annotation;

	public DVTCustomFoldingPosition(int offset, int length) {
		super(offset, length);
	}

	@Override
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * Ordering uses only the offset, so positions that start at the same offset compare as equal
	 * whatever their length.
	 */
	@Override
	public int compareTo(IDVTFoldingPosition epos) {
		if (epos.getOffset() > this.offset) {
			return -1;
		} else if (epos.getOffset() < this.offset) {
			return 1;
		} else {
			return 0;
		}
	}

}
