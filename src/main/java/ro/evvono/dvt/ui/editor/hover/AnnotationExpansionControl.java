package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.text.source.Annotation;

/**
 * The popup that lists the annotations of a ruler line, one row each; the single click listeners find
 * the clicked row's {@link Item} as the data of the clicked widget.
 */
public class AnnotationExpansionControl {

	/**
	 * An annotation shown in the popup.
	 */
	public static class Item {

		/**
		 * The click listeners read this from the clicked widget's data to tell which annotation
		 * was chosen.
		 */
		public final Annotation fAnnotation;

		public Item(Annotation annotation) {
			fAnnotation = annotation;
		}
	}
}
