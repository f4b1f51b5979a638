package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.Annotation;

/**
 * A foldable source range ordered against other folding positions; its end offset is exclusive, so
 * includes(offset) is false at offset + length.
 */
public interface IDVTFoldingPosition extends Comparable<IDVTFoldingPosition> {
	/**
	 * sets the visual containment annotation of this position
	 * @param oContainer {@link IDVTFoldingAnnotation} but
	 *                     parameter is of type {@link Annotation}
	 *                     to avoid dependencies to the source editor
	 *                     plugin in superclasses like {@link Position}
	 */
	public void setAnnotation(Annotation oContainer);

	/**
	 * returns the container annotation object regardless the position is at first
	 * hierarchical level or at further levels
	 */
	public Annotation getAnnotation();
    
	/**
	 * Returns the start offset of this contained range.
	 */
	public int getOffset();

	/**
	 * Checks if the given offset is in this range. The end offset is not included.
	 */
	public boolean includes(int offset);
}
